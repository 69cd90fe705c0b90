/*
 * Wraps the platform SSL socket factory so that every socket it makes has TLS 1.0, 1.1 and 1.2
 * enabled. apply builds the wrapped factory from a TLSv1.2 SSLContext with the system's default
 * trust manager and installs both on an OkHttp builder. Each createSocket method routes through
 * enableTls12.
 */
package com.zenrirex.web;

import android.os.Build;

import com.zenrirex.util.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Android 4.1 to 4.4 support TLS 1.2 but leave it off: this factory turns it on for every socket.
 */
public class KitKatTls12SocketFactory extends SSLSocketFactory {

  private final SSLSocketFactory delegate;

  private KitKatTls12SocketFactory(SSLSocketFactory delegate) {
    this.delegate = delegate;
  }

  /**
   * Installs the factory on API 16 to 21 only; later versions enable TLS 1.2 themselves.
   */
  public static void apply(OkHttpClient.Builder builder) {
    // JELLY_BEAN is API 16 and LOLLIPOP_MR1 is 22, so only 16 through 21 pass; on other versions
    // the builder keeps OkHttp's default factory.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      return;
    }
    try {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the system's installed CA certificates; the first
      // trust manager is taken as the X509 one OkHttp needs alongside the factory.
      tmf.init((KeyStore) null);
      X509TrustManager trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
      SSLContext context = SSLContext.getInstance("TLSv1.2");
      context.init(null, new TrustManager[]{trustManager}, null);
      builder.sslSocketFactory(new KitKatTls12SocketFactory(context.getSocketFactory()), trustManager);
    } catch (Exception e) {
      // Any failure is logged and reported, and the builder is left unchanged, so calls still go
      // out with the default factory.
      Logger.logException(e);
    }
  }

  private Socket enableTls12(Socket socket) {
    // Setting this list keeps the older protocols enabled too, so servers without TLS 1.2 can
    // still connect; non-SSL sockets pass through unchanged.
    if (socket instanceof SSLSocket) {
      ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
    }
    return socket;
  }

  @Override
  public String[] getDefaultCipherSuites() {
    // Cipher suites come from the delegate unchanged; only the enabled protocols differ.
    return delegate.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }

  @Override
  public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
    return enableTls12(delegate.createSocket(s, host, port, autoClose));
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException {
    return enableTls12(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
    return enableTls12(delegate.createSocket(host, port, localHost, localPort));
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {
    return enableTls12(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
    return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
  }
}
