/*
 * Gson fills res from the JSON key res; if that key is absent, res stays 0.
 */
package com.zaltadex.unity.pay;

/**
 * The pay server's answer to a pay query, parsed by Gson: res 1 means the order is paid.
 */
public class CheckIsPayBean {
    private int res;

    public int getRes() {
        return res;
    }
}
