package com.example.zdblelib.exception;

import java.io.Serializable;

/**
 * @desc Base of the errors the library reports through its callbacks: a code and a description.
 */
public abstract class BleException implements Serializable {

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "' }";
    }
}
