/*
 * Retrofit interface for a GET of the transaction list, taking the Authorization header value and
 * query parameters from a map the caller builds.
 */
package com.lanranex.ecoa10.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;

interface TransactionApi {
    @Headers("Accept: application/vnd.api.v1+json")
    @GET("transactions/list")
    Call<TransactionListResponse> listTransactions(@Header("Authorization") String authorization,
                                                   @QueryMap Map<String, String> queryMap);
}
