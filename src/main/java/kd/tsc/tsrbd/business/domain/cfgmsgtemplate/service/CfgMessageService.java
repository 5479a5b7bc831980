/*
 * Builds and sends template-based messages and helps template pages find each other. The map-based
 * sendMessage loads each template, splits its channel list and keeps the channel ids it knows. For
 * each receiver map it builds a MessageContentDO whose content comes from that channel's parser
 * and the label variables of the scene and receiver type. That list goes to the list-based
 * sendMessage, which checks the whitelist, sets the channel type, sends through the handler keyed
 * by that type and stamps the tracking data. The static maps are filled once and only read
 * afterwards.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants;
import kd.tsc.tsrbd.common.entity.msgtrack.MsgTrackDTO;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 消息模板服务类
 */
public class CfgMessageService {

    private static Log logger = LogFactory.getLog(CfgMessageService.class);

    /**
     * 渠道映射
     */
    private static Map<String, MessageChannels> MSG_CHANNEL_MAP = new HashMap<>(16);

    /**
     * 消息模板解析器<br>
     * key: 消息发送方式(email, sms, yzj等)<br>
     * value: 对应的消息模板解析类
     */
    private static Map<MessageChannels, CfgMessageParser> CFG_MSG_PARSER_MAP = new HashMap<>(16);
    /**
     * 各种消息通道处理器
     */
    private static Map<String, CfgMessageHandler> messageHandlerMap = new HashMap<>(16);

    /**
     * 静态代码块
     */
    static {
        // Only these two channel ids are recognised by the map-based sendMessage; any other id in
        // a template's channel list is skipped.
        MSG_CHANNEL_MAP.put("475773782250774528", MessageChannels.EMAIL);
        MSG_CHANNEL_MAP.put("475773159430184960", MessageChannels.SMS);
        // Keys match the channel type strings that the list-based sendMessage writes onto each
        // message before looking up its handler.
        messageHandlerMap.put("email", new EmailMessageHandler());
        messageHandlerMap.put("shortMsg", new SmsMessageHandler());
        messageHandlerMap.put("mobileApp", new YzjMessageHandler());
        // Parsers keyed by channel, used to turn a template and its parameters into the message
        // content.
        CFG_MSG_PARSER_MAP.put(MessageChannels.EMAIL, new EmailMessageParser());
        CFG_MSG_PARSER_MAP.put(MessageChannels.SMS, new SmsMessageParser());
        CFG_MSG_PARSER_MAP.put(MessageChannels.YUNZHIJIA, new SmsMessageParser());
    }


    /**
     * Returns ids in input order, one for each message that passes the whitelist; skipped messages
     * add no id, so the result can be shorter than the input.
     */
    public static List<Long> sendMessage(List<MessageContentDO> messageContentDOList) {
        Date startDate = new Date();
        List<Long> msgIds = Lists.newArrayListWithExpectedSize(16);
        for (MessageContentDO messageContentDO : messageContentDOList) {
            // 校验内容是否在白名单中,不在消息白名单内的，不进行消息推送
            if (!WhiteListCheckService.checkMessageDO(messageContentDO)) {
                continue;
            }
            // Channel number "sms" gives shortMsg, YUNZHIJIA gives mobileApp, and anything else
            // gives email; with no channel set, the channel type already on the message is used as
            // is.
            if (null != messageContentDO.getMessageChannel()) {
                if ("sms".equals(messageContentDO.getMessageChannel().getNumber())) {
                    messageContentDO.setChannelType("shortMsg");
                } else if (MessageChannels.YUNZHIJIA == messageContentDO.getMessageChannel()) {
                    messageContentDO.setChannelType("mobileApp");
                } else {
                    messageContentDO.setChannelType("email");
                }
            }
            Long msgId = messageHandlerMap.get(messageContentDO.getChannelType()).sendMessage(messageContentDO);
            // 记录消息信息
            generateMsgTrack(msgId, messageContentDO);
            msgIds.add(msgId);
        }
        Date endDate = new Date();
        // Logs the elapsed time of the whole batch in milliseconds.
        logger.info("sendMessage date:{}", endDate.getTime() - startDate.getTime());

        return msgIds;
    }

    public String getContentByChannel(MessageChannels messageChannels) {
        return null;
    }

    /**
     * 用来判断是否启用某个消息Channel
     *
     * @return 消息通道是否启用
     */
    public static boolean isSendChannelMsg(IFormView formView, CfmMsgChannel msgChannel) {
        // On the integrated template form, the model field holds comma-separated channel ids; e.g.
        // "1,2" with a channel id of 2 gives true. Other forms instead look up the template page
        // through their page cache and check that page.
        String entityId = formView.getEntityId();
        if (HRStringUtils.equals(entityId, CfgMsgTemplateConstants.MSG_TEMPLATE_INTEGRATE)) {
            String channelStrs = (String) formView.getModel().getValue("msgchannellist");
            if (HRStringUtils.isEmpty(channelStrs)) {
                return false;
            }
            // try-with-resources closes the stream; distinct drops repeated ids before matching.
            try (Stream<String> channelList = Arrays.stream(HRStringUtils.split(channelStrs, ",")).distinct()) {
                if (!channelList.anyMatch(channel -> HRStringUtils.equals(channel, String.valueOf(msgChannel.getChannelId())))) {
                    return false;
                }
                return true;
            }
        }
        String pageId = formView.getPageCache().get("cache_msg_tpl_page_id");
        IFormView msgTplPage = SessionManager.getCurrent().getView(pageId);
        // With no template page open in the session, the channel counts as not enabled.
        if (HRObjectUtils.isEmpty(msgTplPage)) {
            return false;
        }
        return CfgMessageService.isSendChannelMsg(msgTplPage, msgChannel);
    }

    /**
     * 根据信息日志ID重发消息
     *
     * @param msgLogIds 消息日志ID列表
     */

    public static void resendMsgByMsgLogId(List<Long> msgLogIds) {
        // Resending is left entirely to the message center, keyed by message log id.
        MessageCenterServiceHelper.resendMessageByIds(msgLogIds);
    }

    /**
     * 生成消息跟踪信息
     *
     * @param msgId            消息发送ID
     * @param messageContentDO 消息实体
     */
    public static void generateMsgTrack(Long msgId, MessageContentDO messageContentDO) {
        // When the message has no tracking object, nothing is recorded; otherwise status "0" is
        // set together with the send id.
        MsgTrackDTO msgTrackDTO = messageContentDO.getMsgTrackDTO();
        if (null != msgTrackDTO) {
            msgTrackDTO.setMsgID(msgId);
            msgTrackDTO.setSendStatus("0");
        }
    }

    /**
     * 发送消息
     *
     * @param msgList 消息信息列表
     */
    public static void sendMessage(Map<String, List<Map<String, Object>>> msgList) {
        // Each entry holds the receiver maps for one template. The template id is read only from
        // the first map's "id", so the list must not be empty, and the whole list is sent with
        // that template.
        for (Map.Entry<String, List<Map<String, Object>>> entry : msgList.entrySet()) {
            List<Map<String, Object>> value = entry.getValue();

            String msgTplId = (String) value.get(0).get("id");
            //根据Id查到要发的消息模板的信息
            DynamicObject msgTplDy = CfgMsgTemplateHelper.findQuestionnaireById(msgTplId);
            //获取消息渠道信息
            String msgChannelList = msgTplDy.getString("msgchannellist");
            logger.info("the message Channel List:{}", msgChannelList);
            // Templates without any channel are skipped and send nothing.
            if (msgChannelList == null || HRStringUtils.isEmpty(msgChannelList)) {
                continue;
            }
            List<MessageContentDO> messageContentDOList = new ArrayList<>(10);
            String[] msgChannels = msgChannelList.split(",");
            //遍历消息渠道
            for (String msgChannel : msgChannels) {
                // Empty and unknown channel ids are skipped.
                if (msgChannel.isEmpty() || !MSG_CHANNEL_MAP.containsKey(msgChannel)) {
                    continue;
                }
                //根据单个消息渠道、消息模板和邮件收件人列表组装成消息实体
                for (Map<String, Object> receiverParam : value) {
                    // For SMS, receivers without a phone are left out; for email, receivers are
                    // not filtered on their address.
                    if (MessageChannels.SMS == MSG_CHANNEL_MAP.get(msgChannel)) {
                        if (ObjectUtils.isEmpty(receiverParam.get("phone"))) {
                            continue;
                        }
                    }
                    MessageContentDO messageContentDO = constructMessageContentDOFromView(MSG_CHANNEL_MAP.get(msgChannel), msgTplDy, receiverParam);
                    messageContentDOList.add(messageContentDO);
                }
            }
            //使用消息发送
            sendMessage(messageContentDOList);
        }
    }

    /**
     * 根据单个消息渠道和消息模板组装成消息实体
     *
     * @param messageChannel 渠道
     * @param msgTplDy       消息模板对象
     * @param customParams   自定义参数 map
     * @return 消息实体
     */
    private static MessageContentDO constructMessageContentDOFromView(MessageChannels messageChannel, DynamicObject msgTplDy, Map<String, Object> customParams) {
        // Email uses the rich-text template field; every other channel uses smstemplate.
        String messageTemplate = "";
        if (MessageChannels.EMAIL == messageChannel) {
            //根据渠道选择消息模板信息
            messageTemplate = msgTplDy.getString("emailrichtextfd_tag");
        } else {
            messageTemplate = msgTplDy.getString("smstemplate");
        }
        //获取消息模板的消息场景类型
        Long msgSceneTypeId = Long.valueOf(customParams.get("msgSceneType").toString());
        //获取消息模板的消息收件对象类型
        Long msgReceiverTypeId = Long.valueOf(customParams.get("msgReceiverType").toString());
        //获取标签变量Map
        Map<String, String> labelVariableMap = constructLabelVariablesMap(msgSceneTypeId, msgReceiverTypeId);
        //获取手机以及邮件
        String phone = (String) customParams.get("phone");
        String email = (String) customParams.get("email");
        // The subject is resolved with the same label variables and parameters as the body.
        String theme = CfgMsgParserBizHelper.parseEmailTheme(msgTplDy.getString("emailtheme"), labelVariableMap, customParams);
        // Any non-empty ccFlag adds the localized "cc-" prefix before the subject.
        if (ObjectUtils.isNotEmpty(customParams.get("ccFlag"))) {
            theme = ResManager.loadKDString("抄送-", "MsgTemplateIntegrateEdit_1", "tsc-tsrbd-formplugin") + theme;
        }
        // These keys are written into the caller's receiver map itself, so the parser sees them.
        // When a template has both channels, the later channel's pass over the same map finds them
        // already set and overwrites the subject.
        customParams.put("emailtheme", theme);
        customParams.put("replaceVar", "true");


        MessageContentDO messageContentDO = new MessageContentDO();
        messageContentDO.setMessageChannel(messageChannel);
        // The parser is chosen by channel, so only a channel with a registered parser can be built
        // here.
        messageContentDO.setMessageContent(CFG_MSG_PARSER_MAP.get(messageChannel).parseMessage(messageTemplate, customParams, labelVariableMap));
        messageContentDO.setReceiverPhone(phone);
        messageContentDO.setReceiverEmail(email);
        messageContentDO.setEmailTitle(theme);

        // boType is copied only when the receiver map provides it.
        if (null != customParams.get("boType")) {
            String boType = customParams.get("boType").toString();
            messageContentDO.setBoType(boType);
        }

        return messageContentDO;
    }

    /**
     * 初始化标签变量与标签名字对应的 Map
     *
     * @param msgPushSceneId 场景类型
     * @param msgRecvTypeId  收件对象
     * @return 标签变量-标签名对应的 Map
     */
    private static Map<String, String> constructLabelVariablesMap(Long msgPushSceneId, Long msgRecvTypeId) {
        // Maps each variable's fieldname to its name for the given scene and receiver type; a
        // repeated fieldname keeps the last value.
        DynamicObject[] msgTempVariables = CfgMsgTemplateHelper.getMsgTempVariables(msgPushSceneId, msgRecvTypeId);
        Map<String, String> map = Maps.newHashMapWithExpectedSize(msgTempVariables.length);
        for (DynamicObject msgTempVariable : msgTempVariables) {
            map.put(msgTempVariable.getString("fieldname"), msgTempVariable.getString("name"));
        }
        return map;
    }

    /**
     * 获取消息模板页面的  FormShowParameter
     *
     * @param parentView 父页面
     * @return FormShowParameter
     */
    public static FormShowParameter getMsgTplParameter(IFormView parentView) {
        IFormView msgTplView = getMsgTplView(parentView);
        // A missing template sub-page is an error here, unlike getMsgTplView, which returns the
        // lookup result directly.
        if (null == msgTplView) {
            throw new IllegalArgumentException("未获取到消息模板子页面");
        }
        return msgTplView.getFormShowParameter();
    }

    /**
     * @param parentView 父页面
     * @return 消息模板子页面
     */
    public static IFormView getMsgTplView(IFormView parentView) {
        if (null == parentView) {
            throw new IllegalArgumentException("入参父页面为空，无法获取消息模板子页面");
        }
        // The sub-page is found by the page id stored in the parent's page cache, then looked up
        // in the current session.
        String msgTplPageId = parentView.getPageCache().get("cache_msg_tpl_page_id");
        return SessionManager.getCurrent().getView(msgTplPageId);
    }

    /**
     * 刷新消息模板弹窗参数，将 CustomParam 中的数据覆盖掉
     *
     * @param msgIntegrateView 消息模板弹窗页面
     * @param variableMap      待刷新的变量
     */
    public static void updateVariable(IFormView msgIntegrateView, Map<String, Object> variableMap) {
        Map<String, Object> customParams = msgIntegrateView.getFormShowParameter().getCustomParams();
        // Keys already present are overwritten and all other parameters are kept.
        for (Map.Entry<String, Object> entry : variableMap.entrySet()) {
            customParams.put(entry.getKey(), entry.getValue());
        }
        // Re-caches the show parameter so the updated custom parameters are stored for the view.
        msgIntegrateView.cacheFormShowParameter();
    }
}
