// Stand-in for the JPush SDK's JPushCollectControl: which device data the SDK may collect.
package cn.jpush.android.data;

public class JPushCollectControl {
    public final boolean imei, imsi, mac, ssid, bssid, cell, wifi;

    JPushCollectControl(Builder b) {
        imei = b.imei;
        imsi = b.imsi;
        mac = b.mac;
        ssid = b.ssid;
        bssid = b.bssid;
        cell = b.cell;
        wifi = b.wifi;
    }

    public static class Builder {
        boolean imei = true, imsi = true, mac = true, ssid = true, bssid = true, cell = true, wifi = true;

        public Builder imei(boolean v) { imei = v; return this; }
        public Builder imsi(boolean v) { imsi = v; return this; }
        public Builder mac(boolean v) { mac = v; return this; }
        public Builder ssid(boolean v) { ssid = v; return this; }
        public Builder bssid(boolean v) { bssid = v; return this; }
        public Builder cell(boolean v) { cell = v; return this; }
        public Builder wifi(boolean v) { wifi = v; return this; }

        public JPushCollectControl build() {
            return new JPushCollectControl(this);
        }
    }
}
