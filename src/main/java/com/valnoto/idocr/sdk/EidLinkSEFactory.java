package com.valnoto.idocr.sdk;

import com.valnoto.idocr.eid.EidEventBus;
import com.valnoto.idocr.sdk.bean.EidlinkInitParams;
import com.valnoto.idocr.sdk.listener.OnEidInitListener;

public class EidLinkSEFactory {
    /**
     * Makes the reader, makes it the one the readers' events go to, and starts its init; the
     * outcome reaches listener on the main thread.
     */
    public static EidLinkSE getEidLinkSE(EidlinkInitParams params, OnEidInitListener listener) {
        EidLinkSEImpl reader = new EidLinkSEImpl();
        EidEventBus.getInstance().register(reader);
        reader.initEid(params.getContext(), params.getAppId(), params.getServerIp(), params.getPort(),
                params.getEnvCode(), listener);
        return reader;
    }
}
