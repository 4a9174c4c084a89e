package com.example.zdblelib.data;

/**
 * @desc write data state
 */
public class BleWriteState {

    /**
     * The only write-state constant declared here; its value is 1.
     */
    public static final int DATA_WRITE_SINGLE = 1;

}
