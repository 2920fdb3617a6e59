package com.galvavia.display;

import com.galvavia.http.json.BaseItem;

import org.json.JSONObject;

/**
 * An item that a list shows: a key that tells it from the others, filled from the server's JSON.
 * T is the kind of key.
 */
public interface IDisplayable<T> extends BaseItem {

    /**
     * Lists tell items apart by this key.
     */
    Object getKey();

    /** Reads the item's fields from the server's JSON; nothing by default. */
    default void updateFromJson(JSONObject json) {
    }

    /**
     * BaseItem's parsing runs updateFromJson, so overriding that is enough. Items that read their
     * JSON in the constructor leave it empty.
     */
    @Override
    default void fromJson(JSONObject jsonObject) {
        updateFromJson(jsonObject);
    }
}
