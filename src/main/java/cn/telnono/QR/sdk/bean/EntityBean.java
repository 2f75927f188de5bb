/*
 * Empty Serializable class with no fields, kept by the @Keep annotation.
 */
package cn.telnono.QR.sdk.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class EntityBean implements Serializable {

}
