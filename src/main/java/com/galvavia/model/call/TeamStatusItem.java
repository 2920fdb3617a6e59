/*
 * Immutable pair of an integer count, stored as code, and its display label, built by the
 * statistics classes for each row.
 */
package com.galvavia.model.call;

public class TeamStatusItem {

    private int code;
    private String label;

    public TeamStatusItem(int id, String label) {
        this.code = id;
        this.label = label;

    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
