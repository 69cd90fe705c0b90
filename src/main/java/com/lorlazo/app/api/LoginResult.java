package com.lorlazo.app.api;

import com.zenrirex.web.WebCalls;

import org.json.JSONObject;

/**
 * Results of the congregation backend's calls.
 */
public class LoginResult
{
    /**
     * The backend's JSON object: the congregation's data, or a login's status and account.
     */
    public static class LoginData extends WebCalls.Response
    {
        @Override
        public JSONObject getData()
        {
            // The backend must answer with a JSON object; an array or a bare value throws
            // ClassCastException here.
            return (JSONObject)super.getData();
        }
    }
}
