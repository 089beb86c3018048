/*
 * One User record exposed through a getter only, with no setter.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.User;

/**
 * 获取用户信息
 */

public class UserResponse extends BaseResponse {

    private User data;


    public User getData() {
        return data;
    }

}
