package com.zenlara.cert.api;

import cn.galsara.topesa.CertApiException;

import com.zenlara.callback.EnrollCertCallBack;
import com.zenlara.callback.GenCsrCallBack;
import com.zenlara.callback.GetCertCallBack;
import com.zenlara.client.SFCertSet;
import com.zenlara.client.SFCertificate;
import com.zenlara.client.SFUserInfo;

/**
 * 证书操作接口：获取证书、生成CSR请求、证书申请、从CCS获取证书。
 * 带回调函数的方法，调用的结果都通过指定的回调函数来反应。
 */
public interface CertOps {
    /**
     * Unlike the callback methods below, this and listCerts return their result directly and
     * report failure by throwing CertApiException. getCertFromCcs is the only callback method that
     * may also throw, so its callers need both a callback and a catch.
     */
    public SFCertificate getCertByAlias(String deviceAlias) throws CertApiException;

    /**
     * 获取本地数据库里面的所有证书信息
     * @throws CertApiException
     */
    public SFCertSet listCerts() throws CertApiException;

    /**
     * 生成CSR请求（异步）
     *
     * @param subjectDN     申请的证书主题
     * @param generateCSRCallBack 申请回调函数
     */
	public void generateCsr(String subjectDN, GenCsrCallBack generateCSRCallBack);

    /**
     * 生成CSR请求（异步）
     * @param subjectDN   申请的证书主题
     * @param password    私钥保护密码
     * @param keyLen      私钥存储密钥长度
     * @param genCsrCallback 申请回调函数
     */
	public void generateCsrWithKeySize(String subjectDN, String password, int keyLen, GenCsrCallBack genCsrCallback);

    /**
     * 生成CSR请求（异步）
     * @param subjectDN    申请的证书主题
     * @param password     私钥保护密码
     * @param keyLen       私钥存储密钥长度
     * @param keyAlgorithm 密钥算法RSA/SM2
     * @param genCsrCallback  申请回调函数
     */
	public void generateCsrWithKeySizeAndAlg(String subjectDN, String password, int keyLen, String keyAlgorithm, GenCsrCallBack genCsrCallback);

    /**
     * 为证书生成CSR请求（异步）
     * @param cert            证书
     * @param oldPwd          证书旧密码
     * @param newPwd          证书新密码
     * @param generateCSRCallBack 申请回调函数
     */
	public void requestCsrForCert(SFCertificate cert, String oldPwd, String newPwd, GenCsrCallBack generateCSRCallBack);

    /**
     * 证书申请（异步）
     * @param enrollUrl      申请地址
     * @param userInfo       用户信息
     * @param cert           证书
     * @param enrollCallBack       申请回调函数
     */
	public void enrollCert(String enrollUrl, SFUserInfo userInfo, SFCertificate cert, EnrollCertCallBack enrollCallBack);

    /**
     * 从CCS获取证书，将CCS下载的证书写入本地证书数据库
     * @param certInfo 证书的REQINFO信息
     * @param userId   本地登录时的用户ID
     * @param userPin  本地登录时的用户PIN码
     * @param ccsKeyId CCS密钥ID(云证书)
     * @param getCertCallBack 获取证书回调函数
     * @throws CertApiException
     */
	public void getCertFromCcs(String certInfo, String userId, String userPin, String ccsKeyId, GetCertCallBack getCertCallBack) throws CertApiException;
}
