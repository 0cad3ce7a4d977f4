package com.calldorado.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Calldorado SDK's caller look-up result: the caller's name and number.
 */
public class Search {

    private final String name;
    private final String phone;
    private final String rawPhone;

    public Search(String name, String phone, String rawPhone) {
        this.name = name;
        this.phone = phone;
        this.rawPhone = rawPhone;
    }

    public static Search fromJson(JSONObject json) {
        return new Search(json.optString("name"), json.optString("phone"), json.optString("rawPhone"));
    }

    public static JSONObject toJson(Search search) throws JSONException {
        return new JSONObject().put("name", search.name).put("phone", search.phone).put("rawPhone", search.rawPhone);
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getRawPhone() {
        return rawPhone;
    }

    @Override
    public String toString() {
        return "Search{" + name + ", " + phone + ", " + rawPhone + "}";
    }
}
