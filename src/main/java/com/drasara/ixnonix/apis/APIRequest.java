/*
 * Bundles the verb, auth base URL, full API URL and JSON body, so that a request can be sent once
 * and resent unchanged.
 */
package com.drasara.ixnonix.apis;

import com.github.scribejava.core.model.Verb;

class APIRequest {

    public Verb Method;
    public String ApiUrl;
    public String AuthUrl;
    public String Payload;

    public APIRequest(Verb method, String authUrl, String apiUrl, String payload) {
        this.Method = method;
        this.AuthUrl = authUrl;
        this.ApiUrl = apiUrl;
        this.Payload = payload;
    }
}
