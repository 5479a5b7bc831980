package kd.tsc.tsrbd.common.enums;

/**
 * 设置可面试时间的方式
 */
public enum InterviewTimeWayEnum {
    /**
     * 面试官设置自己的可面试时间
     */
    INTERVIEWER,
    /**
     * 为候选人设置可面试时间
     */
    CANDIDATE
}
