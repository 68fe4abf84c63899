/*
 * Holds one message entry parsed from a server JSON object by parseJson: its ids, format, type,
 * status, times and content. checkStatus is not read from the JSON; parsing resets it to false and
 * setCheckStatus changes it afterwards.
 */
package com.dormera.yt.complib.bean;

import java.io.Serializable;

import com.dormera.yt.base.net.JsonObjectWrapper;

public class MessageBean implements Serializable{
    private int todoId;
    private int format;
    private int compId;
    private String type;
    private String status;
    private String createTime;
    private String dealTime;
    private String content;
    /**
     * Local state only, not part of the JSON.
     */
    private boolean checkStatus;

    @Override
    public String toString() {
        return "MessageBean{" +
                "todo_id=" + todoId +
                ", format=" + format +
                ", comp_id=" + compId +
                ", status='" + status + '\'' +
                ", create_time='" + createTime + '\'' +
                ", deal_timme='" + dealTime + '\'' +
                ", content='" + content + '\'' +
                ", type='" + type + '\'' +
                ", checkstatus=" + checkStatus +
                '}';
    }

    public void setCheckStatus(boolean checkStatus){
        this.checkStatus = checkStatus;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStatus() {
        return status;
    }

    public boolean isCheckStatus() {
        return checkStatus;
    }

    public int getTodoId() {
        return todoId;
    }

    public int getFormat() {
        return format;
    }

    public int getCompId() {
        return compId;
    }

    public String getType() {
        return type;
    }

    public String getDealTime() {
        return dealTime;
    }

    /**
     * A null wrapper leaves all fields, checkStatus included, as they were.
     */
    public void parseJson(JsonObjectWrapper wrapper){
        if(wrapper!=null){
            todoId = wrapper.getInt("todo_id");
            format = wrapper.getInt("format");
            compId = wrapper.getInt("comp_id");
            type = wrapper.getString("type");
            status = wrapper.getString("status");
            createTime = wrapper.getString("create_time");
            // The key is spelled "deal_timme", matching the label in toString.
            dealTime = wrapper.getString("deal_timme");
            content = wrapper.getString("content");
            // Parsing again clears any value set earlier through setCheckStatus.
            checkStatus = false;
        }
    }
}
