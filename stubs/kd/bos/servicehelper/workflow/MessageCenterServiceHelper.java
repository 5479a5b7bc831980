// Stand-in for the Kingdee platform's message centre: an outbox of the messages handed to it, by message id.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.id.ID;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {

    private static final Map<Long, MessageInfo> SENT = new ConcurrentHashMap<>();
    private static final List<Long> RESENT = new CopyOnWriteArrayList<>();

    public static Long sendMessage(MessageInfo message) {
        Long msgId = ID.genLongId();
        message.setId(msgId);
        SENT.put(msgId, message);
        return msgId;
    }

    /** Hands the messages of these log ids to delivery again. */
    public static void resendMessageByIds(List<Long> msgLogIds) {
        RESENT.addAll(msgLogIds);
    }

    public static MessageInfo getSentMessage(Long msgId) {
        return SENT.get(msgId);
    }

    public static Map<Long, MessageInfo> getSentMessages() {
        return SENT;
    }

    public static List<Long> getResentIds() {
        return new ArrayList<>(RESENT);
    }

    public static void clear() {
        SENT.clear();
        RESENT.clear();
    }
}
