/*
 * Carries signdata alongside the status, data and message inherited from BaseBean.
 */
package cn.telnono.QR.sdk.bean;

public class QrsSignBatchBean extends  BaseBean {

    public String signdata;

}
