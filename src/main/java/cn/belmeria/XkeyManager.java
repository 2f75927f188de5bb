package cn.belmeria;

import cn.galsara.topesa.CertApiException;

public class XkeyManager {
	
	/**
	 * Each manager holds the key of its own handshake.
	 */
	private Xkey xkey = null;
	
	/**
	 * Must run before createHandle, which uses the key made here.
	 */
	public String startP1() throws CertApiException{
		xkey = new Xkey();
		xkey.renew();
		return xkey.getP1();
	}
	public XkeyHandle createHandle(String p2)throws CertApiException{
		xkey.applyP2(p2);
		xkey.generateP1();
		// The new handle gets its own key, imported from this exported copy.
		String xkeyString = xkey.getXkey();
		return new XkeyHandle(xkeyString);
	}
	public static XkeyHandle fromXkey(String xkeyString) throws CertApiException {
		return new XkeyHandle(xkeyString);
	}
	public String[] process(byte[] data) throws CertApiException {
		// Replaces this manager's key, so calling this between startP1 and createHandle on the same
		// manager loses that state.
		xkey = new Xkey(); 
		return xkey.process(data);
	}
	
}
