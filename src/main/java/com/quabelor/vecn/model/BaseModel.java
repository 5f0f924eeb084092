/*
 * Turns JSON text into instances of the type argument that a subclass passes to BaseModel.
 * parseJsonToProduct builds one object and parseJsonToProducts builds a list; both ask productType
 * which class Gson should build.
 */
package com.quabelor.vecn.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class BaseModel<T> {

    protected T parseJsonToProduct(String json) {
        Gson gson = new Gson();

        T product = gson.fromJson(json, productType());

        return product;
    }

    protected List<T> parseJsonToProducts(String json) {
        Gson gson = new Gson();

        List<T> products = gson.fromJson(json, TypeToken.getParameterized(List.class, productType()).getType());

        return products;
    }

    /**
     * Walks up the generic superclass chain from the runtime class, e.g. Foo extends
     * BaseModel<Product> yields Product. If no parameterized BaseModel is found in the chain, it
     * falls back to Object.class and Gson builds untyped values.
     */
    private Type productType() {
        Type type = getClass();
        while (type != null) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == BaseModel.class) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
            Class<?> raw = type instanceof ParameterizedType
                    ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
            type = raw.getGenericSuperclass();
        }
        return Object.class;
    }
}
