/*
 * Receives the response body string that HttpUtil's request helpers deliver.
 */
package com.cyvano.zhs.utils;

public interface GetData {
    void getString(String json);

}
