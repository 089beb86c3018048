/*
 * Receives third-party login results: authorization completion, success with account details, or
 * failure.
 */
package com.minobex.landabex.login;

public interface ThirdLoginCallBack {
    void onAuthComplete(boolean isThirdFirst);
    void onSuccess(int regType, String username, String password, int isFirst, String option);
    void onFailed(String error);

}
