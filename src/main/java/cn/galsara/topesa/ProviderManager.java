/*
 * Holds one ProviderAdapter per configured device, keyed by config name. Each call goes either to
 * a provider chosen by name or to the first provider that yields a private key for a given public
 * key. loadProviders must run first; until then every lookup fails with ERR_NOTFIND_PROVIDER or
 * ERR_NOFOUND_PRIKEY. Devices are searched in HashMap iteration order, which is not defined.
 */
package cn.galsara.topesa;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 多个设备Provider管理，根据PublicKey找到Provider等
 */
public class ProviderManager {
    /**
     * Created eagerly when the class loads, so getInstance only hands it out.
     */
    private static final ProviderManager instance = new ProviderManager();
    private List<ProviderConfig> providers = new ArrayList<>();
    private Map<String, CertProvider> providerMap = new HashMap<>();

    private ProviderManager() {

    }

    public synchronized static ProviderManager getInstance() {
        return instance;
    }

    /**
     * A null list leaves the current providers as they are, while an empty list removes them all.
     */
    public void loadProviders(List<ProviderConfig> providerConfigList) throws CertApiException {
        if (null == providerConfigList)
            return;
        if (providerConfigList.isEmpty()) {
            providers.clear();
            providerMap.clear();
            return;
        }
        Map<String, CertProvider> map = new HashMap<>();

        for (ProviderConfig config : providerConfigList) {
            // Configs with the same name overwrite earlier ones, so only the last of them
            // survives.
            map.put(config.getName(), new ProviderAdapter(config));
        }
        // The new map replaces the old one only after every adapter was built; if a constructor
        // throws, the previously loaded providers stay in place.
        providerMap = map;
        providers = providerConfigList;
    }

    /**
     * Returns a fresh array in the map's iteration order.
     */
    public String[] getProviderNames() {
        Set<String> keySet = providerMap.keySet();
        String[] keys = new String[keySet.size()];
        return keySet.toArray(keys);
    }

    public Certificate[] getCertificates(String providerName) throws CertApiException {
        CertProvider provider = getProvider(providerName);
        return provider.getCertificates();
    }

    public Certificate getCertificateAt(String providerName, int index)
            throws CertApiException {
        CertProvider provider = getProvider(providerName);
        return provider.getCertificateAt(index);
    }

    public int getCertIndex(String providerName, Certificate certificate) throws CertApiException {
        CertProvider provider = getProvider(providerName);
        return provider.getCertIndex(certificate);
    }

    /**
     * Unlike getCertIndex, picks the device by searching for the certificate's public key rather
     * than by name.
     */
    public int findCertIndex(Certificate certificate) throws CertApiException {
        PublicKey publicKey = certificate.getPublicKey();
        CertProvider provider = findProvider(publicKey);
        return provider.getCertIndex(certificate);
    }

    public int getCertCount(String providerName) throws CertApiException {
        CertProvider provider = getProvider(providerName);
        return provider.getCertCount();
    }

    public String sign(String providerName, String tbsName, String keyAlg, int firstHash,
                       String hashAlg, String pin) throws CertApiException {
        CertProvider provider = getProvider(providerName);
        return provider.sign(tbsName, keyAlg, firstHash, hashAlg, pin);
    }

    public String getCertId(String providerName, Certificate certificate) throws CertApiException {
        CertProvider provider = getProvider(providerName);
        return provider.computeCertId(certificate);
    }

    public boolean storeCertificate(Certificate certificate, boolean replaceFirst) throws CertApiException {
        PublicKey publicKey = certificate.getPublicKey();
        CertProvider provider = findProvider(publicKey);
        return provider.storeCertificate(certificate, replaceFirst);
    }

    public PrivateKey getPrivateKey(String providerName, Certificate certificate)
            throws CertApiException {
        CertProvider provider = getProvider(providerName);
        PrivateKey sk = provider.getPrivateKeyForCert(certificate);
        // A null key becomes ERR_NOFOUND_PRIKEY, so callers only have to handle the exception.
        if (sk == null)
            throw new CertApiException(TCAErrCode.ERR_NOFOUND_PRIKEY);
        return sk;
    }

    /**
     * Returns the first key any provider yields. A provider's CertApiException only moves the
     * search on; when all fail, the last such exception is rethrown, or ERR_NOFOUND_PRIKEY when
     * there are no providers.
     */
    public PrivateKey findPrivateKey(Certificate certificate) throws CertApiException {
        CertApiException notFound = new CertApiException(TCAErrCode.ERR_NOFOUND_PRIKEY);
        for (String providerName : getProviderNames()) {
            PrivateKey sk;
            try {
                sk = getPrivateKey(providerName, certificate);
            } catch (CertApiException e) {
                // 该设备中没有此密钥，继续查找下一个设备
                notFound = e;
                continue;
            }
            if (null != sk)
                return sk;
        }
        throw notFound;
    }

    public PrivateKey exchangeKey(Certificate senderCert, Certificate receiverCert,
                                  String algOID, byte[] encryptedKey, byte[] iv,
                                  String keyAlg, byte[] diversify) throws CertApiException {
        PublicKey senderKey = senderCert.getPublicKey();
        // The device is chosen by the sender's key, and the boolean from exchangeKey is not
        // checked. What is returned is whatever findPrivateKey finds for the receiver certificate
        // across every device.
        CertProvider provider = findProvider(senderKey);
        provider.exchangeKey(senderCert, receiverCert, algOID, encryptedKey, iv, keyAlg, diversify);
        return findPrivateKey(receiverCert);
    }

    public CertProvider getProvider(String providerName) throws CertApiException {
        CertProvider provider = providerMap.get(providerName);
        if (provider == null) {
            throw new CertApiException(TCAErrCode.ERR_NOTFIND_PROVIDER);
        }
        return provider;
    }

    /**
     * A provider owns the key when getPrivateKeyForPublicKey returns non-null without throwing.
     * Only CertApiException is absorbed, and the last one is rethrown; with no providers,
     * ERR_NOTFIND_PROVIDER is thrown. Any other exception ends the search at once.
     */
    public CertProvider findProvider(PublicKey publicKey) throws CertApiException {
        CertApiException notFound = new CertApiException(TCAErrCode.ERR_NOTFIND_PROVIDER);
        for (String providerName : providerMap.keySet()) {
            CertProvider provider = providerMap.get(providerName);
            PrivateKey sk;
            try {
                sk = provider.getPrivateKeyForPublicKey(publicKey);
            } catch (CertApiException e) {
                // 该设备中没有此公钥对应的密钥，继续查找下一个设备
                notFound = e;
                continue;
            }
            if (sk != null)
                return provider;
        }
        throw notFound;
    }
}
