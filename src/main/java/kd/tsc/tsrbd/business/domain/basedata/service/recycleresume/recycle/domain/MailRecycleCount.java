/*
 * Holds plain fields that pair one mailbox (its id, address and status) with a resume count and a
 * source string, and has no logic.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain;

/**
 * 邮箱按渠道找回的简历数
 */
public class MailRecycleCount {
    private Long mailId;
    /**
     * Boxed, so the count is null until it is set, and unboxing an unset count throws.
     */
    private Integer resumeCount;
    private String mailAddress;
    private String mailStatus;
    private String source;

    public Long getMailId() {
        return mailId;
    }

    public void setMailId(Long mailId) {
        this.mailId = mailId;
    }

    public Integer getResumeCount() {
        return resumeCount;
    }

    public void setResumeCount(Integer resumeCount) {
        this.resumeCount = resumeCount;
    }

    public String getMailAddress() {
        return mailAddress;
    }

    public void setMailAddress(String mailAddress) {
        this.mailAddress = mailAddress;
    }

    public String getMailStatus() {
        return mailStatus;
    }

    public void setMailStatus(String mailStatus) {
        this.mailStatus = mailStatus;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
