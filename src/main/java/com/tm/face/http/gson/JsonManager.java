/*
 * Static helpers that convert objects and lists to JSON and back with one shared Gson instance.
 */
package com.tm.face.http.gson;

import android.text.TextUtils;

import com.google.gson.Gson;

import ikidou.reflect.TypeBuilder;

import java.lang.reflect.Type;
import java.util.List;

public class JsonManager {

    private static JsonManager shareGsonManager = new JsonManager();

    private Gson gson;

    private JsonManager() {
        gson = new Gson();
    }

    public static String KapModelToJson(Object object) {
        // A null object yields a fixed placeholder text, not JSON, so that output cannot be parsed
        // back.
        if (object == null) return "空数据";
        return shareGsonManager.gson.toJson(object);
    }

    public static <T> T KapJsonToModel(String json, Class<T> T) {
        // Null or empty input returns null; malformed JSON makes Gson throw.
        if (TextUtils.isEmpty(json))
            return null;
        return shareGsonManager.gson.fromJson(json, T);
    }

    public static String KapModelsToJson(List list) {
        if (list == null) return "空数据";
        return shareGsonManager.gson.toJson(list);
    }

    public static <T> List<T> KapJsonToModels(String json
            ,Class<T> T) {
        if (TextUtils.isEmpty(json))
            return null;
        // Builds the runtime type List<T> so that elements come back as T and not as Gson's
        // generic maps.
        Type type = TypeBuilder.newInstance(List.class).addTypeParam(T).build();
        List<T> list = shareGsonManager.gson.fromJson(json, type);
        return list;
    }
}
