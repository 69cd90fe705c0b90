/*
 * Assembles an OkHttpClient with a disk response cache, fixed extra headers, optional basic auth,
 * logging and timeouts. The chained setters record choices in fields or on the wrapped
 * OkHttpClient.Builder. build(Context) then adds the cache, the interceptors in a fixed order
 * (headers, HTTP logging, verbose logging, tag) and the timeouts before it builds. Each call to
 * build adds to that same wrapped builder.
 */
package com.zenrirex.web;

import android.content.Context;
import android.os.Build;

import com.zenrirex.app.AppInfo;
import com.zenrirex.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientBuilder {
  private boolean enableTls12 = true;

  private OkHttpClient.Builder clientBuilder;
  private HashMap<String, String> headers;
  private boolean cacheEnabled;
  private HttpLoggingInterceptor.Level logLevel;
  private String userAgent;
  private final String logTag;
  /**
   * Timeouts in seconds; null means the defaults in build, which are 10 for connect and write and
   * 30 for read.
   */
  private Integer connectTimeout;
  private Integer writeTimeout;
  private Integer readTimeout;

  public HttpClientBuilder(String logTag) {
    this.logTag = logTag;
    this.headers = new HashMap<>();
    this.cacheEnabled = true;
    this.logLevel = HttpLoggingInterceptor.Level.NONE;
    this.clientBuilder = new OkHttpClient.Builder();
  }

  /**
   * Installs an Authenticator, so OkHttp sends the credential only after the server answers with
   * an authentication challenge, not on the first request.
   */
  public HttpClientBuilder withBasicAuth(String user, String pass) {
    String basicAuthCredential = Credentials.basic(user, pass);
    clientBuilder.authenticator(new BasicAuthenticator(basicAuthCredential));
    return this;
  }

  /**
   * A later value for the same key replaces the earlier one, because headers is a map. The same
   * map object is handed to HeaderInterceptor, so headers added after build still reach later
   * requests.
   */
  public HttpClientBuilder addHeader(String key, String value) {
    headers.put(key, value);
    return this;
  }

  public HttpClientBuilder addIntHeader(String key, int value) {
    headers.put(key, Integer.toString(value));
    return this;
  }

  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }

  /**
   * The cache lives in a "responses" folder under the app cache dir. If creating it throws, the
   * error is logged and the client is built without a cache.
   */
  public OkHttpClient build(Context context) {
    if (cacheEnabled) {
      final File cacheDir = new File(context.getCacheDir(), "responses");
      // 10 MiB cache.
      Cache cache = null;
      try {
        cache = new Cache(cacheDir, 10 * 1024 * 1024);
      } catch (Exception e) {
        Logger.error(logTag, "Could not create http cache", e);
      }
      if (cache != null) clientBuilder.cache(cache);
    }

    // The user agent falls back to AppInfo.userAgent only when none was set before build.
    if (this.userAgent == null) this.userAgent = AppInfo.userAgent;

    clientBuilder.interceptors().add(new HeaderInterceptor(userAgent, headers));

    if (logLevel != HttpLoggingInterceptor.Level.NONE) {
      final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
      loggingInterceptor.setLevel(logLevel);
      clientBuilder.interceptors().add(loggingInterceptor);
    }
    if (Logger.getLogLevel() >= 3) {
      clientBuilder.interceptors().add(new Interceptors.VerboseLogInterceptor());
    }
    clientBuilder.interceptors().add(new TagInterceptor(logTag));

    clientBuilder.connectTimeout(connectTimeout == null ? 10 : connectTimeout, TimeUnit.SECONDS);
    clientBuilder.writeTimeout(writeTimeout == null ? 10 : writeTimeout, TimeUnit.SECONDS);
    clientBuilder.readTimeout(readTimeout == null ? 30 : readTimeout, TimeUnit.SECONDS);

    // The TLS 1.2 socket factory is applied only below API level KITKAT_WATCH, and only while
    // enableTls12 is true.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
      if(enableTls12) KitKatTls12SocketFactory.apply(clientBuilder);
    }

    return clientBuilder.build();
  }

  private static class HeaderInterceptor implements okhttp3.Interceptor {
    private final String userAgent;
    private final HashMap<String, String> headers;

    public HeaderInterceptor(String userAgent, HashMap<String, String> headers) {
      this.userAgent = userAgent;
      this.headers = headers;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
      final Request request = chain.request();
      // Any User-Agent already on the request is replaced. The extra headers go on with addHeader,
      // which appends, so a key already on the request ends up with two values.
      Request.Builder reqBuilder = request.newBuilder()
          .removeHeader("User-Agent")
          .addHeader("User-Agent", this.userAgent);
      for (String key : headers.keySet()) {
        reqBuilder.addHeader(key, headers.get(key));
      }
      return chain.proceed(reqBuilder.build());
    }
  }

  private static class BasicAuthenticator implements Authenticator {
    private final String credentials;

    public BasicAuthenticator(String credentials) {
      this.credentials = credentials;
    }

    @Override
    public Request authenticate(Route route, Response response) {
      // countPriorResponses counts the current response plus each prior one. A first challenge
      // gives 1, and a retry that fails again gives 2. At 3, returning null makes OkHttp stop
      // retrying and hand back the last response.
      if (countPriorResponses(response) >= 3) {
        return null; // If we've failed 3 times, give up.
      }
      return response.request().newBuilder()
          .header("Authorization", credentials)
          .build();
    }

    private int countPriorResponses(Response response) {
      int result = 1;
      while ((response = response.priorResponse()) != null) {
        result++;
      }
      return result;
    }
  }
}
