// Stand-in for the Kingdee platform's cache of message channel settings, by channel type; the host registers them.
package kd.bos.message.channel.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.message.channel.model.MsgChannelInfo;

public class MsgServiceCache {

    private static final Map<String, MsgChannelInfo> CHANNELS = new ConcurrentHashMap<>();

    public static MsgChannelInfo getMsgChannel(String type) {
        return CHANNELS.get(type);
    }

    public static void putMsgChannel(String type, MsgChannelInfo channel) {
        CHANNELS.put(type, channel);
    }

    public static void clear() {
        CHANNELS.clear();
    }
}
