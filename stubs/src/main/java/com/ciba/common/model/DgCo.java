// Stand-in for the ciba device-info helper the bundled ad SDK uses (not served here): which device
// data an ad request may read, held as given.
package com.ciba.common.model;

public class DgCo {

    private final boolean canUseLocation;
    private final boolean canGetPhoneStateInfo;
    private final boolean canGetWifiInfo;

    private DgCo(Builder builder) {
        this.canUseLocation = builder.canUseLocation;
        this.canGetPhoneStateInfo = builder.canGetPhoneStateInfo;
        this.canGetWifiInfo = builder.canGetWifiInfo;
    }

    public static class Builder {
        private boolean canUseLocation = true;
        private boolean canGetPhoneStateInfo = true;
        private boolean canGetWifiInfo = true;

        public Builder setCanUseLocation(boolean canUseLocation) {
            this.canUseLocation = canUseLocation;
            return this;
        }

        public Builder setCanGetPhoneStateInfo(boolean canGetPhoneStateInfo) {
            this.canGetPhoneStateInfo = canGetPhoneStateInfo;
            return this;
        }

        public Builder setCanGetWifiInfo(boolean canGetWifiInfo) {
            this.canGetWifiInfo = canGetWifiInfo;
            return this;
        }

        public DgCo build() {
            return new DgCo(this);
        }
    }
}
