/*
 * Maps a stored push message to the message table through xUtils annotations: each field is one
 * column and id is the key. Column names in the annotations, not field names, form the table
 * schema, so renaming a field is harmless. Changing a name value in an annotation stops rows
 * written under the old column from being read back.
 */
package com.jalvavel.llniu.beans;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 本地保存的推送消息（数据库表 message）
 */
@Table(name = "message")
public class MessageInfo {

    /**
     * id has a getter but no setter, so a new object holds 0 until the database layer fills it.
     */
    @Column(name = "id", isId = true)
    private int id;

    /**
     * The read state is a string, not a boolean, so writers and readers must use the same text
     * values.
     */
    @Column(name = "msgIsRead")
    private String isRead;

    @Column(name = "msgContent")
    private String msgContent;

    /**
     * Stored as text, so sorting by this column orders characters, not numbers, unless every value
     * has the same format.
     */
    @Column(name = "msgTime")
    private String msgTime;

    @Column(name = "msgTitle")
    private String msgTitle;

    @Column(name = "msgType")
    private String msgType;

    /**
     * msgOpt and uId have setters but no getters, so outside code can write them but only the
     * database layer reads them back.
     */
    @Column(name = "msgOpt")
    private String msgOpt;

    /**
     * Field uId maps to column msgUId, while userId below maps to its own column userId; the two
     * are separate values.
     */
    @Column(name = "msgUId")
    private String uId;

    @Column(name = "teacherId")
    private String teacherId;

    @Column(name = "askId")
    private String askId;

    @Column(name = "courseName")
    private String courseName;

    @Column(name = "recordId")
    private String recordId;

    @Column(name = "userId")
    private String userId;

    @Column(name = "newsId")
    private String newsId;

    @Column(name = "newsUrl")
    private String newsUrl;

    public int getId() {
        return id;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setMsgOpt(String msgOpt) {
        this.msgOpt = msgOpt;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getAskId() {
        return askId;
    }

    public void setAskId(String askId) {
        this.askId = askId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }
}
