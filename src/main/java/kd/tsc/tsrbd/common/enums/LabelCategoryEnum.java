/*
 * Gives each label category a one-letter code: IL is A, PL is B, AI is C.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 标签类别：个人标签、公共标签、智能标签
 */
public enum LabelCategoryEnum {

    IL("A"),
    PL("B"),
    AI("C");

    private final String code;

    LabelCategoryEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
