/*
 * Holds the data of one message log entry for two channels, an in-app message and an email. Each
 * channel has its own id, result, sender, status, repeat count and send time, while the creation
 * time and push scene are shared. The isMessage and isEmail flags record which of the two channels
 * apply. The class only stores these values; callers fill and read them through plain accessors.
 */
package kd.tsc.tsrbd.business.domain.msgtrack.service;

/**
 * @Description: 消息日志实体类
 */
public class MsgTrackEntity {
    /**
     * 创建时间
     */
    private String createtime;
    /**
     * 推送场景
     */
    private String  pushscene;
    /**
     * 是否是消息
     */
    private boolean isMessage;
    /**
     * 是否是邮件
     */
    private boolean isEmail;
    /**
     * 消息id
     */
    private Long msgId;
    /***
     * 消息发送结果
     */
    private String msgResult;
    /**
     * 消息发送者
     */
    private String msgSender;
    /**
     * 消息发送状态
     */
    private String msgStatus;
    /**
     * 消息发送次数
     */
    private int msgrepeat;
    /**
     * 消息发送时间
     */
    private String msgsendtime;
    /**
     * 邮件id
     */
    private Long emailId;
    /**
     * 邮件发送结果
     */
    private String emailResult;
    /**
     * 邮件标题
     */
    private String emailTitle;
    /**
     * 邮件发送者
     */
    private String emailSender;
    /**
     * 邮件发送状态
     */
    private String emailStatus;
    /**
     * 邮件发送次数
     */
    private int emailrepeat;
    /**
     * 邮件发送时间
     */
    private String emailsendtime;



    /**
     * This returns the flag that marks the message-channel fields as in use; it is false until
     * setMessage(true) is called.
     */
    public boolean isMessage() {
        return isMessage;
    }

    /**
     * This returns the flag that marks the email-channel fields as in use; like isMessage, it
     * defaults to false.
     */
    public boolean isEmail() {
        return isEmail;
    }




    /**
     * Creation time is kept as a String, so any date formatting or parsing happens outside this
     * class.
     */
    public String getCreatetime() {
        return createtime;
    }

    /**
     * The push scene is held as a String rather than a reference object.
     */
    public String getPushscene() {
        return pushscene;
    }



    public String getMsgResult() {
        return msgResult;
    }

    public String getMsgSender() {
        return msgSender;
    }

    public String getEmailResult() {
        return emailResult;
    }

    public String getEmailTitle() {
        return emailTitle;
    }

    public String getEmailSender() {
        return emailSender;
    }



    public String getMsgStatus() {
        return msgStatus;
    }

    public String getEmailStatus() {
        return emailStatus;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setPushscene(String pushscene) {
        this.pushscene = pushscene;
    }


    /**
     * The setter name drops the "is" prefix, but it writes the isMessage field.
     */
    public void setMessage(boolean message) {
        isMessage = message;
    }

    /**
     * The setter name drops the "is" prefix, but it writes the isEmail field.
     */
    public void setEmail(boolean email) {
        isEmail = email;
    }



    public void setMsgResult(String msgResult) {
        this.msgResult = msgResult;
    }

    public void setMsgSender(String msgSender) {
        this.msgSender = msgSender;
    }

    public void setEmailResult(String emailResult) {
        this.emailResult = emailResult;
    }

    public void setEmailTitle(String emailTitle) {
        this.emailTitle = emailTitle;
    }

    public void setEmailSender(String emailSender) {
        this.emailSender = emailSender;
    }



    public void setMsgStatus(String msgStatus) {
        this.msgStatus = msgStatus;
    }

    public void setEmailStatus(String emailStatus) {
        this.emailStatus = emailStatus;
    }

    /**
     * The id is a Long and stays null until it is set, unlike the int repeat counts, which default
     * to 0.
     */
    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public Long getEmailId() {
        return emailId;
    }

    public void setEmailId(Long emailId) {
        this.emailId = emailId;
    }

    /**
     * The message repeat count is an int, so it reads 0 when it has never been set.
     */
    public int getMsgrepeat() {
        return msgrepeat;
    }

    public void setMsgrepeat(int msgrepeat) {
        this.msgrepeat = msgrepeat;
    }

    /**
     * The message send time is a String, like the creation time.
     */
    public String getMsgsendtime() {
        return msgsendtime;
    }

    public void setMsgsendtime(String msgsendtime) {
        this.msgsendtime = msgsendtime;
    }

    /**
     * The email repeat count is counted apart from msgrepeat and also defaults to 0.
     */
    public int getEmailrepeat() {
        return emailrepeat;
    }

    public void setEmailrepeat(int emailrepeat) {
        this.emailrepeat = emailrepeat;
    }

    public String getEmailsendtime() {
        return emailsendtime;
    }

    public void setEmailsendtime(String emailsendtime) {
        this.emailsendtime = emailsendtime;
    }
}
