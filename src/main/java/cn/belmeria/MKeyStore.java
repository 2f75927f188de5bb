package cn.belmeria;

import cn.galsara.topesa.CertApiException;
import cn.galsara.topesa.TCAErrCode;

public class MKeyStore {
	
	static {
		System.loadLibrary("tbc");
	}

	public int initDb(String dbPath) throws CertApiException {
		// Kept so that later calls can set the same path again.
		this.dbPath = dbPath;
		return new Response(setDbPath(dbPath)).intValue;
	}
	public int saveKey(XkeyHandle xkey , String pinHash , String userId) throws CertApiException {
		// The path is set again before each native call, and that call's result is ignored.
		setDbPath(dbPath);
		String exportXkey = xkey.getExportedKey();
		byte[] publicKey = xkey.getPublicKey();
		return new Response(saveMkey(exportXkey, publicKey, pinHash, userId)).intValue;
	}
	public XkeyHandle getKey(int keysn , String pinHash , String userId) throws CertApiException {
		try {
			setDbPath(dbPath);
			String xkeyString = new Response(getMkey(keysn, pinHash, userId)).stringValue;
			
			return XkeyManager.fromXkey(xkeyString);
			
		}catch (CertApiException e) {
			// On any native error the stack trace is printed and null is returned.
			e.printStackTrace();
		}
		return null;
	}

	private native String getMkey(int keysn,String pinHash , String userId);

	private native String saveMkey(String exportXkey, byte[] pukey, String pinHash, String userId);

	private native String setDbPath(String dbPath);
	
	String dbPath;

	// Native results are ';'-separated: return code, value type and value.
	final class Response {
		int intValue;
		String stringValue;

		Response(String res) throws CertApiException {
			String[] resArray = res.split(";");
			// The first three characters of the code field are skipped before parsing. A non-zero
			// code throws, and fewer than three fields throws an index error.
			int rc = Integer.valueOf(resArray[0].substring(3));
			if (rc != 0)
				throw new CertApiException(TCAErrCode.genNativeRetCode(rc));
			// Any type other than "t=int" fills stringValue and leaves intValue at 0.
			if (resArray[1].equals("t=int"))
				this.intValue = Integer.valueOf(resArray[2].substring(2)).intValue();
			else {
				this.stringValue = resArray[2].substring(2);
			}
		}
	}
}
