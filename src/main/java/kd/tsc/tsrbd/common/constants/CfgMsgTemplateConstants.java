/*
 * Names the entities and forms used for message templates.
 */
package kd.tsc.tsrbd.common.constants;

/**
 * 消息模板相关实体与表单标识
 */
public final class CfgMsgTemplateConstants {

    /** 消息模板变量 */
    public static final String MSG_TEMPLATE_FD = "tsrbd_cfgmsgtempfd";

    /** 消息场景 */
    public static final String MSG_TEMPLATE_SCENE = "tsrbd_cfgmsgscene";

    /** 消息场景分类 */
    public static final String MSG_TEMPLATE_CATEGORY = "tsrbd_cfgmsgcategory";

    /** 消息中心渠道 */
    public static final String MSG_CHANNEL_ENTITY = "msg_channel";

    /** 消息模板集成页面 */
    public static final String MSG_TEMPLATE_INTEGRATE = "tsrbd_msgtemplateintegrate";

    private CfgMsgTemplateConstants() {
    }
}
