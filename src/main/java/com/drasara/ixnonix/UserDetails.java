/*
 * Mutable holder for one user's account data, server addresses and status, written and read
 * through paired getters and setters.
 */
package com.drasara.ixnonix;

public class UserDetails {
    /**
     * name and group_id start as empty strings, while email, user_ID and the other strings start
     * null until set.
     */
    private String name = "";
    private String email;
    private String user_ID;
    private String group_id = "";
    private String error_message;

    private String authUrl;
    private String apiUrl;

    /**
     * baseline and status default to 0.0 and false until set.
     */
    private float baseline;
    private String pswd;
    private String reset_baseline;
    private boolean status;
    /**
     * isDemoUser and companyName are public, so they can also be written directly, without going
     * through setCompanyName's null handling.
     */
    public boolean isDemoUser = false;
    public String companyName = "";

    public void setCompanyName(String companyName) {
        // A null company name is stored as an empty string, so getCompanyName returns null only if
        // the public field is written directly.
        if (companyName != null) {
            this.companyName = companyName;
        } else {
            this.companyName = "";
        }
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getReset_baseline() {
        return reset_baseline;
    }

    public void setReset_baseline(String reset_baseline) {
        this.reset_baseline = reset_baseline;
    }

    public String getPswd() {
        return pswd;
    }

    public void setPswd(String pswd) {
        this.pswd = pswd;
    }

    public float getBaseline() {
        return baseline;
    }

    public void setBaseline(float baseline) {
        this.baseline = baseline;
    }

    public String getGroup_id() {
        return group_id;
    }

    /**
     * The parameter is named group_code but it sets group_id, and unlike setCompanyName it stores
     * null as given.
     */
    public void setGroup_id(String group_code) {
        this.group_id = group_code;
    }

    public String getError_message() {
        return error_message;
    }

    public void setError_message(String msg) {
        this.error_message = msg;
    }

    public String getUser_ID() {
        return user_ID;
    }

    public void setUser_ID(String userID) {
        this.user_ID = userID;
    }

    public String getName() {
        return name;
    }

    /**
     * A null argument is stored as given, so name can become null despite its empty default.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
