/*
 * Gives each tag object type a Long id from 1 to 5; LabelObjTypeMapperConstants maps them all to
 * one entity.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 标签对象类型（tsrbd_tagobjtype）
 */
public enum LabelTagObjTypeEnum {

    OUT_STDRSM(1L),
    OUT_RESUME(2L),
    APPFILE(3L),
    IN_STDRSM(4L),
    IN_RESUME(5L);

    private final Long id;

    LabelTagObjTypeEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
