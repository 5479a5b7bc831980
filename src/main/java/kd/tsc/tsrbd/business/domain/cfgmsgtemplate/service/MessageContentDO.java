/*
 * Carries the data needed to send one email or SMS message: a business object type, the channel as
 * a MessageChannels value plus type and number strings, the body text, an email title, the
 * receiver's phone and email, two lists of extra strings for the email, a user id, a tracking
 * record and an attachment. It is a plain mutable bean with no validation or defaults, so every
 * field stays null until its setter is called.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.io.Serializable;
import java.util.List;

import kd.bos.message.api.MessageChannels;
import kd.bos.workflow.engine.msg.info.MessageAttachment;
import kd.tsc.tsrbd.common.entity.msgtrack.MsgTrackDTO;

/**
 * 组装发送邮件或者短息的数据
 */
public class MessageContentDO implements Serializable {

    /**
     * Fixed serialization version; changing it makes instances serialized under the old value fail
     * to deserialize.
     */
    private static final long serialVersionUID = -815803901687076355L;

    private String boType;

    /**
     * The channel is kept both as a MessageChannels value and as the separate channelType and
     * channelNumber strings; nothing here keeps them consistent with each other.
     */
    private MessageChannels messageChannel;

    private String channelType;

    private String channelNumber;

    private String messageContent;

    private String emailTitle;

    private String receiverPhone;

    private String receiverEmail;

    /**
     * The setter keeps the caller's list object itself, not a copy, so later changes made by
     * either side are shared.
     */
    private List<String> emailCrList;

    private List<String> emailSrList;

    /**
     * Boxed Long, so it can be null when no user has been set.
     */
    private Long userId;

    private MsgTrackDTO msgTrackDTO;

    private MessageAttachment messageAttachment;

    public MsgTrackDTO getMsgTrackDTO() {
        return msgTrackDTO;
    }

    public void setMsgTrackDTO(MsgTrackDTO msgTrackDTO) {
        this.msgTrackDTO = msgTrackDTO;
    }

    public MessageAttachment getMessageAttachment() {
        return messageAttachment;
    }

    public void setMessageAttachment(MessageAttachment messageAttachment) {
        this.messageAttachment = messageAttachment;
    }

    public MessageChannels getMessageChannel() {
        return messageChannel;
    }

    public void setMessageChannel(MessageChannels messageChannel) {
        this.messageChannel = messageChannel;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getReceiverEmail() {
        return receiverEmail;
    }

    public void setReceiverEmail(String receiverEmail) {
        this.receiverEmail = receiverEmail;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getEmailTitle() {
        return emailTitle;
    }

    public void setEmailTitle(String emailTitle) {
        this.emailTitle = emailTitle;
    }

    public String getBoType() {
        return boType;
    }

    public void setBoType(String boType) {
        this.boType = boType;
    }

    /**
     * Returns the stored list itself, which may be null or the same object another caller still
     * holds.
     */
    public List<String> getEmailCrList() {
        return emailCrList;
    }

    public void setEmailCrList(List<String> emailCrList) {
        this.emailCrList = emailCrList;
    }

    public List<String> getEmailSrList() {
        return emailSrList;
    }

    public void setEmailSrList(List<String> emailSrList) {
        this.emailSrList = emailSrList;
    }

    @Override
    public String toString() {
        // boType, messageContent, emailTitle, receiverPhone and receiverEmail are wrapped in
        // single quotes, but channelNumber and channelType are not; a null field prints as null,
        // and lists and objects print through their own toString, so the output includes the full
        // body and receiver contacts.
        return "MessageContentDO{" + "boType='" + boType + '\'' + ", channelNumber=" + channelNumber + ", channelType="
            + channelType + ", messageChannel=" + messageChannel + ", messageContent='" + messageContent + '\''
            + ", emailTitle='" + emailTitle + '\'' + ", receiverPhone='" + receiverPhone + '\'' + ", receiverEmail='"
            + receiverEmail + '\'' + ", emailCrList=" + emailCrList + ", emailSrList=" + emailSrList + ", userId="
            + userId + ", msgTrackDTO=" + msgTrackDTO + ", messageAttachment=" + messageAttachment + '}';
    }
}
