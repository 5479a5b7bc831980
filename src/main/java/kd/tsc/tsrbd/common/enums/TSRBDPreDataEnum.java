/*
 * Names preset data ids as primitive longs; SCENE_CANCEL_ID is the only one.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 预置数据
 */
public enum TSRBDPreDataEnum {

    /** 取消offer消息场景 */
    SCENE_CANCEL_ID(1070L);

    private final long id;

    TSRBDPreDataEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
