/*
 * Maps a configured KeyMode to a concrete CertFactory, building a new instance on every call.
 */
package com.zenlara.cert.factory;

import com.zenlara.app.Config.KeyMode;

public class CertFactoryProvider {

    public static CertFactory createFactory(KeyMode mode){

        CertFactory factory = null;

        switch (mode){
            case kSFKeySplit:
                factory = new SplitKeyCertFactory();
                break;
            case kSFKeyLocal:
                factory = new LocalKeyCertFactory();
                break;
            // Any mode other than the two listed leaves factory null, so the caller receives null.
            default:
                break;

        }

        return factory;
    }

}
