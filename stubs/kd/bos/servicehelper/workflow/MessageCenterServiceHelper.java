// Stand-in for the Kingdee platform's message centre: an outbox of the messages it is handed.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.id.ID;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {

    private static final List<MessageInfo> OUTBOX = Collections.synchronizedList(new ArrayList<>());

    public static Long sendMessage(MessageInfo message) {
        message.setId(ID.genLongId());
        OUTBOX.add(message);
        return message.getId();
    }

    public static List<MessageInfo> getOutbox() {
        return new ArrayList<>(OUTBOX);
    }

    public static void clear() {
        OUTBOX.clear();
    }
}
