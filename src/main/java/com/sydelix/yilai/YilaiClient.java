/*
 * Builds the Retrofit Api on first request and returns that same instance afterwards; synchronized
 * so two first callers cannot build two.
 */
package com.sydelix.yilai;

import retrofit.RestAdapter;

/**
 * Retrofit 客户端，接口地址为 Constant.API_URL。
 */
public class YilaiClient {
    private static Api api;

    public static synchronized Api getApi() {
        if (api == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(Constant.API_URL)
                    .build();
            api = restAdapter.create(Api.class);
        }
        return api;
    }
}
