/*
 * Obtains and checks the current user's PIN before certificate operations and reports the outcome
 * through callbacks. Both authenticate methods first look up a PIN cached in StringCache under
 * Config.currentUserId, then branch on Config.pinMode. In pop-up mode they collect the PIN with
 * one of the two dialogs; otherwise they use the PIN the caller passed in. Without a cached PIN, a
 * candidate is checked by isPinCorrect, which compares its PinUtil hash with the one stored in the
 * user's latest key record. isCertBound separately checks whether a certificate's serial number
 * appears among the user's records for a given key type.
 */
package com.zenlara.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.galsara.topesa.CertApiException;

import com.zenlara.app.Config;
import com.zenlara.callback.MessageCallBack;
import com.zenlara.callback.StatusCallBack;
import com.zenlara.client.SFCertificate;
import com.zenlara.keystore.CertRecord;
import com.zenlara.keystore.UserKeyDao;
import com.zenlara.pin.PayPasswordDialog;
import com.zenlara.pin.PinKeypadDialog;

import java.util.List;

public class CertPinHelper {
    /**
     * Reports the usable PIN through onMessage, or an empty string when none could be confirmed,
     * so callers treat "" as failure.
     */
    static public void authenticate(Context context, final String inputPin, final MessageCallBack callback) {
        String cachedPin = null;
        if (StringCache.containsKey(Config.currentUserId)) {
            cachedPin = StringCache.get(Config.currentUserId);
        }

        if (Config.pinMode == Config.PinMode.kSFPopPin) {
            // A cached PIN skips the dialog entirely and is returned as is.
            if (!TextUtils.isEmpty(cachedPin)) {
                callback.onMessage(cachedPin);
            } else {
                final PayPasswordDialog dialog = new PayPasswordDialog(context);
                dialog.setListener(new PayPasswordDialog.OnPasswordListener(){
                    @Override
                    public void onPasswordEntered(String pin) {
                        // A cancelled dialog delivers "", which isPinCorrect rejects, so a cancel
                        // also yields "".
                        Boolean result = isPinCorrect(pin);
                        if (result) {
                            callback.onMessage(pin);
                        } else {
                            callback.onMessage("");
                        }
                        // The dialog does not close itself on confirm, so it is dismissed here
                        // after every answer.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } else {
            if (!TextUtils.isEmpty(cachedPin)) {
                if (!TextUtils.isEmpty(inputPin)) {
                    // With a cached PIN, a supplied PIN must match it exactly; no hash lookup
                    // happens.
                    if (cachedPin.equals(inputPin)) {
                        callback.onMessage(cachedPin);
                    } else {
                        callback.onMessage("");
                    }
                } else {
                    // An empty input PIN with a cache present is satisfied by the cached value.
                    callback.onMessage(cachedPin);
                }
            } else {
                // Without a cache and without input there is nothing to check, so failure is
                // reported at once.
                if (TextUtils.isEmpty(inputPin)) {
                    callback.onMessage("");
                    return;
                }
                Boolean result = isPinCorrect(inputPin);
                if (result) {
                    callback.onMessage(inputPin);
                } else {
                    callback.onMessage("");
                }
            }
        }
    }

    /**
     * Works like authenticate but for a PIN change: onResult carries success plus the old and new
     * PIN, and both PINs are blanked on a mismatch.
     */
    static public void authenticateWithCallback(Context context, final String inputPin, final String inputNewPin, final StatusCallBack callback) {
        String cachedPin = null;
        if (StringCache.containsKey(Config.currentUserId)) {
            cachedPin = StringCache.get(Config.currentUserId);
        }

        if (Config.pinMode == Config.PinMode.kSFPopPin) {
            // Unlike authenticate, pop-up mode here always shows the keypad, even with a cached
            // PIN; the cached value is captured to compare against the entered old PIN.
            final String capturedPin = cachedPin;
            final PinKeypadDialog keypad = new PinKeypadDialog(context);
            keypad.setListener(new PinKeypadDialog.OnPinEnteredListener(){
                @Override
                public void onPinEntered(String oldPin, String newPin) {
                    Boolean result = false;
                    if (!(TextUtils.isEmpty(capturedPin))) {
                        if (capturedPin.equals(oldPin)) {
                            result = true;
                            callback.onResult(result, oldPin, newPin);
                        } else {
                            result = false;
                            callback.onResult(result, "", "");
                        }
                    } else {
                        result = isPinCorrect(oldPin);
                        // Only the old PIN is verified; the new PIN is passed through unchecked.
                        callback.onResult(result, oldPin, newPin);
                    }
                    keypad.dismiss();
                }
            });
            keypad.show();
        } else {
            if (!TextUtils.isEmpty(cachedPin)) {
                if (!TextUtils.isEmpty(inputPin)) {
                    if (cachedPin.equals(inputPin)) {
                        callback.onResult(true, inputPin, inputNewPin);
                    } else {
                        callback.onResult(false, "", "");
                    }
                } else {
                    // With a cache and no input PIN, the cached PIN stands in as the old PIN.
                    callback.onResult(true, cachedPin, inputNewPin);
                }
            } else {
                if (TextUtils.isEmpty(inputPin)) {
                    callback.onResult(false, "", "");
                    return;
                }
                Boolean result = isPinCorrect(inputPin);
                callback.onResult(result, inputPin, inputNewPin);
            }
        }
    }

    static public boolean isCertBound(int certType, String certEncoded) {
        Boolean isBound = false;
        try {
            // A certificate that fails to parse ends in the catch below and yields false.
            SFCertificate cert = new SFCertificate(certEncoded);
            UserKeyDao dao = new UserKeyDao(Config.context);
            List<CertRecord> records = dao.findUsersByUserId(Config.currentUserId);
            if (records != null && records.size() > 0) {
                for (int i=0; i<records.size(); ++i) {
                    // A record counts only if its key type matches and its non-empty serial number
                    // equals the certificate's; scanning continues after a match, but the result
                    // stays true.
                    if (records.get(i).keyType == certType && !TextUtils.isEmpty(records.get(i).serialNumber)
                            && records.get(i).serialNumber.equals(cert.getSerialNumber())) {
                        isBound = true;
                    }
                }
            }
        } catch (CertApiException e) {
            e.printStackTrace();
        }
        return isBound;
    }

    static private boolean isPinCorrect (String pin) {
        if (TextUtils.isEmpty(pin)) {
            return false;
        }

        String pinHash = PinUtil.hash(pin);
        UserKeyDao dao = new UserKeyDao(Config.context);
        CertRecord record = dao.findLatestByUserId(Config.currentUserId);
        // The stored value is the hex SHA-1 digest produced by PinUtil.hash, so the candidate is
        // hashed before comparing; when the record holds no PIN hash, the method returns true.
        if (!TextUtils.isEmpty(record.userPin)) {
            return record.userPin.equals(pinHash);
        } else {
            return true;
        }
    }
}
