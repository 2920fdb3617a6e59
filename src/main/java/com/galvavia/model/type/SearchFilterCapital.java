/*
 * Capital-range choices for a search filter, each holding a display label; getIndexText exposes
 * the constant's declaration position as text.
 */
package com.galvavia.model.type;

public enum SearchFilterCapital {
    SearchFilterCapitalNone("不限"),
    SearchFilterCapital100Less("100万以下"),
    SearchFilterCapital100To200("100-200万"),
    SearchFilterCapital200To500("200-500万"),
    SearchFilterCapital500To1000("500-1000万"),
    SearchFilterCapital1000More("1000万以上");


    private final String label;

    SearchFilterCapital(String label) {
        this.label = label;
    }

    /**
     * Built from ordinal(), so the value follows declaration order: SearchFilterCapital100To200 is
     * third and yields "2", and reordering the constants changes every index.
     */
    public String getIndexText(){
        return ordinal()+"";
    }

    public String getLabel() {
        return label;
    }
}
