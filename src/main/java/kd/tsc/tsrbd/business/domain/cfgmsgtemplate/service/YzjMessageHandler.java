/*
 * Sends a Yunzhijia message to the single user given by the content object and returns the
 * message-center id. It uses the fixed public account "systempubacc" and the template scene
 * "success".
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.ArrayList;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class YzjMessageHandler implements CfgMessageHandler {

    private static final Log logger = LogFactory.getLog(YzjMessageHandler.class);
    public Long sendMessage(MessageContentDO messageContentDO) {
        logger.info("send yunzhijia message");
        MessageInfo message = constructMsgInfoGeneralField(messageContentDO);
        message.setPubaccNumber("systempubacc");
        message.setTplScene("success");
        message.setNotifyType(MessageChannels.YUNZHIJIA.getNumber());
        ArrayList<Long> receivers=new ArrayList<>(10);
        // Only one receiver is sent, and it is the content object's user id.
        receivers.add(messageContentDO.getUserId());
        message.setUserIds(receivers);
        Long msgId = MessageCenterServiceHelper.sendMessage(message);
        logger.info("the YUNZHIJIA messageId is:{}",msgId.toString());
        return msgId;
    }
}
