/*
 * Sets the contract for channel handlers: each sends one MessageContentDO and returns a send id.
 * The default method builds a workflow MessageInfo holding the fields that do not depend on the
 * channel, which a handler can then complete.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * @description: 消息发送处理接口
 */
public interface CfgMessageHandler {

  /**
   * 发送消息，
   *
   * @param messageContentDO 消息实体信息
   * @return 消息发送ID
   */
  Long sendMessage(MessageContentDO messageContentDO);

  /**
   * 构造消息发送体基础内容
   *
   * @param messageContentDO 消息内容
   * @return 消息基础内容信息
   */
  default MessageInfo constructMsgInfoGeneralField(MessageContentDO messageContentDO) {
    MessageInfo message = new MessageInfo();

    ILocaleString title = new LocaleString();
    // The email title field becomes the message title for every channel, not only email.
    title.setLocaleValue(messageContentDO.getEmailTitle());
    ILocaleString content = new LocaleString();
    content.setLocaleValue(messageContentDO.getMessageContent());
    ILocaleString tag = new LocaleString();
    // The tag is always the localized "urgent" text from the resource key EmailMessageHandler_0,
    // whatever the message content.
    tag.setLocaleValue(ResManager.loadKDString("紧急", "EmailMessageHandler_0", "tsc-tsrbd-business"));
    message.setMessageTitle(title);
    message.setMessageContent(content);
    message.setMessageTag(tag);
    // The sender is the user of the current request, so this must run inside a request context.
    message.setSenderId(RequestContext.get().getCurrUserId());
    message.setType("message");
    message.setAttachment(messageContentDO.getMessageAttachment());
    message.setTplScene("success");
    return message;
  }

}
