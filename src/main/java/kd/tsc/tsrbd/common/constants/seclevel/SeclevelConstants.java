/*
 * Holds the open security level id as a boxed Long; compare it with equals.
 */
package kd.tsc.tsrbd.common.constants.seclevel;

/**
 * 保密等级常量
 */
public class SeclevelConstants {

    private SeclevelConstants() {
    }

    /**
     * 公开等级id
     */
    public static final Long OPEN_LEVEL_ID = 1010L;
}
