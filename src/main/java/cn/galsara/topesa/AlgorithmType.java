/*
 * Names the hash, cipher and signature algorithms used by the signing code, and maps between these
 * constants, dotted object identifiers and textual names. fromName turns a caller's name into a
 * constant, which DigestContentSigner then passes to toOid to build its algorithm identifier.
 */
package cn.galsara.topesa;

public enum AlgorithmType {
    UNKNOWN, RSA, SM1, SM2, SM3, SM4, AES128_ECB, DES3_EDE_CBC,
    MD5, SHA1, SHA256, SHA384, SHA512,
    MD5withRSA, SHA1withRSA, SHA256withRSA, SHA384withRSA, SHA512withRSA, SM3withSM2;

    public static String toOid(AlgorithmType alg) {
        // Only SHA1, SHA256, SM3, SHA1withRSA and SM3withSM2 have an identifier; every other
        // constant, including SHA256withRSA, falls to the empty string. A null argument throws
        // NullPointerException from the switch.
        switch (alg) {
            case SHA1:
                return "1.3.14.3.2.26";
            case SHA256:
                return "2.16.840.1.101.3.4.2.1";
            case SM3:
                return "1.2.156.10197.1.401";
            case SHA1withRSA:
                return "1.2.840.113549.1.1.5";
            case SM3withSM2:
                return "1.2.156.10197.1.501";
            default:
                return "";
        }
    }

    /**
     * Matching ignores case, so "sha256" yields SHA256, and a null name reaches UNKNOWN because
     * equalsIgnoreCase(null) is false. Constants such as SM1, SM4, MD5 or SHA512 are never
     * returned here.
     */
    public static AlgorithmType fromName(String alg) {
        if ("SM2".equalsIgnoreCase(alg))
            return SM2;
        else if ("RSA".equalsIgnoreCase(alg))
            return RSA;
        else if ("SM3withSM2".equalsIgnoreCase(alg))
            return SM3withSM2;
        else if ("SHA1withRSA".equalsIgnoreCase(alg))
            return SHA1withRSA;
        else if ("SHA1".equalsIgnoreCase(alg))
            return SHA1;
        else if ("SHA256".equalsIgnoreCase(alg))
            return SHA256;
        else if ("SM3".equalsIgnoreCase(alg))
            return SM3;
        else if ("SHA1WithRSAEncryption".equalsIgnoreCase(alg))
            return SHA1withRSA;
        else if ("SHA256WithRSAEncryption".equalsIgnoreCase(alg))
            return SHA256withRSA;
        return UNKNOWN;
    }
}
