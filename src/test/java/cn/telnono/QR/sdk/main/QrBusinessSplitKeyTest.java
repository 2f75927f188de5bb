/*
 * Runs every test of QrBusinessTest again, with the environment and enrolled user built in key
 * mode 1.
 */
package cn.telnono.QR.sdk.main;

import com.zenlara.app.Config;

/** QrBusinessTest in key mode 1: the user's keys are split with the cooperative server. */
public class QrBusinessSplitKeyTest extends QrBusinessTest {
    @Override
    Config.KeyMode mode() {
        return Config.KeyMode.kSFKeySplit;
    }
}
