/*
 * Maps standard-resume data statuses to string codes; BLACK_LIST, code "1", is the only one.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 标准简历数据状态
 */
public enum ResumeHisDataStatusEnum {

    /** 黑名单 */
    BLACK_LIST("1");

    private final String status;

    ResumeHisDataStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
