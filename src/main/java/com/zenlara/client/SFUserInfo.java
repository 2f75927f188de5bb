/*
 * Plain public fields with no validation; each stays null until the caller sets it.
 */
package com.zenlara.client;

import android.support.annotation.Keep;

/**
 * The certificate holder's details; Gson sends them as "entityInfo" with the enroll request.
 */
@Keep
public class SFUserInfo {
    public String name;
    public String idCard;
    public String phone;
    public String email;
}
