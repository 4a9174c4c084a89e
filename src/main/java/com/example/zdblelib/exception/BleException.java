package com.example.zdblelib.exception;

/**
 * @desc Base of the errors the library reports through its callbacks: a code and a description.
 */
public abstract class BleException {

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "' }";
    }
}
