/*
 * Error code and message shared by every response class here, exposed read-only; an unset code
 * reads as 0.
 */
package com.minobex.landabex.mode.response;

public class BaseResponse {
    private int err;
    private String errMsg;

    public int getErr() {
        return err;
    }

    public String getErrMsg() {
        return errMsg;
    }


}
