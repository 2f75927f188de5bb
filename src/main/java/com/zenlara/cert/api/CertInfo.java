package com.zenlara.cert.api;

import cn.galsara.topesa.CertApiException;

/**
 * 获取证书的一些基本信息
 */
public interface CertInfo {
	/**
	 * 获取证书的BASE64编码，此值通常为当前证书的证书链的最后一个证书
	 * @return 返回BASE64编码字符串
	 */
	public String getBase64() throws CertApiException ;

	/**
	 * 获取证书的主题项
	 * @return  返回主题项
	 */
	public String getSubject();

}
