/*
 * Holds an OAuth token's fields behind getters and setters, except refreshToken, which is a public
 * field with no accessors.
 */
package com.drasara.ixnonix;

/**
 * The OAuth token that UserAuthPreference stores.
 */
public class OauthTokenDetails {

    private String accessToken;
    private long expireValue;
    private String tokenType;
    private String scope;
    public String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getExpireValue() {
        return expireValue;
    }

    /**
     * An int argument binds to this long overload, because widening is preferred to boxing. Only
     * an Integer value reaches the null-checking overload below.
     */
    public void setExpireValue(long expireValue) {
        this.expireValue = expireValue;
    }

    /**
     * The token endpoint may leave out expires_in; null is stored as 0.
     */
    public void setExpireValue(Integer expireValue) {
        this.expireValue = expireValue != null ? expireValue : 0;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
