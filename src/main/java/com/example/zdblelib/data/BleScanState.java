package com.example.zdblelib.data;

/**
 * @desc ble scan state
 */
public enum BleScanState {

    STATE_IDLE(-1),     // idle

    STATE_SCANNING(1);   // after scan started

    /**
     * Codes are not contiguous: idle is -1 and scanning is 1, with no state using 0.
     */
    private int code;

    BleScanState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
