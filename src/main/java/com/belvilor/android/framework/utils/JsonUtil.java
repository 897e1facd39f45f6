/*
 * Converts between JSON and Java objects through one shared, statically configured Gson instance.
 * Most readers catch any parse or mapping failure, log it and return null, so callers must
 * null-check the result. The fromJsonToList overload that takes a JsonArray does not catch, and
 * neither do the writers.
 */
package com.belvilor.android.framework.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class JsonUtil {
    public static final String ISO_DATETIME_FORMAT_SORT = "yyyy-MM-dd HH:mm:ss";
    public static Gson gson = new GsonBuilder()
            .serializeNulls() //字段为null时
            .excludeFieldsWithoutExposeAnnotation()
            .setDateFormat(ISO_DATETIME_FORMAT_SORT)//日期格式化
            .create();

    public static <T> T fromJson(JsonElement json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.e(e, "json can not convert to " + clazz.getName());
        }
        return null;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.e(e, "json can not convert to " + clazz.getName());
        }
        return null;
    }

    public static <T> T fromJson(JsonReader json, Type clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.e(e, "json can not convert to " + clazz.getClass().getName());
        }
        return null;
    }


    /**
     * Maps each element separately as clazz. An empty array gives an empty list, and a bad element
     * throws out of the method, so no partial list is returned.
     */
    public static <T> List<T> fromJsonToList(JsonArray jsonArray, Class<T> clazz) {
        List<T> resultList = new ArrayList<T>();
        for (int i = 0, iSize = jsonArray.size(); i < iSize; i++) {
            T t = gson.fromJson(jsonArray.get(i), clazz);
            resultList.add(t);
        }
        return resultList;
    }

    /**
     * clazz must describe a List type, such as one built with Gson's TypeToken, because the result
     * is assigned to List<T> unchecked. On failure the result stays null.
     */
    public static <T> List<T> fromJsonToList(String json, Type clazz) {
        List<T> resultList = null;
        try {
            resultList = gson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.e(e, "json can not convert to " + clazz.getClass().getName());
        }
        return resultList;
    }

    public static <T> T fromJson(String json, Type clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.e(e, "json can not convert to " + clazz.toString());
        }
        return null;
    }

    public static <T> String toJson(T t) {
        return gson.toJson(t);
    }

    public static String toJson(Map<String, ?> map) {
        return gson.toJson(map);
    }

    public static <T> String toJson(List<T> t) {
        return gson.toJson(t);
    }
}
