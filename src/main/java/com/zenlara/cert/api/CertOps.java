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
    public SFCertificate installCert(String certBase64) throws CertApiException;

    /**
     * 获取本地数据库里面的所有证书信息
     * @throws CertApiException
     */
    public SFCertSet listCerts() throws CertApiException;

    /**
     * 生成CSR请求（异步）
     *
     * @param pin           用户PIN码
     * @param generateCSRCallBack 申请回调函数
     */
	public void generateCsr(String pin, GenCsrCallBack generateCSRCallBack);

    /**
     * 生成CSR请求（异步）
     * @param pin         用户PIN码
     * @param keyAlgorithm 密钥算法RSA/SM2
     * @param keyLen      私钥存储密钥长度
     * @param genCsrCallback 申请回调函数
     */
	public void generateCsrWithKeySize(String pin, String keyAlgorithm, int keyLen, GenCsrCallBack genCsrCallback);

    /**
     * 生成CSR请求（异步）
     * @param pin          用户PIN码
     * @param keyAlgorithm 密钥算法RSA/SM2
     * @param keyLen       私钥存储密钥长度
     * @param subjectDN    申请的证书主题
     * @param genCsrCallback  申请回调函数
     */
	public void generateCsrWithKeySizeAndAlg(String pin, String keyAlgorithm, int keyLen, String subjectDN, GenCsrCallBack genCsrCallback);

    /**
     * 为证书生成CSR请求（异步）
     * @param cert            证书
     * @param pin             用户PIN码
     * @param subjectDN       申请的证书主题
     * @param generateCSRCallBack 申请回调函数
     */
	public void requestCsrForCert(SFCertificate cert, String pin, String subjectDN, GenCsrCallBack generateCSRCallBack);

    /**
     * 证书申请（异步）
     * @param pin            用户PIN码
     * @param userInfo       用户信息
     * @param cert           证书
     * @param enrollCallBack       申请回调函数
     */
	public void enrollCert(String pin, SFUserInfo userInfo, SFCertificate cert, EnrollCertCallBack enrollCallBack);

    /**
     * 从CCS获取证书，将CCS下载的证书写入本地证书数据库
     * @param signCertBase64 签名证书的BASE64编码
     * @param encCertBase64  加密证书的BASE64编码
     * @param encKeyPayload  加密私钥数据
     * @param pin            本地登录时的用户PIN码
     * @param getCertCallBack 获取证书回调函数
     * @throws CertApiException
     */
	public void getCertFromCcs(String signCertBase64, String encCertBase64, String encKeyPayload, String pin, GetCertCallBack getCertCallBack) throws CertApiException;
}
