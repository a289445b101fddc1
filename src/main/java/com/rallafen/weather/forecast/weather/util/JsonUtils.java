/*
 * Parses JSON with Gson into a requested class through a hand-built ParameterizedType.
 */
package com.rallafen.weather.forecast.weather.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class JsonUtils {
    /**
     * Returns null for null input, or when Gson throws JsonSyntaxException on malformed JSON.
     */
    public static <T> T fromJson2(String json, Class<T> classType) {
        if(json == null){
            return null;
        }
        Gson gson = new Gson();
        try {
            return gson.fromJson(json, new GenericType(classType));
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports the given class as both the raw type and its only type argument, so Gson picks its
     * adapter from that class.
     */
    public static class GenericType<T> implements ParameterizedType {
        private Class<T> type;

        public GenericType(Class<T> type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[] {type};
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return type;
        }
    }
}
