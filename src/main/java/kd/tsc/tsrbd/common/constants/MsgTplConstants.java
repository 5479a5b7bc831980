/*
 * Holds the primary keys of the mail and SMS channels as long values.
 */
package kd.tsc.tsrbd.common.constants;

/**
 * 消息模板渠道主键
 */
public final class MsgTplConstants {

    /** 邮件渠道 */
    public static final long EMAIL_CHANNEL_PRIMARY_KEY = 475773782250774528L;

    /** 短信渠道 */
    public static final long SMS_CHANNEL_PRIMARY_KEY = 475773159430184960L;

    private MsgTplConstants() {
    }
}
