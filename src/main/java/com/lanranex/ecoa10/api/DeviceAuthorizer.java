/*
 * Sends an authorize request synchronously through a service from TransactionHistory, returning
 * the parsed body on a 2xx status and throwing otherwise.
 */
package com.lanranex.ecoa10.api;

import retrofit2.Response;

class DeviceAuthorizer {
    static AuthorizeResponse authorize(AuthorizeRequest request) throws Exception {
        Response<AuthorizeResponse> response = TransactionHistory.createService(AuthorizationApi.class)
                .authorize(request)
                .execute();

        if (response.isSuccessful()) {
            // The parsed body can still be null on a successful status, so callers check it.
            return response.body();
        } else {
            throw new Exception("Error authorizing device. " + response.message());
        }
    }
}
