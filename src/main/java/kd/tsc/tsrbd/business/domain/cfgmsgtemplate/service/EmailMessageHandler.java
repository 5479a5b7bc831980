/*
 * Sends one email through the message center: the shared general fields are filled by
 * constructMsgInfoGeneralField, then this handler adds the attachment, channel, business entity
 * and recipient parameters, and returns the id the message center assigns.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.entity.msgtrack.MsgTrackDTO;

public class EmailMessageHandler implements CfgMessageHandler{
    private static final Log logger = LogFactory.getLog(EmailMessageHandler.class);
    /**
     * 邮件发送消息处理器
     */
    @Override
    public Long sendMessage(MessageContentDO messageContentDO) {
        MessageInfo message = constructMsgInfoGeneralField(messageContentDO);
        message.setAttachment(messageContentDO.getMessageAttachment());

        // An empty channel number falls back to the standard email channel.
        if (HRStringUtils.isEmpty(messageContentDO.getChannelNumber())) {
            message.setNotifyType(MessageChannels.EMAIL.getNumber());
        } else {
            message.setNotifyType(messageContentDO.getChannelNumber());
        }
        MsgTrackDTO msgTrackDTO = messageContentDO.getMsgTrackDTO();
        message.setEntityNumber(messageContentDO.getBoType());
        // The tracking DTO's business entity replaces boType when present, so this must run after
        // the default above.
        if (null != msgTrackDTO) {
            message.setEntityNumber(msgTrackDTO.getBizEntity());
        }
        List<String> emails = new ArrayList<>();
        // Exactly one primary recipient is sent, wrapped in a list under "email".
        emails.add(messageContentDO.getReceiverEmail());
        // CC and BCC lists are added under "emailCR" and "emailSR" only when non-null.
        Map<String, Object> map = new HashMap<>(16);
        map.put("email", emails);
        // 抄送参数
        Optional.ofNullable(messageContentDO.getEmailCrList()).ifPresent(emailCrList -> {
            map.put("emailCR", emailCrList);
        });
        // 密送参数
        Optional.ofNullable(messageContentDO.getEmailSrList()).ifPresent(emailSrList -> {
            map.put("emailSR", emailSrList);
        });
        message.setParams(map);
        Long msgId = MessageCenterServiceHelper.sendMessage(message);
        logger.info("the email messageId is:{}", msgId.toString());
        return msgId;
    }
}
