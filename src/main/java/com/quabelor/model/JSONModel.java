package com.quabelor.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Base of the models: parses them from JSON with Gson and writes them back.
 * An empty or unparsable body gives null, which the callers check.
 */
public class JSONModel {

    public static <T> T parseModel(String json, Class<T> clazz) {
        try {
            return new Gson().fromJson(json, clazz);
        } catch (JsonParseException | NumberFormatException e) {
            return null;
        }
    }

    public static <T> List<T> parseList(String json, TypeToken<?> typeToken) {
        try {
            return new Gson().fromJson(json, typeToken.getType());
        } catch (JsonParseException | NumberFormatException e) {
            return null;
        }
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
