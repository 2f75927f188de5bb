/*
 * Holds a token and a nested user record. Because it extends raw BaseBean, it also carries untyped
 * status, data and message fields.
 */
package cn.telnono.QR.sdk.bean;

import android.support.annotation.Keep;

@Keep
public class QRActiveBean extends BaseBean{

    public String token;
    public UserBean user;

    public static class UserBean {

        public int version;
        public String phone;
        public String itemCreateTime;
        public String name;
        public int id;
        public String userStatus;
        public String userName;
        public String idCard;
        public String email;
        public String userType;
    }
}
