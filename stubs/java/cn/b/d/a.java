/*
 * Stand-in for the outside crypto library's content-decryption cipher maker: the algorithm by OID
 * (SM4 1.2.156.10197.1.104.*, AES, DES-EDE3-CBC), CBC with the IV, ECB when the IV is null, PKCS#7
 * padding; hands on to BouncyCastle's engines under its BaseBlockCipher.
 */
package cn.b.d;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.jcajce.provider.symmetric.util.BaseBlockCipher;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class a {
    private final ASN1ObjectIdentifier alg;
    private final byte[] key;
    private final byte[] iv;

    private a(ASN1ObjectIdentifier alg, byte[] key, byte[] iv) {
        this.alg = alg;
        this.key = key;
        this.iv = iv;
    }

    public static a a(ASN1ObjectIdentifier alg, byte[] key, byte[] iv) {
        return new a(alg, key, iv);
    }

    /** A cipher ready to decrypt. */
    public cn.b.c.d.a a() {
        String name;
        BlockCipher engine;
        if (alg.getId().startsWith("1.2.156.10197.1.104")) {
            name = "SM4";
            engine = new SM4Engine();
        } else if (alg.on(NISTObjectIdentifiers.aes)) {
            name = "AES";
            engine = AESEngine.newInstance();
        } else if (alg.equals(PKCSObjectIdentifiers.des_EDE3_CBC)) {
            name = "DESede";
            engine = new DESedeEngine();
        } else {
            throw new IllegalArgumentException("unknown content encryption algorithm " + alg);
        }
        if (iv != null)
            engine = CBCBlockCipher.newInstance(engine);
        cn.b.c.d.a cipher = new cn.b.c.d.a(new BaseBlockCipher(engine, iv == null ? 0 : iv.length * 8) {
        }, name);
        try {
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, name), iv == null ? null : new IvParameterSpec(iv));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("bad key or IV for " + name, e);
        }
        return cipher;
    }
}
