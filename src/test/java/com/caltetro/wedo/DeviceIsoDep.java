package com.caltetro.wedo;

import android.nfc.tech.IsoDep;
import android.os.RemoteException;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * The device's IsoDep for the tests and the host runner (Robolectric's answers from preset
 * responses only): a command goes to the tag's service, i.e. the chip on the reader.
 */
@Implements(IsoDep.class)
public class DeviceIsoDep extends ShadowIsoDep {
    @RealObject
    private IsoDep isoDep;

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        try {
            return isoDep.getTag().getTagService().transceive(0, data, false).getResponseOrThrow();
        } catch (RemoteException e) {
            throw new IOException(e);
        }
    }
}
