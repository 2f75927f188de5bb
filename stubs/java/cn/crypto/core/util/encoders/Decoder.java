/* Stand-in for the outside crypto library's string decoder: Hex, as agreed for libtbc's results; hands on to BouncyCastle's Hex. */
package cn.crypto.core.util.encoders;

import org.bouncycastle.util.encoders.Hex;

public class Decoder {
    public static byte[] decode(String data) {
        return Hex.decode(data);
    }
}
