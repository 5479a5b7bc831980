// Stand-in for the Kingdee platform's message centre: an outbox of the messages it is handed, and the ids handed back for resending.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.id.ID;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {

    private static final List<MessageInfo> OUTBOX = Collections.synchronizedList(new ArrayList<>());
    private static final List<Long> RESENT = Collections.synchronizedList(new ArrayList<>());

    public static Long sendMessage(MessageInfo message) {
        message.setId(ID.genLongId());
        OUTBOX.add(message);
        return message.getId();
    }

    /** Hands the messages of these log ids to delivery again. */
    public static void resendMessageByIds(List<Long> msgLogIds) {
        RESENT.addAll(msgLogIds);
    }

    public static List<MessageInfo> getOutbox() {
        return new ArrayList<>(OUTBOX);
    }

    public static MessageInfo getSentMessage(Long msgId) {
        return getOutbox().stream().filter(message -> message.getId().equals(msgId)).findFirst().orElse(null);
    }

    public static List<Long> getResentIds() {
        return new ArrayList<>(RESENT);
    }

    public static void clear() {
        OUTBOX.clear();
        RESENT.clear();
    }
}
