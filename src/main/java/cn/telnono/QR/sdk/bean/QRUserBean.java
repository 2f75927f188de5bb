/*
 * Ten-field user record with the same field set as the nested UserBean classes in QRActiveBean and
 * QRsUserBean.
 */
package cn.telnono.QR.sdk.bean;

import android.support.annotation.Keep;

/**
 * 个人信息
 */
@Keep
public class QRUserBean {

    public String email;
    public int id;
    public String idCard;
    public String itemCreateTime;
    public String name;
    public String phone;
    public String userName;
    public String userStatus;
    public String userType;
    public int version;
}
