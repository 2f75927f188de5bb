package cn.belmeria;

import cn.galsara.topesa.CertApiException;

public class XkeyManager {
	
	/**
	 * One static key is shared by every manager instance.
	 */
	private static Xkey xkey = null;
	
	/**
	 * Must run before createHandle, which uses the shared key.
	 */
	public String startP1() throws CertApiException{
		XkeyManager.xkey = new Xkey();
		XkeyManager.xkey.renew();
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
		// Replaces the shared key, so calling this between startP1 and createHandle loses that
		// state.
		xkey = new Xkey(); 
		return xkey.process(data);
	}
	
}
