package com.drasara.ixnonix.apis;

import com.github.scribejava.core.extractors.OAuth2AccessTokenJsonExtractor;
import com.github.scribejava.core.model.OAuth2AccessToken;

/**
 * Access token extractor that falls back to a token carrying the raw response
 * when the response cannot be parsed as a standard token.
 */
public class MyOAuth2AccessTokenJsonExtractor extends OAuth2AccessTokenJsonExtractor {


    /**
     * The holder class is loaded only on the first call to instance(), so the single extractor is
     * created lazily, and JVM class initialisation makes that thread-safe without locking.
     */
    private static class InstanceHolder {

        private static final MyOAuth2AccessTokenJsonExtractor INSTANCE = new MyOAuth2AccessTokenJsonExtractor();

    }


    public static MyOAuth2AccessTokenJsonExtractor instance()
    {
        return InstanceHolder.INSTANCE;
    }


    @Override
    public OAuth2AccessToken extract(final String response) {
        OAuth2AccessToken token = null;
        // Any parse failure from the standard extractor is swallowed so that the fallback below
        // applies instead of an exception.
        try {
            token = super.extract(response);
        }catch (Exception e){

        }

        // Never returns null: an unparseable response becomes a token with expiry -1 that carries
        // the whole response string.
        if (token == null){
            token = new OAuth2AccessToken("" ,response, new Integer(-1),"", "", "");
        }

        return token;
    }


}
