package com.caltetro.wedo;

import keystore.AndroidKeyStoreProvider;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Gives each Robolectric test and run a fresh device key store ("AndroidKeyStore"), as the device
 * installs it at start; Robolectric has none.
 */
public final class DeviceKeyStore implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        AndroidKeyStoreProvider.install();
    }
}
