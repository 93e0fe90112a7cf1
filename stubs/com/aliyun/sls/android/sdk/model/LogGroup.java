// Stand-in for the Aliyun log service Android SDK 2.x (not served): a group of records, sent as JSON.
package com.aliyun.sls.android.sdk.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LogGroup {
    private final List<Log> logs = new ArrayList<>();

    public void PutLog(Log log) {
        logs.add(log);
    }

    /**
     * Only __logs__ here; the SDK's JSON also carries topic and source.
     */
    public String LogGroupToJsonString() {
        List<Map<String, Object>> contents = new ArrayList<>();
        for (Log log : logs) contents.add(log.GetContent());
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("__logs__", contents);
        return new Gson().toJson(group);
    }
}
