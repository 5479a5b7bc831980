/*
 * Tests the message service: rendering configured templates per channel and receiver, sending
 * prepared contents through each channel's handler with an optional email white list, resending,
 * reading the template page of a form, and caching the latest template per session. Each test
 * clears the store, the registry and the message outbox and sets user 1001 in session "session-1".
 * Sent messages are read back from the MessageCenterServiceHelper outbox or by returned id.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.param.AppParam;
import kd.bos.message.api.MessageChannels;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ServiceRegistry;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.tsc.tsrbd.common.entity.msgtrack.MsgTrackDTO;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;

class CfgMessageServiceTest {

    /**
     * Channel ids written comma-separated into a template's msgchannellist field.
     */
    static final String EMAIL = "475773782250774528";
    static final String SMS = "475773159430184960";

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        ServiceRegistry.clear();
        MessageCenterServiceHelper.clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(1001L);
        // The session id is part of the latest-template cache key tested at the end.
        context.setGlobalSessionId("session-1");
        RequestContext.set(context);
    }

    /**
     * Saves a new row of the given entity with the field and value pairs set on it.
     */
    static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    /**
     * Wraps one id as fbasedataid in a collection, the form a multi-select reference field takes.
     */
    static DynamicObjectCollection baseData(long id) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        DynamicObject row = new DynamicObject();
        row.set("fbasedataid", id);
        rows.add(row);
        return rows;
    }

    /** A template whose subject and body name the candidate variable of scene 1090, receiver 2. */
    static String template(String channels) {
        // The variable links fieldname candidatename to the display name used in the braces, for
        // scene 1090 and receiver type 2.
        save("tsrbd_cfgmsgtempfd", "fieldname", "candidatename", "name", "候选人姓名", "enable", "1", "index", 1,
                "msgpushscene", baseData(1090L), "msgreceiver", baseData(2L));
        // The id is returned as a string because the receiver maps carry the template id that way.
        return save("tsrbd_cfgmsgtemplate", "msgchannellist", channels, "emailtheme", "Interview for {候选人姓名}",
                "emailrichtextfd_tag", "<p>Dear {候选人姓名}, see you on Monday.</p>",
                "smstemplate", "Hi {候选人姓名}").getPkValue().toString();
    }

    /**
     * Map.of rejects nulls, so the phone, which may be null, is put in afterwards.
     */
    static Map<String, Object> receiver(String templateId, String email, String phone) {
        Map<String, Object> receiver = new HashMap<>(Map.of("id", templateId, "msgSceneType", 1090L, "msgReceiverType", 2L,
                "email", email, "candidatename", "Alice"));
        receiver.put("phone", phone);
        return receiver;
    }

    static List<MessageInfo> sent(String notifyType) {
        return MessageCenterServiceHelper.getOutbox().stream().filter(m -> notifyType.equals(m.getNotifyType())).collect(Collectors.toList());
    }

    @Test
    void sendsRenderedTemplateOverEachChannelToEachReceiver() {
        // A trailing comma in the channel list is allowed. The placeholder is replaced by the
        // receiver's candidatename value, so the title becomes "Interview for Alice".
        String id = template(EMAIL + "," + SMS + ",");
        Map<String, List<Map<String, Object>>> msgList = new HashMap<>();
        msgList.put("candidate", Arrays.asList(receiver(id, "alice@localhost", "13800000000"),
                receiver(id, "bob@localhost", null)));

        CfgMessageService.sendMessage(msgList);

        List<MessageInfo> emails = sent("email");
        assertEquals(2, emails.size());
        MessageInfo email = emails.get(0);
        assertEquals("Interview for Alice", email.getTitle());
        assertTrue(email.getMessageContent().getLocaleValue().contains("Dear Alice, see you on Monday."));
        List<MessageInfo> sms = sent("sms");
        // A null phone skips the SMS for that receiver but still sends its email, so there are two
        // emails and one SMS.
        assertEquals(1, sms.size(), "a receiver without a phone gets no SMS");
        assertEquals("Hi Alice", sms.get(0).getMessageContent().getLocaleValue());
        assertEquals(Collections.singletonList("13800000000"), sms.get(0).getParams().get("phone"));
    }

    @Test
    void templateWithoutChannelDoesNotStopTheNextTemplate() {
        String none = template("");
        String email = template(EMAIL);
        // A LinkedHashMap keeps the template with no channel first, so this shows it does not end
        // the loop before the second template.
        Map<String, List<Map<String, Object>>> msgList = new LinkedHashMap<>();
        msgList.put("first", Collections.singletonList(receiver(none, "alice@localhost", null)));
        msgList.put("second", Collections.singletonList(receiver(email, "bob@localhost", null)));

        CfgMessageService.sendMessage(msgList);

        assertEquals(1, sent("email").size());
    }

    @Test
    void yunzhijiaChannelDoesNotStopTheTemplatesEmailAndSms() {
        // A channel that is neither email nor SMS sits between the two in the list and must not
        // stop either of them.
        String id = template(EMAIL + "," + CfmMsgChannel.YUNZHIJIA.getChannelId() + "," + SMS);

        CfgMessageService.sendMessage(Map.of("candidate", List.of(receiver(id, "alice@localhost", "13800000000"))));

        assertEquals(1, sent("email").size());
        assertEquals(1, sent("sms").size());
    }

    @Test
    void anotherSceneSentMeanwhileKeepsThisTemplatesVariables() {
        String id = template(EMAIL);
        save("tsrbd_cfgmsgtempfd", "fieldname", "candidatename", "name", "姓名", "enable", "1",
                "msgpushscene", baseData(1091L), "msgreceiver", baseData(2L));
        Map<String, Object> other = receiver(id, "bob@localhost", null);
        other.put("msgSceneType", 1091L);
        Map<String, Object> alice = new HashMap<>(receiver(id, "alice@localhost", null)) {
            @Override
            public Object get(Object key) {
                if ("phone".equals(key)) {
                    Thread thread = new Thread(() -> CfgMessageService.sendMessage(Map.of("other", List.of(other))));
                    thread.start();
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return super.get(key);
            }
        };

        CfgMessageService.sendMessage(Map.of("candidate", List.of(alice)));

        assertEquals(2, sent("email").size());
        assertTrue(sent("email").stream().anyMatch(m -> "Interview for Alice".equals(m.getTitle())));
    }

    @Test
    void yunzhijiaContentGoesThroughTheYunzhijiaHandler() {
        MessageContentDO yzj = new MessageContentDO();
        // A content in this channel is delivered to its user id instead of an address.
        yzj.setMessageChannel(MessageChannels.YUNZHIJIA);
        yzj.setUserId(7L);

        Long id = CfgMessageService.sendMessage(Arrays.asList(yzj)).get(0);

        assertEquals(Collections.singletonList(7L), MessageCenterServiceHelper.getSentMessage(id).getUserIds());
    }

    @Test
    void sendsEachContentThroughTheHandlerOfItsChannelAndPassesOnlyWhiteListed() {
        MessageContentDO mail = new MessageContentDO();
        mail.setMessageChannel(MessageChannels.EMAIL);
        mail.setReceiverEmail("alice@localhost");
        mail.setEmailTitle("Offer");
        mail.setMessageContent("<p>Welcome</p>");
        mail.setMsgTrackDTO(new MsgTrackDTO());
        MessageContentDO sms = new MessageContentDO();
        sms.setMessageChannel(MessageChannels.SMS);
        sms.setReceiverPhone("13800000000");
        MessageContentDO yzj = new MessageContentDO();
        // With no message channel but channel type "mobileApp", the content still reaches the user
        // id.
        yzj.setChannelType("mobileApp");
        yzj.setUserId(7L);

        List<Long> ids = CfgMessageService.sendMessage(Arrays.asList(mail, sms, yzj));

        assertEquals(3, ids.size());
        assertEquals(Collections.singletonList("alice@localhost"), MessageCenterServiceHelper.getSentMessage(ids.get(0)).getParams().get("email"));
        assertEquals("sms", MessageCenterServiceHelper.getSentMessage(ids.get(1)).getNotifyType());
        assertEquals(Collections.singletonList(7L), MessageCenterServiceHelper.getSentMessage(ids.get(2)).getUserIds());
        // Sending fills the tracking object with the message id and send status "0".
        assertEquals(ids.get(0), mail.getMsgTrackDTO().getMsgID());
        assertEquals("0", mail.getMsgTrackDTO().getSendStatus());

        AppParam param = new AppParam();
        param.setAppId("1NQE0WQWLLZ=");
        // Turning on the emailcheck app parameter makes emails go only to addresses listed in
        // tsrbd_cfgwhitelist with type "1". The unlisted address is dropped, returning no id, and
        // the listed one is sent.
        SystemParamServiceHelper.saveAppParameter(param, Collections.singletonMap("emailcheck", Boolean.TRUE));
        save("tsrbd_cfgwhitelist", "type", "1", "value", "bob@localhost");
        assertEquals(0, CfgMessageService.sendMessage(Arrays.asList(mail)).size());
        mail.setReceiverEmail("bob@localhost");
        assertEquals(1, CfgMessageService.sendMessage(Arrays.asList(mail)).size());
    }

    @Test
    void resendHandsTheLogIdsToTheMessageCentre() {
        // The log ids are passed on unchanged and in order.
        CfgMessageService.resendMsgByMsgLogId(Arrays.asList(5L, 6L));
        assertEquals(Arrays.asList(5L, 6L), MessageCenterServiceHelper.getResentIds());
    }

    @Test
    void readsTheChannelsAndParametersOfTheTemplatePage() {
        FormView page = new FormView(kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants.MSG_TEMPLATE_INTEGRATE);
        page.getModel().setValue("msgchannellist", EMAIL + "," + SMS);
        FormView parent = new FormView("tsrbd_parent");
        // Until the parent's page cache holds the template page id under "cache_msg_tpl_page_id",
        // no channel counts as selected.
        assertFalse(CfgMessageService.isSendChannelMsg(parent, CfmMsgChannel.EMAIL));
        parent.getPageCache().put("cache_msg_tpl_page_id", page.getPageId());

        assertTrue(CfgMessageService.isSendChannelMsg(parent, CfmMsgChannel.SMS));
        // The channel check reads the template page's msgchannellist, which lists only email and
        // SMS.
        assertFalse(CfgMessageService.isSendChannelMsg(parent, CfmMsgChannel.YUNZHIJIA));
        assertSame(page, CfgMessageService.getMsgTplView(parent));
        // updateVariable writes into the template page's custom parameters, which the parent then
        // reads through getMsgTplParameter.
        CfgMessageService.updateVariable(page, Collections.singletonMap("candidatename", "Alice"));
        assertEquals("Alice", CfgMessageService.getMsgTplParameter(parent).getCustomParams().get("candidatename"));
    }

    @Test
    void keepsTheLatestTemplatePerSessionSceneAndReceiver() {
        // The cache key combines session, scene and receiver type, and the template id comes back
        // as the string "88".
        CfgMessageCacheService.saveLatestMsgTemplateId(1090L, 2L, 88L);
        assertEquals("88", CfgMessageCacheService.getLatestMsgTemplateId(1090L, 2L));
        assertNull(CfgMessageCacheService.getLatestMsgTemplateId(1090L, 3L));
        RequestContext.get().setGlobalSessionId("session-2");
        // The same scene and receiver in another session find nothing.
        assertNull(CfgMessageCacheService.getLatestMsgTemplateId(1090L, 2L));
    }
}
