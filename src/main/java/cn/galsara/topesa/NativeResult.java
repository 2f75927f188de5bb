/*
 * Turns a native reply into a result: "rc=0;t=int;v=42" sets value to 42, "rc=0;t=str;v=ok" sets
 * data to "ok", and a nonzero rc throws.
 */
package cn.galsara.topesa;

/**
 * 本地接口返回值解析，格式为 "rc=<返回码>;t=<int|str>;v=<值>"
 */
class NativeResult {
    int value;
    String data;

    NativeResult(String res) throws CertApiException {
        String[] resArray = res.split(";");
        int rc = Integer.valueOf(resArray[0].substring(3));
        if (rc != 0)
            throw new CertApiException(TCAErrCode.genNativeRetCode(rc));
        if (resArray[1].equals("t=int"))
            this.value = Integer.valueOf(resArray[2].substring(2)).intValue();
        else
            this.data = resArray[2].substring(2);
    }
}
