/*
 * Unchecked-style BLE error carrying the fixed code 102 and a caller-given description.
 */
package com.example.zdblelib.exception;

/**
 * @desc Other Exception occured
 */
public class OtherException extends BleException {

    public OtherException(String description) {
        super(102, description);
    }

}
