/*
 * Lists message scenes with their preset base-data ids held as strings; compare them with
 * String.equals.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 消息场景（预置基础资料）
 */
public enum CfgMsgScenes {

    ARRANGE_INTERVIEW("1010"),
    CANCEL_INTERVIEW("1020"),
    UPDATE_INTERVIEW("1030"),
    TALENT_UPDATE_RESUME("1090"),
    TALENT_DELIVER_RESUME("1100");

    private final String baseDataId;

    CfgMsgScenes(String baseDataId) {
        this.baseDataId = baseDataId;
    }

    public String getBaseDataId() {
        return baseDataId;
    }
}
