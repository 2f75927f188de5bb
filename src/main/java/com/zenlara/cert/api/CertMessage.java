package com.zenlara.cert.api;

import cn.galsara.topesa.CertApiException;

import com.zenlara.callback.DecryptCallBack;
import com.zenlara.client.SFCertSet;
import com.zenlara.client.SFCertificate;

/**
 * 对SM7和SP7消息的处理，SM7和SP7消息一般都包含有一个或者多个证书，以及加密消息、签名消息或者签名的加密消息等操作
 */
public interface CertMessage {

	/**
	 * 加载签封消息中的证书
	 * @return 返回签封消息中的证书集
	 */
	public SFCertSet getCerts() throws CertApiException;

	/**
	 * 获取SMp7/SPp7消息中用于加密消息的证书，如果返回值的证书不存在，则表示该签封消息不是加密消息
     * 加密证书通常为服务器证书，其私钥在服务器端。
	 * @return 返回签封消息中的加密证书
	 */
	public SFCertificate getEncCert()  throws CertApiException;

	/**
     * 解密SMP7/SPP7中的加密数据
	 * @param recipientCert 用于解密的证书
     * @param psd           解密证书对应的私钥的访问密码
     * @param callBack 回调函数
	 */
	public void decryptMessage(SFCertificate recipientCert, String psd, DecryptCallBack callBack);

	/**
     * 校验SMP7/SPP7中的签名合法性，签名者证书由SMP7/SPP7消息带回
	 * @return 返回SMP7/SPP7签封消息中的签名者证书
	 */
	public SFCertificate verify() throws CertApiException;

	/**
     * 校验SMP7/SPP7中的签名合法性，指定原文检验SMP7/SPP7外部签名的合法性
	 * @param original  验签时使用的原文
	 * @return 返回签封消息中的签名证书
	 */
	public SFCertificate verify(byte[] original) throws CertApiException ;

	/**
	 * 获取SMp7/SPp7消息中的内容
	 * @return 返回SM7/SPp7消息中的内容部分
	 */
	public byte[] contentMessage() throws CertApiException ;
	
}
