/*
 * Holds a list of parsed certificates. Each query method builds a new CertSet through filter and
 * leaves this one unchanged, so calls chain, for example set.forSign().byValidity(). Construction
 * parses every string up front.
 */
package cn.galsara.topesa;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * 证书集合，各过滤方法返回符合条件的新集合
 */
public class CertSet {
    private List<Certificate> certs = new ArrayList<>();

    /**
     * @param certs Base64 或 PEM 格式的证书
     */
    public CertSet(String[] certs) throws CertApiException {
        // Parsing stops at the first bad entry and its CertApiException propagates, so no partial
        // set is ever returned.
        for (String cert : certs)
            this.certs.add(new Certificate(cert));
    }

    private CertSet() {
    }

    public Certificate get(int index) {
        return certs.get(index);
    }

    public int size() {
        return certs.size();
    }

    public CertSet bySubject(String subject) {
        return filter(c -> c.subject().equals(subject));
    }

    public CertSet byIssuer(String issuer) {
        return filter(c -> c.issuer().equals(issuer));
    }

    public CertSet bySerialnumber(String serialNumber) {
        // Hex serials match regardless of letter case.
        return filter(c -> c.serialNumber().equalsIgnoreCase(serialNumber));
    }

    public CertSet byValidity() {
        return byValidity(new Date());
    }

    public CertSet byValidity(Date date) {
        return filter(c -> {
            try {
                // Expired and not-yet-valid certificates both surface as checkValidity's
                // CertificateException and are dropped.
                c.getXCert().checkValidity(date);
                return true;
            } catch (CertificateException e) {
                return false;
            }
        });
    }

    /**
     * keyUsage 位串（digitalSignature = 0x80 … decipherOnly = 0x8000）等于 keyUsage
     */
    public CertSet byKeyUsage(int keyUsage) {
        return filter(c -> {
            boolean[] bits = c.getXCert().getKeyUsage();
            int value = 0;
            // Bits 0 to 7 map to 0x80 down to 0x01 and bit 8 maps to 0x8000. For example,
            // digitalSignature plus keyEncipherment (bits 0 and 2) gives 0x80|0x20 = 0xA0, which
            // must equal keyUsage exactly. A certificate without the extension gives 0.
            for (int i = 0; bits != null && i < bits.length && i < 9; i++)
                if (bits[i])
                    value |= i < 8 ? 0x80 >> i : 0x8000;
            return value == keyUsage;
        });
    }

    /**
     * keyUsage 包含全部给定用途（名称同 Certificate.keyUsage()）
     */
    public CertSet byKeyUsage(String[] keyUsages) {
        // Subset test: certificates with extra usages still match, and an empty array matches
        // every certificate.
        return filter(c -> Arrays.asList(c.keyUsage()).containsAll(Arrays.asList(keyUsages)));
    }

    public CertSet forSign() {
        return byKeyUsage(new String[]{"digitalSignature"});
    }

    public CertSet forEncrypt() {
        return byKeyUsage(new String[]{"keyEncipherment"});
    }

    private CertSet filter(Predicate<Certificate> match) {
        CertSet result = new CertSet();
        for (Certificate cert : certs)
            if (match.test(cert))
                result.certs.add(cert);
        return result;
    }
}
