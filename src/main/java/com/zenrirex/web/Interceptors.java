/*
 * Holds OkHttp interceptors; this one writes a debug line under the tag HTTP before each request
 * and after its response.
 */
package com.zenrirex.web;

import com.zenrirex.util.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class Interceptors {

  /**
   * Logs each request and its response line with the time it took.
   */
  public static class VerboseLogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
      Request request = chain.request();
      long start = System.nanoTime();
      Logger.d("HTTP", "--> " + request.method() + " " + request.url() + " " + request.headers());
      Response response = chain.proceed(request);
      // Nanoseconds are cut down to whole milliseconds, so 2,999,999 ns logs as 2 ms; a call that
      // throws logs no response line.
      Logger.d("HTTP", "<-- " + response.code() + " " + request.url() + " (" + (System.nanoTime() - start) / 1000000 + " ms)");
      return response;
    }
  }
}
