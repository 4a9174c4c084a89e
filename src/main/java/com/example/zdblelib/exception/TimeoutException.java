/*
 * BLE error carrying the fixed code 100 and a fixed message.
 */
package com.example.zdblelib.exception;

/**
 * @desc Timeout Exception occured
 */
public class TimeoutException extends BleException {

    public TimeoutException() {
        super(100, "Timeout Exception Occurred!");
    }

}
