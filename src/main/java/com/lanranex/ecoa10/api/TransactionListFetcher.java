/*
 * Runs the transaction-list call on the calling thread, passing the authorization value from
 * TransactionHistory and the request's query map, and throws on any non-2xx status.
 */
package com.lanranex.ecoa10.api;

import retrofit2.Response;

class TransactionListFetcher {
    static TransactionListResponse fetch(TransactionListRequest request) throws Exception {

        // execute() blocks until the reply arrives or fails, so callers must not run this on a
        // thread that cannot block.
        Response<TransactionListResponse> response = TransactionHistory.createService(TransactionApi.class)
                .listTransactions(TransactionHistory.getAuthorization(), request.toQueryMap())
                .execute();

        if (response.isSuccessful()) {
            return response.body();
        } else {
            throw new Exception("Error getting transactions list. " + response.message());
        }
    }
}
