/*
 * Serializable record of one chat message. It holds the sender and receiver ids, an int message
 * kind, the text content, an optional file address and name, and a JSON extension string. A TYPE
 * tag tells whether the message was fetched from the server or exchanged live. All fields are
 * plain and are set and read through getter and setter pairs with no validation or parsing.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 一条聊天记录：从服务器取回的历史记录，或本次会话里收发的即时消息。
 */
public class ChatLog implements Serializable {

    /** 消息来源 **/
    public enum TYPE {
        /** 本次会话里收发的即时消息 **/
        IMSTANT,
        /** 从服务器取回的历史记录 **/
        LOG
    }

    /** 发送人ID **/
    private String sender_Id;

    /** 接收人ID **/
    private String receiver_Id;

    /** 消息类型（1，文本；2，语音；4，图片；8，富文本） **/
    private int msg_Type;

    /** 消息内容 **/
    private String msg_Content;

    /** 文件地址（语音、图片） **/
    private String msg_File_Url;

    /** 文件名 **/
    private String msg_File_Name;

    /** 扩展信息（富文本的 JSON：url、title、desc、filled） **/
    private String ext_Opts;

    /** 消息来源 **/
    private TYPE message_type;

    public String getSender_Id() {
        return sender_Id;
    }

    public void setSender_Id(String sender_Id) {
        this.sender_Id = sender_Id;
    }

    public String getReceiver_Id() {
        return receiver_Id;
    }

    public void setReceiver_Id(String receiver_Id) {
        this.receiver_Id = receiver_Id;
    }

    /**
     * msg_Type is an int whose listed codes are 1, 2, 4 and 8. Nothing here restricts it to those
     * codes, and an unset record reads 0.
     */
    public int getMsg_Type() {
        return msg_Type;
    }

    public void setMsg_Type(int msg_Type) {
        this.msg_Type = msg_Type;
    }

    public String getMsg_Content() {
        return msg_Content;
    }

    public void setMsg_Content(String msg_Content) {
        this.msg_Content = msg_Content;
    }

    public String getMsg_File_Url() {
        return msg_File_Url;
    }

    public void setMsg_File_Url(String msg_File_Url) {
        this.msg_File_Url = msg_File_Url;
    }

    public String getMsg_File_Name() {
        return msg_File_Name;
    }

    public void setMsg_File_Name(String msg_File_Name) {
        this.msg_File_Name = msg_File_Name;
    }

    /**
     * Returns the raw JSON text; it is not parsed here.
     */
    public String getExt_Opts() {
        return ext_Opts;
    }

    public void setExt_Opts(String ext_Opts) {
        this.ext_Opts = ext_Opts;
    }

    public TYPE getMessage_type() {
        return message_type;
    }

    public void setMessage_type(TYPE message_type) {
        this.message_type = message_type;
    }
}
