package cn.belmeria;

import cn.galsara.topesa.CertApiException;

public class XkeyHandle  {
	Xkey xkey = null;
	/**
	 * Each handle owns its own Xkey, built by importing the exported string.
	 */
	public XkeyHandle(String xkey) throws CertApiException{
		this.xkey = new Xkey();
		this.xkey.importXkey(xkey);
	}
	
	public String sign(String hash)throws CertApiException{
		return xkey.sign(hash);
	}
	public byte[] signDer(String hash)throws CertApiException{
		return xkey.signDer(hash);
	}
	public byte[] getPublicKey() throws CertApiException {
		return xkey.getPublicKey();
	}
	 
	/**
	 * Gives back the exported form of this handle's key.
	 */
	public String getExportedKey()throws CertApiException{
		return xkey.getXkey();
	}
	public String decryptInit(byte[] data)throws CertApiException {
		return xkey.decryptInit(data);
	}
	public byte[] decryptFinal(byte[] cryptData , String crypting)throws CertApiException {
		return xkey.decryptFinal(cryptData ,  crypting);
	}
}
