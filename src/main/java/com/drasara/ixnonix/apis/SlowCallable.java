/*
 * Receives the outcome of an asynchronous OAuth2 token request and ignores both success and
 * failure.
 */
package com.drasara.ixnonix.apis;

import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.model.OAuthAsyncRequestCallback;

public class SlowCallable implements OAuthAsyncRequestCallback<OAuth2AccessToken> {


    @Override
    public void onCompleted(final OAuth2AccessToken response) {

    }


    @Override
    public void onThrowable(final Throwable t) {

    }


}
