/*
 * Runs a place-name search over HTTP in a background task and reports the parsed places to a
 * SearchCallback. The background step tries each search term in turn, turns the JSON "geonames"
 * array into Location2 objects, and stops at the first term that yields a place. onPostExecute
 * passes the list to deliverResults, which calls onResults for a non-empty list and onNoResults
 * for anything else. Every search reads the shared static baseUrl when it builds its URL.
 */
package com.zenrirex.siddurlib.geonames;

import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zenrirex.location.Location2;
import com.zenrirex.util.CallbackTask;

public class GeonamesSearch {
  public static String logTag = "WebServiceOld";
  /**
   * Where the place search is served; this machine by default.
   */
  public static String baseUrl = "http://127.0.0.1:8099/";

  /**
   * Returns the started task so the caller keeps a handle to it. An empty searchTerms array makes
   * the background step return null, which ends in onNoResults.
   */
  public static AsyncTask<Void, Void, List<Location2>> searchGeonames(final String[] searchTerms, final String countryBias, final String language, SearchCallback<List<Location2>> callback) {
    CallbackTask<Void, Void, List<Location2>> searchTask = new CallbackTask<Void, Void, List<Location2>>() {
      @Override
      protected List<Location2> doInBackground(Void... params) {
        // Any failure ends the whole loop and returns null, so later terms are not tried. Failures
        // include a network error, a body that is not JSON, or a missing "geonames" key.
        try {
          for (String searchTerm : searchTerms) {
            String searchUrl = baseUrl + "search?q=" + URLEncoder.encode(searchTerm, "UTF-8") + "&countryBias=" + countryBias + "&maxRows=20&style=FULL&lang=" + language + "&username=GEONAMES_USERNAME&type=json";
            final Request request = new Request.Builder().url(searchUrl).build();
            final OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(request).execute();
            JSONObject responseJson = new JSONObject(response.body().string());
            JSONArray jsonArray = responseJson.getJSONArray("geonames");

            List<Location2> locations = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
              JSONObject geoJson = jsonArray.getJSONObject(i);

              // Entries whose countryCode is "PS" and whose toponymName is "East Jerusalem" are
              // left out. Both fields must be present, because getString throws when a key is
              // absent, and that aborts the search.
              if (geoJson.getString("countryCode").equals("PS") && geoJson.getString("toponymName").equals("East Jerusalem")) {
                // Skip this entry.
              } else {
                Location2 location = new Location2();
                location.fromJson(geoJson);
                locations.add(location);
              }
            }
            // A term whose results are all filtered out counts as no match, so the next term is
            // tried.
            if (locations.size() > 0) {
              return locations;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return null;
      }

      @Override
      protected void onPostExecute(List<Location2> locations) {
        deliverResults(locations);
      }

      protected void deliverResults(List<Location2> locations) {
        if (locations != null && locations.size() > 0) {
          callback.onResults(locations);
        } else {
          callback.onNoResults();
        }
      }
    };
    return searchTask.executeOnPool((Void) null);
  }

  public interface SearchCallback<T> {
    void onResults(T results);

    void onNoResults();
  }
}
