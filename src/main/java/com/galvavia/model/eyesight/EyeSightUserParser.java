/*
 * Reads the "users" field of a response into a list of EyeSightUser, accepting either a JSON array
 * of user objects or a single user object. The no-arg constructor leaves the list null, so
 * getUsers returns null unless the JSON constructor was used.
 */
package com.galvavia.model.eyesight;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EyeSightUserParser {
    private ArrayList<EyeSightUser> users;

    public EyeSightUserParser() {
    }

    public EyeSightUserParser(JSONObject response) {
        users = new ArrayList<>();
        JSONArray userList = response.optJSONArray("users");
        if (userList != null) {
            int n = userList.length();
            for (int i = 0; i < n; i++) {
                // Array entries that are not objects are skipped instead of stopping the parse.
                JSONObject item = userList.optJSONObject(i);
                if (item != null) {
                    users.add(new EyeSightUser(item));
                }
            }
        } else {
            // Handles a response whose "users" is a single object; any other shape leaves the list
            // empty.
            JSONObject userObject = response.optJSONObject("users");
            if (userObject != null) {
                users.add(new EyeSightUser(userObject));
            }
        }
    }

    public ArrayList<EyeSightUser> getUsers() {
        return users;
    }
}
