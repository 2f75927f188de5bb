/*
 * Holds one device provider's name, local key-store parameter string and cooperative key-store
 * path. The fields are set only by the constructor, and TCA.config passes the same path for both.
 */
package cn.galsara.topesa;

/**
 * 设备Provider配置：名称、本地密钥库参数（sysDbPath）和协同密钥库路径
 */
public class ProviderConfig {
    private String name;
    private String params;
    private String keyStorePath;

    public ProviderConfig(String name, String params, String keyStorePath) {
        this.name = name;
        this.params = params;
        this.keyStorePath = keyStorePath;
    }

    public String getName() {
        return name;
    }

    public String getParams() {
        return params;
    }

    public String getKeyStorePath() {
        return keyStorePath;
    }
}
