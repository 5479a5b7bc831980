/*
 * Carries one message-tracking record as a serializable bean: the push scene and notice method,
 * the recipient's type, name, email and phone, the email title and content, the send status with
 * any failure reason, the sender, and links to a message, an operation record and a business
 * object. Ids and type codes are boxed Long, so any unset one reads null; status and reason are
 * free text.
 */
package kd.tsc.tsrbd.common.entity.msgtrack;

import java.io.Serializable;

/**
 * 消息跟踪信息
 */
public class MsgTrackDTO implements Serializable {

    /**
     * A serialized record is read back only when this value matches; a stream carrying another
     * value fails with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private Long pushScene;
    private Long recType;
    private String recName;
    private String recEmail;
    private String recPhone;
    private Long notMethod;
    private String emailTitle;
    private String sendStatus;
    /**
     * Stored apart from sendStatus; nothing here requires a reason for any status or clears it on
     * success.
     */
    private String failReason;
    private Long sender;
    private String msgContent;
    /**
     * The upper-case ID carries into the accessor names getMsgID and getOpRecordID, which bean
     * tools use as property names.
     */
    private Long msgID;
    private Long opRecordID;
    /**
     * bizEntity is a String and bizObj a Long; nothing here checks that the two are set together.
     */
    private String bizEntity;
    private Long bizObj;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getPushScene() {
        return pushScene;
    }

    public void setPushScene(Long pushScene) {
        this.pushScene = pushScene;
    }

    public Long getRecType() {
        return recType;
    }

    public void setRecType(Long recType) {
        this.recType = recType;
    }

    public String getRecName() {
        return recName;
    }

    public void setRecName(String recName) {
        this.recName = recName;
    }

    public String getRecEmail() {
        return recEmail;
    }

    public void setRecEmail(String recEmail) {
        this.recEmail = recEmail;
    }

    public String getRecPhone() {
        return recPhone;
    }

    public void setRecPhone(String recPhone) {
        this.recPhone = recPhone;
    }

    public Long getNotMethod() {
        return notMethod;
    }

    public void setNotMethod(Long notMethod) {
        this.notMethod = notMethod;
    }

    public String getEmailTitle() {
        return emailTitle;
    }

    public void setEmailTitle(String emailTitle) {
        this.emailTitle = emailTitle;
    }

    public String getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(String sendStatus) {
        this.sendStatus = sendStatus;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public Long getSender() {
        return sender;
    }

    public void setSender(Long sender) {
        this.sender = sender;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public Long getMsgID() {
        return msgID;
    }

    public void setMsgID(Long msgID) {
        this.msgID = msgID;
    }

    public Long getOpRecordID() {
        return opRecordID;
    }

    public void setOpRecordID(Long opRecordID) {
        this.opRecordID = opRecordID;
    }

    public String getBizEntity() {
        return bizEntity;
    }

    public void setBizEntity(String bizEntity) {
        this.bizEntity = bizEntity;
    }

    public Long getBizObj() {
        return bizObj;
    }

    public void setBizObj(Long bizObj) {
        this.bizObj = bizObj;
    }
}
