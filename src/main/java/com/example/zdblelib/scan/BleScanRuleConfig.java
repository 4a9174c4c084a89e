package com.example.zdblelib.scan;

/**
 * @desc Rules for scanning and connecting: the autoConnect flag handed to connectGatt and the scan
 * time-out in ms (0 or less scans until cancelScan).
 */
public class BleScanRuleConfig {

    private boolean mAutoConnect = false;
    private long mScanTimeOut = 10000;

    public boolean isAutoConnect() {
        return mAutoConnect;
    }

    public long getScanTimeOut() {
        return mScanTimeOut;
    }

    public static class Builder {

        private boolean mAutoConnect = false;
        private long mScanTimeOut = 10000;

        public Builder setAutoConnect(boolean autoConnect) {
            this.mAutoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            this.mScanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.mAutoConnect = mAutoConnect;
            config.mScanTimeOut = mScanTimeOut;
            return config;
        }
    }
}
