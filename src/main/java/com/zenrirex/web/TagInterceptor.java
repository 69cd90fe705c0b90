package com.zenrirex.web;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Tags every request with the client's log tag, so its calls can be told apart (and cancelled) by
 * tag.
 */
public class TagInterceptor implements Interceptor {

    private final String tag;

    public TagInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().tag(tag).build());
    }
}
