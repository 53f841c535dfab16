/*
 * Holds one public shared string constant, KEY, readable from any class.
 */
package com.evritec.mall.http;

public class Key {
    public static final String KEY = "YOUR_API_KEY";
}
