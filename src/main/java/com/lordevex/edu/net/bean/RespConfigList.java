/*
 * ApiResponse holding a list of code and value items, from which getCourseReportFrequency reads
 * the report frequency.
 */
package com.lordevex.edu.net.bean;

import java.util.List;

import com.lordevex.edu.util.NumberParser;

import com.nd.base.api.client.ApiResponse;

import com.nd.base.util.StringUtils;

public class RespConfigList extends ApiResponse {

    public static final int DEFAULT_REPORT_FREQUENCY = 3;

    public int getCourseReportFrequency() {
        // Null or empty data falls back to the default of 3.
        if (data == null || data.size() == 0) {
            return DEFAULT_REPORT_FREQUENCY;
        }

        for (ConfigItem item : data) {
            // The first item whose code equals report_frequency wins; later duplicates are
            // ignored.
            if (StringUtils.isStringEqual(item.code,"report_frequency")) {
                int result = NumberParser.parseInt(item.value);
                // Clamps to at least 1: values "0" or "-5" give 1, while "5" gives 5.
                if(result<=1){
                    result = 1;
                }
                return result;
            }
        }
        return DEFAULT_REPORT_FREQUENCY;
    }

    private List<ConfigItem> data;

    public List<ConfigItem> getData() {
        return data;
    }

    public void setData(List<ConfigItem> data) {
        this.data = data;
    }
    public static class ConfigItem {
        public String app;
        public String code;
        public String id;
        public String name;
        public String value;

    }

}
