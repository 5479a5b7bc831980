/*
 * Holds one fetched mail as plain fields with getters and setters and no logic.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain;

import java.util.Date;

/**
 * 通用邮件：从邮箱收取的一封邮件
 */
public class UniversalMail {
    private String title;
    /**
     * Typed Object, so any body form can be stored and no type is checked.
     */
    private Object content;
    private String folder;
    private String fromer;
    /**
     * A Date is mutable and is stored and returned as the same object, so a caller that changes it
     * changes this mail's value.
     */
    private Date sendDate;
    private String uid;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getFromer() {
        return fromer;
    }

    public void setFromer(String fromer) {
        this.fromer = fromer;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
