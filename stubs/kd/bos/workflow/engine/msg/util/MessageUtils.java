// Stand-in for the Kingdee platform's workflow message utilities.
package kd.bos.workflow.engine.msg.util;

import java.util.List;

import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageUtils {

    /** Fills the plain content of a message from its text in the current language. */
    public static void wrapMessageContent(MessageInfo message, String channel) {
        if (message.getContent() == null && message.getMessageContent() != null) {
            message.setContent(message.getMessageContent().getLocaleValue());
        }
    }

    public static boolean isBlankMessage(List<MessageInfo> messages) {
        return messages.stream().allMatch(message -> message.getContent() == null || message.getContent().trim().isEmpty());
    }
}
