/* Stand-in for the outside crypto library's Base64 encoder; hands on to BouncyCastle's util.encoders.Base64. */
package cn.a.a.i.a;

import org.bouncycastle.util.encoders.Base64;

import java.io.UnsupportedEncodingException;

public class a {
    public static byte[] a(String data) {
        return Base64.decode(data);
    }

    public static byte[] b(String data) {
        return Base64.decode(data);
    }

    public static String b(byte[] data) throws UnsupportedEncodingException {
        return new String(Base64.encode(data), "US-ASCII");
    }
}
