/*
 * Public count beside a public list of subject collect rate entries.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.SubjectCollectRate;

import java.util.List;

public class SubjectCollectRateResponse extends BaseResponse {

    public int count;
    public List<SubjectCollectRate> data;

}
