/*
 * Groups a platform name with a list of platform user records. Both classes are Serializable, so
 * the whole object, list included, can go through Java serialization.
 */
package cn.telnono.QR.sdk.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class QRLoginMsgBean implements Serializable{

    public String platformName;
    /**
     * Starts as an empty list, so callers can add entries without a null check.
     */
    public ArrayList<PlatformUserBean> platformUserBeanArrayList = new ArrayList<>();

    public static class PlatformUserBean implements Serializable {

        public int version;
        public String phone;
        public String itemCreateTime;
        public String name;
        public int id;
        public String userStatus;
        public String userType;
        public String idCard;
        public String email;
        public String userName;
        public String department;
        public String enterpriseName;
        public String enterpriseNumber;
    }
}
