/*
 * Gives each message channel its primary key as a primitive long; EMAIL and SMS take theirs from
 * MsgTplConstants, and YUNZHIJIA's is fixed here.
 */
package kd.tsc.tsrbd.common.enums;

import kd.tsc.tsrbd.common.constants.MsgTplConstants;

/**
 * 消息渠道
 */
public enum CfmMsgChannel {

    EMAIL(MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY),
    SMS(MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY),
    YUNZHIJIA(475756772099906560L);

    private final long channelId;

    CfmMsgChannel(long channelId) {
        this.channelId = channelId;
    }

    public long getChannelId() {
        return channelId;
    }
}
