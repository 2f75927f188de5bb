/*
 * Static entry points for the enrollment server calls. Each method fills one RequestBuilder with
 * an endpoint from ApiUrls, an auth flag and named body fields, then starts the request and
 * returns at once. The outcome arrives later through the given ResultCallback as the raw response
 * text or an error. Every call except activateDevice sends the Basic Authorization header built
 * from the stored device secret. Values go into the JSON body exactly as passed, with no hashing
 * or checks here.
 */
package com.zenlara.enroll;

import com.zenlara.app.ApiUrls;
import com.zenlara.client.SFUserInfo;
import com.zenlara.enroll.callback.ResultCallback;
import com.zenlara.network.task.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Enrollment servers api service.
 */

public class UserApi {

    /**
     * Gson serializes the userInfo object into a nested entityInfo JSON object, sent beside the
     * csr string.
     */
    public static void verifyEntity(SFUserInfo userInfo, String csr, ResultCallback<String> resultCallback) {

        RequestBuilder.create()
                .setUrl(ApiUrls.enrollCertUrl)
                .setAuthEnabled(true)
                .addParam("entityInfo", userInfo)
                .addParam("csr", csr)
                .execute(resultCallback);
    }

    /**
     * This is the only call here sent without the Authorization header; the body holds just
     * activationCode and devID.
     */
    public static void activateDevice(String registrationCode, String devId, ResultCallback<String> resultCallback) {

        RequestBuilder.create()
                .setUrl(ApiUrls.activeUrl)
                .setAuthEnabled(false)
                .addParam("activationCode", registrationCode)
                .addParam("devID", devId)
                .execute(resultCallback);
    }

    public static void login(String externalId, String userPin, String appId, String devId, ResultCallback<String> resultCallback) {
        // The ID and PIN are nested under userInfo, giving a body like
        // {"appID":…,"devID":…,"userInfo":{"userID":…,"userPin":…}}, with key order not fixed
        // because both maps are HashMaps.
        Map<String, Object> entityInfoMap = new HashMap<>();
        entityInfoMap.put("userID", externalId);
        entityInfoMap.put("userPin", userPin);

        RequestBuilder.create()
                .setUrl(ApiUrls.registerUserUrl)
                .setAuthEnabled(true)
                .addParam("appID", appId)
                .addParam("devID", devId)
                .addParam("userInfo", entityInfoMap)
                .execute(resultCallback);
    }

    /**
     * The PIN arguments go out unchanged under the field names oldPinHash2 and newPinHash2.
     */
    public static void changePin(String userId, String oldPin, String newPin, ResultCallback<String> resultCallback) {
        RequestBuilder.create()
                .setUrl(ApiUrls.changePinUrl)
                .setAuthEnabled(true)
                .addParam("userID", userId)
                .addParam("oldPinHash2", oldPin)
                .addParam("newPinHash2", newPin)
                .execute(resultCallback);
    }

    /**
     * Posts to genCooperativeKeyUrl; userPin is sent as given under pinHash2, together with userID
     * and p1.
     */
    public static void verifyPin(String userId, String userPin, String p1, ResultCallback<String> resultCallback) {
        RequestBuilder.create()
                .setUrl(ApiUrls.genCooperativeKeyUrl)
                .setAuthEnabled(true)
                .addParam("userID", userId)
                .addParam("pinHash2", userPin)
                .addParam("p1", p1)
                .execute(resultCallback);
    }

    /**
     * The argument order differs from the field names: keyId comes first here, but userID, keyID,
     * pinHash2 and q1 all land in the same unordered body.
     */
    public static void recoverKey(String keyId, String userPinHash, String userId, String q1, ResultCallback<String> resultCallback) {
        RequestBuilder.create()
                .setUrl(ApiUrls.cooperativeSignUrl)
                .setAuthEnabled(true)
                .addParam("userID", userId)
                .addParam("keyID", keyId)
                .addParam("pinHash2", userPinHash)
                .addParam("q1", q1)
                .execute(resultCallback);
    }

    /**
     * Posts to cooperativeDecUrl; eParam and t1Param become the body fields e and t1.
     */
    public static void registerKey(String userId, String keyId, String userPinHash, String eParam, String t1Param, ResultCallback<String> resultCallback) {
        RequestBuilder.create()
                .setUrl(ApiUrls.cooperativeDecUrl)
                .setAuthEnabled(true)
                .addParam("userID", userId)
                .addParam("keyID", keyId)
                .addParam("pinHash2", userPinHash)
                .addParam("e", eParam)
                .addParam("t1", t1Param)
                .execute(resultCallback);
    }

    /**
     * Posts d2 with userID and pinHash2 to importCooperativeKeyUrl.
     */
    public static void verifyRecovery(String userId, String userPinHash, String d2, ResultCallback<String> resultCallback) {
        RequestBuilder.create()
                .setUrl(ApiUrls.importCooperativeKeyUrl)
                .setAuthEnabled(true)
                .addParam("userID", userId)
                .addParam("pinHash2", userPinHash)
                .addParam("d2", d2)
                .execute(resultCallback);
    }

}
