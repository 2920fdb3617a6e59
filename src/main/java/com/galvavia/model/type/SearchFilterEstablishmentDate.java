/*
 * Establishment-date choices for a search filter, each holding a display label, with getIndexText
 * returning the constant's declaration position as text.
 */
package com.galvavia.model.type;

public enum SearchFilterEstablishmentDate {
    SearchFilterEstablishmentDateNone("不限"),
    SearchFilterEstablishmentDate1Less("1年"),
    SearchFilterEstablishmentDate1To5("1-5年"),
    SearchFilterEstablishmentDate5To10("5-10年"),
    SearchFilterEstablishmentDate10To15("10-15年"),
    SearchFilterEstablishmentDate15More("15年以上");

    private final String label;

    SearchFilterEstablishmentDate(String label) {
        this.label = label;
    }

    /**
     * Built from ordinal(): SearchFilterEstablishmentDate1To5 is third and returns "2", so
     * inserting or moving a constant shifts the text of those after it.
     */
    public String getIndexText(){
        return ordinal()+"";
    }

    public String getLabel() {
        return label;
    }
}
