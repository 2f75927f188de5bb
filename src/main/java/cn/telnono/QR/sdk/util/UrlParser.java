/*
 * Splits a QR URL into a base URL and positional path segments copied into a new QrRequest, which
 * is returned even when nothing matches.
 */
package cn.telnono.QR.sdk.util;

import android.text.TextUtils;

import cn.telnono.QR.sdk.cert2.QrRequest;

public class UrlParser {
    public static QrRequest parseUrl(String origUrl){
        QrRequest qrRequest=new QrRequest();
        // The first "//" marks the end of the scheme; without it no field is set.
        if(!TextUtils.isEmpty(origUrl)&&origUrl.contains("//")){
            String urlLeft=origUrl.substring(0, origUrl.indexOf("//")+2);
            System.out.println("urlLeft:" + urlLeft);
            String other=origUrl.substring(origUrl.indexOf("//")+2, origUrl.length());
            System.out.println("other:" + other);
            // A host with no following "/" leaves every field unset.
            if(other.contains("/")){
                String[] urlls = other.split("/");
                String urlRight = urlls[0];
                System.out.println("urlRight:" + urlRight);
                String url=String.format("%1$s%2$s", urlLeft, urlRight);
                System.out.println("url:" + url);
                qrRequest.url = url;
                // Positions 2 through 10 map to fields in a fixed order; split drops trailing
                // empty segments, missing segments leave their fields unset, segments past 10 are
                // ignored, and none are URL-decoded.
                for(int i=2;i<urlls.length;i++){
                    switch (i){
                        case 2:
                            qrRequest.v = urlls[i];
                            System.out.println("v:" + urlls[i]);
                            break;
                        case 3:
                            // Several positions fill two or three aliased fields at once, so
                            // either name reads the same value.
                            qrRequest.s = qrRequest.appId = urlls[i];
                            System.out.println("s:" + urlls[i]);
                            break;
                        case 4:
                            qrRequest.sv = qrRequest.certSerial = urlls[i];
                            System.out.println("sv:" + urlls[i]);
                            break;
                        case 5:
                            qrRequest.p = qrRequest.signCert = urlls[i];
                            System.out.println("p:" + urlls[i]);
                            break;
                        case 6:
                            qrRequest.m = qrRequest.encCert = urlls[i];
                            System.out.println("m:" + urlls[i]);
                            break;
                        case 7:
                            qrRequest.t = qrRequest.bizType = urlls[i];
                            System.out.println("t:" + urlls[i]);
                            break;
                        case 8:
                            qrRequest.d = qrRequest.qrContent = qrRequest.customData = urlls[i];
                            System.out.println("d:" + urlls[i]);
                            break;
                        case 9:
                            qrRequest.sign = qrRequest.signature = urlls[i];
                            System.out.println("sign:" + urlls[i]);
                            break;
                        case 10:
                            qrRequest.signPlain = qrRequest.sourceData = urlls[i];
                            System.out.println("signPlain:" + urlls[i]);
                            break;
                        default:
                            break;
                    }
                }

            }
        }
        return qrRequest;
    }
}
