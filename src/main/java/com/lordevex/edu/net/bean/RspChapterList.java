/*
 * Response wrapper whose data is a list of ChapterItem entries.
 */
package com.lordevex.edu.net.bean;

import com.nd.base.api.client.ApiResponse;

import java.util.List;

public class RspChapterList extends ApiResponse {
    public List<ChapterItem> data;
}
