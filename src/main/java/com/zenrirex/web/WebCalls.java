package com.zenrirex.web;

import android.content.Context;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The outcome types of the JSON web calls that WebRequest sends.
 */
public class WebCalls {

  /**
   * Something that went wrong, with a message for the user.
   */
  public interface Failure {
    String getMessage(Context context);
  }

  /**
   * One call's result: the JSON body (an object or an array), or an error when the call failed,
   * the server answered 4xx/5xx (its "error" field is the message) or the body was not JSON.
   */
  public static class Response implements Failure {

    private Object data;
    private String error;

    void set(int code, String body, Exception failure) {
      // A transport failure wins: no body is parsed and data stays null.
      if (failure != null) {
        error = failure.getMessage();
        return;
      }
      try {
        // A null, empty or unparsable body leaves data null.
        data = new JSONTokener(body).nextValue();
      } catch (Exception e) {
        data = null;
      }
      if (code >= 400) {
        // When there is no "error" string, the null fallback leads to a plain message such as
        // "HTTP 404".
        error = data instanceof JSONObject ? ((JSONObject) data).optString("error", null) : null;
        if (error == null) {
          error = "HTTP " + code;
        }
      } else if (!(data instanceof JSONObject) && !(data instanceof org.json.JSONArray)) {
        error = "Invalid response";
        data = null;
      }
    }

    public boolean hasError() {
      return error != null;
    }

    public Object getData() {
      return data;
    }

    @Override
    public String getMessage(Context context) {
      // Ignores the context; null when the call succeeded.
      return error;
    }
  }
}
