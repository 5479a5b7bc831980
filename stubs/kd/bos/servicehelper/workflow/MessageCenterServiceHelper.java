// Stand-in for the Kingdee platform's message centre: records the messages it is handed (the outbox).
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.id.ID;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {

    private static final List<MessageInfo> OUTBOX = Collections.synchronizedList(new ArrayList<>());

    public static Long sendMessage(MessageInfo message) {
        OUTBOX.add(message);
        return ID.genLongId();
    }

    public static List<MessageInfo> getOutbox() {
        return OUTBOX;
    }

    public static void clear() {
        OUTBOX.clear();
    }
}
