/*
 * Maps each carrier constant to a fixed integer code and a display label, both read back through
 * plain getters.
 */
package com.galvavia.model.type;

public enum  MobileCarrier {
    Unknown(0,"未知"),
    ChinaMobile(1,"移动"),
    ChinaUnicom(2,"联通"),
    ChinaNet(3,"电信");

    private final String label;
    private final int code;

    MobileCarrier(int code, String label) {
        this.label = label;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
