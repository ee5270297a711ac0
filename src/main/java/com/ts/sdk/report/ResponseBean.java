/*
 * Plain holder for a server reply's code and msg strings; both are null until set.
 */
package com.ts.sdk.report;

public class ResponseBean {
    private String msg;
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
