/*
 * Builds the server endpoint addresses by appending fixed paths to a base URL read from encrypted
 * preferences. All fields are set once, when the class is first loaded, so Config.context must be
 * set before any of them is touched.
 */
package com.zenlara.app;

import com.zenlara.utils.EncryptedPrefs;

public class ApiUrls {
    //ccs url
    public static String baseUrl = EncryptedPrefs.getEncrypted(Config.context, ConfigKeys.baseUrlKey);
    public static String serverCert = EncryptedPrefs.getEncrypted(Config.context, ConfigKeys.serverCertKey);
    /**
     * Reassigning baseUrl later does not change this path or the ones below, which keep the value
     * concatenated at load.
     */
    public static String activeUrl = baseUrl + "/ccs/register/active";
    public static String registerUserUrl = baseUrl + "/ccs/user/registerUser";
    public static String enrollCertUrl = baseUrl + "/ccs/cert/enroll";
    public static String changePinUrl = baseUrl + "/ccs/user/changePin";
    public static String queryStatusUrl = baseUrl + "/ccs/cert/queryStatus";


    public static String genCooperativeKeyUrl = baseUrl + "/ccs/cooperative/genCooperativeKey";
    public static String cooperativeSignUrl = baseUrl + "/ccs/cooperative/cooperativeSign";
    public static String randomListUrl = baseUrl + "/ccs/random/getList";
    public static String cooperativeDecUrl = baseUrl + "/ccs/cooperative/cooperativeDec";
    public static String importCooperativeKeyUrl = baseUrl + "/ccs/cooperative/importCooperativeKey";


}
