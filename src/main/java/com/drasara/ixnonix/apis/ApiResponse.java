/*
 * Carries a status code, message and body back to callers of IxnonixApi.
 */
package com.drasara.ixnonix.apis;

public class ApiResponse {
    public int Code;
    public String Message;
    public String Body;

    public ApiResponse(int code, String message, String body) {
        this.Code = code;
        this.Message = message;
        this.Body = body;
    }
}
