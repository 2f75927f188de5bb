/* Stand-in for the outside crypto library's Hex encoder (lowercase); hands on to BouncyCastle's util.encoders.Hex. */
package cn.a.a.i.a;

import org.bouncycastle.util.encoders.Hex;

public class d {
    public static byte[] a(byte[] data) {
        return Hex.encode(data);
    }

    public static String b(byte[] data) {
        return Hex.toHexString(data);
    }
}
