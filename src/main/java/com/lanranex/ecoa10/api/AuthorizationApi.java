/*
 * Retrofit interface that posts an authorize request as the JSON body and returns a call for the
 * parsed reply.
 */
package com.lanranex.ecoa10.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

interface AuthorizationApi {
    @Headers("Accept: application/vnd.api.v1+json")
    @POST("token/devices/authorize")
    Call<AuthorizeResponse> authorize(@Body AuthorizeRequest body);
}
