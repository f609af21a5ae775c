/*
 * Serialises maps and JSON objects into JSON text with the keys sorted, so the same content always
 * yields the same string. Every value is turned into text with String.valueOf and quoted, so
 * numbers and nulls come out as strings. jsonToMap goes the other way, one level deep.
 */
package com.selvalin.sdk.union.util;

import com.selvalin.sdk.union.common.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONObject;

public class HttpParam {
    /**
     * Keys are sorted in case-sensitive natural order. Example: {b=2, a=x} gives
     * {"a":"x","b":"2"}, and a null value becomes the quoted text "null".
     */
    public static String map2JsonString(HashMap<String, Object> params) {
        SortedSet<String> keys = new TreeSet<String>(params.keySet());
        String result = "{";
        String key, value;
        for (Iterator iter = keys.iterator(); iter.hasNext(); ) {
            key = iter.next().toString();
            value = String.valueOf(params.get(key));
            result += JSONObject.quote(key) + ":" + JSONObject.quote(value) + ",";
        }
        // The trailing comma is removed only if at least one pair was written, so an empty map
        // gives "{}".
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        result += "}";
        return result;
    }

    /**
     * Same as map2JsonString, except that each value is URL-encoded as UTF-8 first. For example "a
     * b&c" becomes "a+b%26c". A pair whose encoding throws is left out.
     */
    public static String map2JsonURLEncodeString(HashMap<String, Object> params) {
        SortedSet<String> keys = new TreeSet<>(params.keySet());
        String result = "{";
        String key, value;
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            key = iterator.next().toString();
            value = String.valueOf(params.get(key));
            try {
                result += JSONObject.quote(key) + ":" + JSONObject.quote(URLEncoder.encode(value, "UTF-8")) + ",";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        result += "}";
        Log.d("HttpParam json result: " + result);
        return result;
    }

    /**
     * Sorts the keys case-insensitively, so "B" and "a" come out in the order a, B. The array is
     * sized from json.length() before the keys are copied into it.
     */
    public static String ksort(JSONObject json) {
        String[] keys = new String[json.length()];
        Iterator<String> iterator = json.keys();
        int index = 0;
        String value;
        String result = "{";
        while (iterator.hasNext()) {
            keys[index++] = iterator.next();
        }
        Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);
        for (String k : keys) {
            value = String.valueOf(json.opt(k));
            result += JSONObject.quote(k) + ":" + JSONObject.quote(value) + ",";
        }
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        result += "}";
        return result;
    }

    /**
     * Shallow copy: nested JSONObject or JSONArray values go into the map as they are, not
     * converted.
     */
    public static HashMap<String, Object> jsonToMap(JSONObject json){
        HashMap<String, Object> map = new HashMap<>();
        for(Iterator<?> iter = json.keys(); iter.hasNext();){
            String k = (String)iter.next();
            Object v = json.opt(k);
            map.put(k,v);
        }
        Log.i("HttpParam json : " + json);
        Log.i("HttpParam map : " + map);
        return map;
    }
}
