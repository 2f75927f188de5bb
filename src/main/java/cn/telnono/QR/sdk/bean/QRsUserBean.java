/*
 * A user record plus a uuid. The nested UserBean repeats QRUserBean's ten fields, and raw BaseBean
 * adds status, data and message.
 */
package cn.telnono.QR.sdk.bean;

import android.support.annotation.Keep;

@Keep
public class QRsUserBean extends BaseBean{

    public UserBean user;
    public String uuid;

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
