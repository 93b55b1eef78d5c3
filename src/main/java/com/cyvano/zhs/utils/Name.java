/*
 * Key names for values the app stores, such as the token that HttpUtil reads.
 */
package com.cyvano.zhs.utils;

public class Name {
    public static final String TOKEN = "user-token_reLogIn";
    public static final String ISFIRST = "isfirst";
    public static final String CUSTOMER = "customer";
}
