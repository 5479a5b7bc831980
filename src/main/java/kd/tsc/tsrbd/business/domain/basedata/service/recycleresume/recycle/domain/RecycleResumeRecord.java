/*
 * Holds the outcome for one mail as plain fields: the task it belongs to, the mail's uid, url and
 * title, a status code, the mailbox row, and the channel and resume ids. There is no logic.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 简历找回记录：一封邮件的找回结果，recycleStatus 1 已找回 0 找回失败 -1 不保存
 */
public class RecycleResumeRecord {
    /**
     * Refers to the task whose result this record belongs to.
     */
    private Long taskInfoId;
    private String uid;
    private String url;
    private String title;
    /**
     * Kept as a String, so compare it with equals against "1", "0" or "-1", never as a number.
     */
    private String recycleStatus;
    /**
     * The platform row is held by reference, so changes made to it elsewhere show here.
     */
    private DynamicObject mailInfo;
    private Long channelId;
    /**
     * Null until a resume id is set.
     */
    private Long rsmId;

    public Long getTaskInfoId() {
        return taskInfoId;
    }

    public void setTaskInfoId(Long taskInfoId) {
        this.taskInfoId = taskInfoId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRecycleStatus() {
        return recycleStatus;
    }

    public void setRecycleStatus(String recycleStatus) {
        this.recycleStatus = recycleStatus;
    }

    public DynamicObject getMailInfo() {
        return mailInfo;
    }

    public void setMailInfo(DynamicObject mailInfo) {
        this.mailInfo = mailInfo;
    }

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public Long getRsmId() {
        return rsmId;
    }

    public void setRsmId(Long rsmId) {
        this.rsmId = rsmId;
    }
}
