/*
 * Holds the outcome of one collection run for one mailbox as plain fields: start and end times,
 * total, success and failure counts, a status code, and the mailbox row and its id. There is no
 * logic.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 简历找回任务：一个邮箱一次收取的结果，taskStatus 1 成功 0 失败 -2 邮箱无法连接
 */
public class RecycleTaskInfo {
    private Long taskId;
    /**
     * Both dates are mutable and are stored and returned as the same objects.
     */
    private Date startDate;
    private Date endDate;
    /**
     * The three counts are boxed Integers and stay null until set, so unboxing an unset count
     * throws.
     */
    private Integer sumCunt;
    private Integer successCunt;
    private Integer faildCunt;
    private Long mainInfoId;
    /**
     * Kept as a String, so compare it with equals against "1", "0" or "-2".
     */
    private String taskStatus;
    /**
     * The platform row is held by reference, beside the separate id field.
     */
    private DynamicObject mailInfo;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Integer getSumCunt() {
        return sumCunt;
    }

    public void setSumCunt(Integer sumCunt) {
        this.sumCunt = sumCunt;
    }

    public Integer getSuccessCunt() {
        return successCunt;
    }

    public void setSuccessCunt(Integer successCunt) {
        this.successCunt = successCunt;
    }

    public Integer getFaildCunt() {
        return faildCunt;
    }

    public void setFaildCunt(Integer faildCunt) {
        this.faildCunt = faildCunt;
    }

    public Long getMainInfoId() {
        return mainInfoId;
    }

    public void setMainInfoId(Long mainInfoId) {
        this.mainInfoId = mainInfoId;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public DynamicObject getMailInfo() {
        return mailInfo;
    }

    public void setMailInfo(DynamicObject mailInfo) {
        this.mailInfo = mailInfo;
    }
}
