/*
 * Keeps one process-wide JSON object of switches; load replaces the whole object and isEnabled
 * reads a single boolean key from whichever object was loaded last.
 */
package cn.galsara.topesa;

import org.json.JSONObject;

/**
 * TCA.config 传入的配置项，布尔开关（如 "signQ7"）未配置时为 false
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();
    /**
     * Starts empty, so every switch reads false until load is called.
     */
    private JSONObject config = new JSONObject();

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return instance;
    }

    void load(JSONObject json) {
        config = json;
    }

    public boolean isEnabled(String name) {
        return config.optBoolean(name, false);
    }
}
