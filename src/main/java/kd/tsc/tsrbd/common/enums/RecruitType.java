/*
 * Gives each recruitment type its code string in a public final field that callers read directly.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 招聘类型
 */
public enum RecruitType {

    /** 内部招聘 */
    INNER_RECRUIT("1"),
    /** 校园招聘 */
    CAMPUS_RECRUIT("2"),
    /** 社会招聘 */
    SOCIETY_RECRUIT("3");

    public final String number;

    RecruitType(String number) {
        this.number = number;
    }
}
