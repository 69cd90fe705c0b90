package com.zenrirex.web;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sets the client's log tag as the tag of the request it hands on down the chain; the call's own
 * request (Call.request()) keeps its tag, so this tag does not pick out calls.
 */
public class TagInterceptor implements Interceptor {

  private final String tag;

  public TagInterceptor(String tag) {
    this.tag = tag;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    // The rebuilt request goes only to later interceptors and the network, and any tag already on
    // it is replaced.
    return chain.proceed(chain.request().newBuilder().tag(tag).build());
  }
}
