package com.zenrirex.web;

import android.content.Context;

import com.zenrirex.util.CallbackTask;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One JSON call, sent by the one client of all calls (built with HttpClientBuilder at the first
 * call), run on a CallbackTask, its response of type T delivered to the callback on the main
 * thread.
 */
public class WebRequest<T extends WebCalls.Response> {

  public interface Callback<T> extends CallbackTask.ResultCallback<T> {
  }

  private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

  private static OkHttpClient client;

  private final Request request;
  private final Class<T> responseType;

  /**
   * A GET when body is null, else a call of the given method with the JSON body.
   */
  public WebRequest(Context context, String method, String url, JSONObject body, Class<T> responseType) {
    // Built once under the class lock so first calls on two threads share one client. The
    // application context keeps it from holding an activity.
    synchronized (WebRequest.class) {
      if (client == null) client = new HttpClientBuilder("WebRequest").build(context.getApplicationContext());
    }
    this.request = new Request.Builder().url(url)
        .method(method, body == null ? null : RequestBody.create(JSON, body.toString())).build();
    this.responseType = responseType;
  }

  public void send(Callback<T> callback) {
    new CallbackTask<Void, Void, T>() {
      @Override
      protected T doInBackground(Void... params) {
        return call();
      }
    }.setCallback(callback).executeOnPool();
  }

  T call() {
    T response;
    try {
      // responseType needs a public no-argument constructor; without one, every call throws
      // IllegalStateException.
      response = responseType.newInstance();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    // try-with-resources closes the response so its connection goes back to the pool.
    try (okhttp3.Response httpResponse = client.newCall(request).execute()) {
      response.set(httpResponse.code(), httpResponse.body().string(), null);
    } catch (Exception e) {
      // Any exception, including a missing body, becomes the response's error; no status code is
      // kept.
      response.set(0, null, e);
    }
    return response;
  }
}
