package com.tm.face.utils;

import com.tencent.mmkv.MMKV;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's key-value store over MMKV's default instance (MMKV.initialize runs in BaseApp).
 */
public class Save {

    /**
     * Created when the class loads; all callers share this one instance.
     */
    public static final Save instance = new Save();

    private Save() {
    }

    private MMKV kv() {
        // MMKV is looked up on each call rather than kept in a field, so loading Save never
        // touches MMKV before MMKV.initialize.
        return MMKV.defaultMMKV();
    }

    public void put(String key, String value) {
        kv().encode(key, value);
    }

    public void put(String key, boolean value) {
        kv().encode(key, value);
    }

    public void put(String key, Set<String> value) {
        kv().encode(key, value);
    }

    public String getString(String key, String def) {
        return kv().decodeString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return kv().decodeBool(key, def);
    }

    /**
     * A copy of the stored set, so the caller may change it and put it back.
     */
    public Set<String> getSet(String key, Set<String> def) {
        Set<String> set = kv().decodeStringSet(key, def);
        // null stays null, as when the key is missing and def is null.
        return set == null ? null : new HashSet<>(set);
    }
}
