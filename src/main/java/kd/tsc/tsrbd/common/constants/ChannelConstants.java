/*
 * Holds the recruitment channel's key header fields and the id of the referral channel.
 */
package kd.tsc.tsrbd.common.constants;

/**
 * 招聘渠道常量
 */
public class ChannelConstants {

    private ChannelConstants() {
    }

    /**
     * 招聘渠道表单头关键字段（变动检测与还原）
     */
    public static final String[] KEY_RECRUCHNM_FIELDS = {"name", "resacqmthd", "advertisement", "description"};

    /**
     * 内推渠道id
     */
    public static final Long INTRECO_CHANNEL_ID = 1020L;
}
