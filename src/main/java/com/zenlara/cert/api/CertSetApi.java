package com.zenlara.cert.api;

import cn.galsara.topesa.CertApiException;

import com.zenlara.client.SFCertSet;
import com.zenlara.client.SFCertificate;

import java.util.Date;

/**
 * 证书操作的基础接口，获取和管理证书
 */
public interface CertSetApi {

    /**
     * 获取指定索引的证书
     * @param index 证书索引
     * @return 返回指定索引的证书
     * @throws CertApiException
     */
	public SFCertificate getCert(int index) throws CertApiException;
	/**
	 * 获取证书集中证书的个数
	 * @return 返回证书个数
	 */
	public int getSize();

	/**
	 * 根据有效期过滤
	 * @param betweenDate  需要证书处在有效期内的时间
	 * @return 返回证书集中有效期符合本函数参数中指定有效期的所有证书
	 */
	public SFCertSet byValidity(Date betweenDate) throws CertApiException ;

	/**
	 * 获取当前时刻有效的所有证书
	 * @throws CertApiException
	 */
	public SFCertSet byValidity() throws CertApiException;

	/**
	 * 获取用于签名的证书，即keyUsage的digital signature位为 1 的证书
	 *
	 * @throws CertApiException
	 */
	public SFCertSet forSign() throws CertApiException;

	/**
	 * 获取用于加密的证书，即keyUsage的Key Encipherment位为 1 的证书
	 * @throws CertApiException
	 */
	public SFCertSet forEncrypt() throws CertApiException ;

	/**
	 * 根据keyUsage，属于参数中所有值，但是可以增加若干其它keyUsage位；
	 * @param keyUsage 证书keyUsage的位
	 * @return 返回证书集中符合条件的证书
	 */
	public SFCertSet byKeyUsage(String[] keyUsage) throws CertApiException;

	/**
	 * 根据keyUsage过滤
	 * @param keyUsage 证书keyUsage的位
	 * @return 返回证书集中证书  keyUsage = 参数keyUsage的所有证书
	 */
	public SFCertSet byKeyUsage(int keyUsage) throws CertApiException;

	/**
	 * 根据证书的主题项进行过滤
     * @param subject 证书主题名
	 * @return 返回证书集中主题名为参数指定值的证书集合
	 */
	public SFCertSet bySubject(String subject) throws CertApiException;

	/**
	 * 根据证书的颁发者主题项过滤
	 * @param issuer 证书颁发者名
	 * @return 返回证书集中颁发者的值与参数相同的所有证书
	 */
	public SFCertSet byIssuer(String issuer) throws CertApiException;

	/**
	 * 根据证书的颁发者信任链过滤
	 * @param issuer
	 */
	public SFCertSet byIssuerTwo(String issuer) throws CertApiException;

	/**
	 * 根据证书的序列号过滤
	 * @param serialnumber 证书序列号
	 * @return  返回证书集中序列号等于参数的证书集合
	 */
	public SFCertSet bySerialnumber(String serialnumber) throws CertApiException;
}
