/*
 * Gson model of the authorize reply: a data object wrapping a token string; either level is null
 * when the JSON lacks that key.
 */
package com.lanranex.ecoa10.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class AuthorizeResponse {

    @Expose
    @SerializedName("data")
    private Data data;

    Data getData() {
        return data;
    }

    class Data {

        @Expose
        @SerializedName("token")
        private String token;

        String getToken() {
            return token;
        }
    }
}
