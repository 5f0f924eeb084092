package com.quabelor.vecn.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Helpers that parse JSON into T or a List of T, using a new Gson on each call.
 */
public class BaseModel<T> {

    protected T parseJsonToProduct(String json) {
        Gson gson = new Gson();

        T product = gson.fromJson(json, new TypeToken<T>() {
        }.getType());

        return product;
    }

    protected List<T> parseJsonToProducts(String json) {
        Gson gson = new Gson();

        List<T> products = gson.fromJson(json, new TypeToken<List<T>>() {
        }.getType());

        return products;
    }
}
