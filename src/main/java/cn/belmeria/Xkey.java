package cn.belmeria;

import cn.galsara.topesa.CertApiException;
import cn.galsara.topesa.TCAErrCode;

import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;

public class Xkey {
	/**
	 * 0 means no native key is held.
	 */
	protected long handle = 0L;

	static BigInteger curveOrder = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123",
			16);

	static {
		System.loadLibrary("tbc");
	}

	/**
	 * Releases any held native key before creating a new one, so that the old handle is not left
	 * allocated.
	 */
	public int renew() {
		if (this.handle != 0L) {
			xkey_release(this.handle);
			this.handle = 0L;
		}
		this.handle = init();
		return 0;
	}

	/**
	 * Can be called repeatedly; after the first call the handle stays 0.
	 */
	public int release() {
		if (this.handle != 0L) {
			xkey_release(this.handle);
			this.handle = 0L;
		}
		return 0;
	}

	public String getP1() throws CertApiException {
		return new Response(buildP1(this.handle)).stringValue;
	}

	public int applyP2(String p2) throws CertApiException {
		// Returns 1 without a native call when no key is held.
		if (this.handle == 0L) {
			return 1;
		}
		return new Response(setP2(this.handle, p2)).intValue;
	}

	public int generateP1() throws CertApiException {
		if (this.handle == 0L) {
			return 1;
		}
		return new Response(genPP1(this.handle)).intValue;
	}
	public String getXkey() throws CertApiException {
		return new Response(exportXkey(handle)).stringValue;
	}
	public int importXkey(String xkeyString) throws CertApiException{
		// Creates a native key on demand. If it is still 0, returns 1.
		if(handle==0L)handle=initOrigin();
		if (this.handle == 0L) {
			return 1;
		}
		return new Response(xkeyImport(handle, xkeyString)).intValue;
	}
	public String sign(String hash) throws CertApiException {
		return new Response(sign3(handle, hash)).stringValue;
	}
	public byte[] signDer(String hash) throws CertApiException {
		String signatureData = new Response(sign5(handle, hash)).stringValue;
		byte[] der = Hex.decode(signatureData);
		// Prepend a SEQUENCE tag and a single-byte length.
		 byte[] bytes = { 0x30, (byte) der.length };
		  byte[] der_header = new byte[der.length + 2];
		  System.arraycopy(bytes, 0, der_header, 0, 2);
		  System.arraycopy(der, 0, der_header, 2, der.length);
		  return der_header;
	}
	public String decryptInit(byte[] data)throws CertApiException {
		return new Response(decInit(handle, data)).stringValue;
	}
	public byte[] decryptFinal(byte[] cryptData , String crypting)throws CertApiException {
		return Hex.decode(new Response(decFinal(handle, cryptData, crypting)).stringValue);
	}
	
	/**
	 * The native result is split on the literal "with". This call does not use the handle.
	 */
	public String[] process(byte[] data)throws CertApiException {
		String result = new Response(xkeyProcess(data, data.length)).stringValue;
		return result.split("with");
	}
	
	
	 @Override
	 protected void finalize() {
		 this.release();
	 }
	public byte[] getPublicKey() throws CertApiException {
		// Returns null when no native key could be created.
		if(handle==0L)handle=initOrigin();
		if (this.handle == 0L)
			return null;
		return Hex.decode(new Response(xkey_getpublickey(handle)).stringValue);
	}
	public byte[] symmetric(byte[] key, long key_len, byte[] iv, long iv_len, byte[] data, long data_len,
			String alg, long alg_len) throws CertApiException {
		String ds = new Response(this.symm(key, key_len, iv, iv_len, data, data_len, alg, alg_len)).stringValue;
		return Hex.decode(ds);
	}
	private native String buildP1(long handle);

	private native String setP2(long handle, String aesKeyStr);

	private native String genPP1(long handle);

	private native String exportXkey(long handle);
	private native String xkeyImport(long handle, String xkeyString);
	private native long init();
	private native long initOrigin();
	private native String sign3(long handle, String dgst);
	private native String sign5(long handle, String dgst);
	private native long xkey_release(long handle);
	
	private native String decInit(long handle, byte[] cryptData);
	private native String decFinal(long handle, byte[] data, String crypting);
	private native String  xkeyProcess(byte[] data , int isSM2);
	private native String  xkey_getpublickey(long handle);
	private native String symm(byte[] data,long alg_len,byte[] param,long param_len,byte[] key,long key_len,String iv,long iv_len);

	// Native results are ';'-separated: return code, value type and value.
	final class Response {
		int intValue;
		String stringValue;

		/**
		 * Same format as MKeyStore.Response: the code field skips three characters, and the value
		 * field skips two.
		 */
		Response(String res) throws CertApiException {
			String[] resArray = res.split(";");
			int rc = Integer.valueOf(resArray[0].substring(3));
			if (rc != 0)
				throw new CertApiException(TCAErrCode.genNativeRetCode(rc));
			if (resArray[1].equals("t=int"))
				this.intValue = Integer.valueOf(resArray[2].substring(2)).intValue();
			else
				this.stringValue = resArray[2].substring(2);
		}
	}
}
