package com.zenlara.cert.api;

import cn.galsara.topesa.CertApiException;

import com.zenlara.callback.DecryptCallBack;
import com.zenlara.callback.SignCallBack;

import java.util.Date;

/**
 * 对证书的一些基本操作，如证书导出等
 */
public interface CertHandle {
	/**
	 * 获取证书的BASE64编码，此值通常为当前证书的证书链的最后一个证书
	 * @return 返回BASE64编码字符串
	 */
	public String getBase64() throws CertApiException;
	/**
	 * 获取证书颁发者的主题项，即上级证书的使用者，上级证书的subject为当前证书的颁发者
	 * @return  返回颁发者主题
	 */
	public String getIssuer();

	/**
	 * 获取证书的主题项
	 * @return  返回主题项
	 */
	public String getSubject();
	/**
	 * 获取证书的密钥算法 RSA/ECC
	 * @return  返回密钥算法
	 */
	public String getPublicKeyAlg();
	/**
	 * 获取证书的签名算法
	 * @return  返回签名算法
	 */
	public String getSignAlg();
	/**
	 * 获取证书的公钥长度
	 * @return  返回密钥长度
	 */
	public int getPublicKeySize();

	/**
	 * 获取证书的序列号,转换为16进制后的
	 * @return  返回证书序列号
	 */
	public String getSerialNumber();

	/**
	 * 获取证书的失效时间
	 */
	public Date getNotAfter();
	/**
	 * 获取证书的KeyUsage设置
	 */
	public String[] getKeyUsage();

	/**
	 * 获取证书的扩展KeyUsage设置，
	 * @return  返回证书的扩展KeyUsage设置，证书没有KeyUsage扩展项时，返回空数组
	 */
	public String[] getExtededKeyUsage() throws CertApiException;
	/**
	 * 判断证书是否有效（仅仅判断证书签名的合法性，与保护私钥访问的PIN码没有关系)
	 * @return  返回证书是否有效
	 */
	public boolean verify() throws CertApiException;

	/**
	 * 获取证书的CRL地址，从X509 v3的扩展中获取
	 * @return 返回证书的CRL地址
	 */
	public String getCrlUrl() throws CertApiException;

	/**
	 * 判断证书是否有效（仅仅判断证书签名的合法性，与保护私钥访问的PIN码没有关系）
	 * @param binTime 需要判断证书的时间
	 * @return 返回一个布尔值，验证结果：true验证通过，false验证失败
	 */
	public boolean verify(Date binTime) throws CertApiException;


	/**
     * 使用证书的公钥进行数据加密
     * @param plain   需要加密的数据
     * @return  返回加密的数据，加密失败时，返回null
     * @throws CertApiException
     */
	public byte[] encryptRaw(byte[] plain) throws CertApiException;

    /**
     * 用私钥进行解密（异步调用）
     *
     * @param encString    加密数据
     * @param pin          私钥访问口令
     * @param decCallBack  回调函数
     */
	public void decryptRaw(byte[] encString, String pin, DecryptCallBack decCallBack);


	/**
     * 对数据进行加密，并返回相应加密数据
     * @param plain   需要加密的数据
     * @return  返回加密的数据，加密失败时，返回null
     * @throws CertApiException
     */
	public byte[] encryptP7(byte[] plain) throws CertApiException;

	/**
	 * 对数据进行基于加密算法，并返回相应加密数据
	 * @param plain   需要加密的数据
	 * @param alg     加密算法
	 * @return  返回加密的数据，加密失败时，返回null
	 * @throws CertApiException
	 */
	public byte[] encryptP7(byte[] plain, String alg) throws CertApiException;

	/**
	 * 用证书私钥进行签名
	 * @param content  需要签名的数据
	 * @param pin      私钥访问口令
     * @param callBack 回调函数
	 */

	public void signRaw(byte[] content, String pin, SignCallBack callBack);


	/**
	 * 证书库中会自动查找使用到的签名证书
	 * @param content  需要签名的数据
     * @param pin      私钥访问口令
     * @param callBack 回调函数
	 */
	public void signRaw(byte[] content, String pin, String hashAlg, SignCallBack callBack);




    /**
     * 进行带原文的P7签名，自动查找使用到的签名证书
     * 证书库中会自动查找使用到的签名证书
     * @param content  需要签名的数据
     * @param pin      私钥访问口令
     * @param callBack 回调函数
     */
	public void signP7(byte[] content, String pin, SignCallBack callBack);

    /**
     * 数字签名
     * @param content    需要签名的原文
     * @param pin        私钥访问口令
     * @param detached   是否分离（true:分离，false:不分离）
     * @param signCallBack 回调函数
     */
	public void signP7(byte[] content, String pin, boolean detached, SignCallBack signCallBack);
	
	/**
     * 进行P7签名，证书库中会自动查找使用到的签名证书
     * @param content  需要签名的数据
     * @param signCallBack  回调函数
     */
    public void signP7(byte[] content, String pin, boolean detached, String hashAlg, SignCallBack signCallBack);



	/**
	 * 判断签名是否是本证书的签名，仅仅判断签名的合法性，与保护私钥访问的PIN码没有关系
	 * @param plain     原文信息
	 * @param signature 签名信息
	 * @return 返回签名验证是否成功，true验证成功，false验证失败
	 */
	public boolean verifyRaw(byte[] plain, byte[] signature) throws CertApiException;
	/**
     * 判断签名是否是指定证书的签名，仅仅判断签名的合法性，与保护私钥访问的PIN码没有关系
     * @param plain     原文信息
     * @param signature 签名信息
     * @param hashAlg   摘要算法
     * @return 返回签名验证是否成功，true验证成功，false验证失败
     * @throws CertApiException
     */
	public boolean verifyRaw(byte[] plain, byte[] signature, String hashAlg) throws CertApiException;

	
}
