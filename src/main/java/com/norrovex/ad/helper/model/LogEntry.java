/*
 * Plain record of one request's url, time, event, outcome, code and message.
 */
package com.norrovex.ad.helper.model;

//? 调试日志条目: 一次请求
public class LogEntry {
    public String url;
    public String time;
    public String event;
    public boolean success;
    public String response;
    public int code;
    public String msg;
}
