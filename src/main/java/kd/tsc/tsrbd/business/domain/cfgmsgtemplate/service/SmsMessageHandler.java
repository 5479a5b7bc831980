/*
 * Sends one SMS through the message center and returns the id the center assigns. General fields
 * come from constructMsgInfoGeneralField. The channel, business entity and receiver phone are then
 * set on that message before it is sent.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.entity.msgtrack.MsgTrackDTO;

public class SmsMessageHandler implements CfgMessageHandler {

    private static final Log logger = LogFactory.getLog(SmsMessageHandler.class);
    public Long sendMessage(MessageContentDO messageContentDO) {
        MessageInfo message = constructMsgInfoGeneralField(messageContentDO);
        // An empty channel number falls back to the standard SMS channel, and any other value is
        // used as given.
        if (HRStringUtils.isEmpty(messageContentDO.getChannelNumber()))
            message.setNotifyType(MessageChannels.SMS.getNumber());
        else
            message.setNotifyType(messageContentDO.getChannelNumber());
        MsgTrackDTO msgTrackDTO=messageContentDO.getMsgTrackDTO();
        // The bo type is set first as a default, then replaced by the track DTO's business entity
        // when a DTO is present. Keep this order.
        message.setEntityNumber(messageContentDO.getBoType());
        if(null!=msgTrackDTO){
            message.setEntityNumber(msgTrackDTO.getBizEntity());
        }
        List<String> phones=new ArrayList<>(10);
        // Exactly one phone is sent, in a list under the "phone" param key. A null phone would be
        // added as a null element.
        phones.add(messageContentDO.getReceiverPhone());
        Map<String,Object> map=new HashMap<>(16);
        map.put("phone",phones);
        message.setParams(map);
        Long msgId = MessageCenterServiceHelper.sendMessage(message);
        // msgId must be non-null here, because toString is called on it before it is returned.
        logger.info("the SMS messageId is:{}",msgId.toString());
        return msgId;
    }
}
