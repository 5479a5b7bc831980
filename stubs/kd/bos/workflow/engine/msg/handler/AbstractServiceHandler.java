// Stand-in for the Kingdee platform's base of message channel handlers: splits a message and posts it to the channel.
package kd.bos.workflow.engine.msg.handler;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.model.yzj.MessageUser;

public abstract class AbstractServiceHandler {

    public abstract String getServiceType();

    public void sendMessage(MessageContext ctx, MessageInfo message) {
    }

    public boolean inspectChannelInfo(MsgChannelInfo msgChannelInfo) {
        return true;
    }

    public abstract Map<String, Object> postMessage(MessageInfo messageInfo, List<MessageUser> messageUsers);

    protected List<MessageInfo> rebuildMessageInfos(MessageInfo message) {
        return Collections.singletonList(message);
    }

    /** Posts each message to all users at once (batch) or to one user at a time. */
    protected void sendServiceMessage(List<MessageInfo> messages, List<MessageUser> messageUsers, boolean batch) {
        for (MessageInfo message : messages) {
            if (batch) {
                postMessage(message, messageUsers);
            } else {
                for (MessageUser user : messageUsers) {
                    postMessage(message, Collections.singletonList(user));
                }
            }
        }
    }
}
