package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ServiceRegistry;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class CfgMsgTemplateHelperTest {

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        ServiceRegistry.clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        context.setOrgId(100L);
        RequestContext.set(context);
    }

    static DynamicObject row(String entity, Object... keyValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    static DynamicObjectCollection mulBase(Long... ids) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Long id : ids) {
            rows.addNew().set("fbasedataid", id);
        }
        return rows;
    }

    private static DynamicObject template(long id, long scene, long method, Long category, long org, long time, boolean enable) {
        return row("tsrbd_cfgmsgtemplate", "id", id, "msgpushscene", scene, "msgreceiver", 20L, "recrutype", 1L,
                "enable", enable, "status", "C", "createorg", org, "createtime", new Date(time), "issyspreset", false,
                "intvmethod", mulBase(method), "intvcategory", category == null ? mulBase() : mulBase(category),
                "recruscene", mulBase(), "emailtheme", "theme" + id, "emailrichtextfd_tag", "<p>" + id + "</p>",
                "smstemplate", "sms" + id);
    }

    @Test
    void latestTemplateIsNewestMatchingOne() {
        template(1L, 1010L, 1010L, 5L, 100L, 1000L, true);
        template(2L, 1010L, 1010L, null, 100L, 2000L, true);
        template(3L, 1010L, 1040L, 5L, 100L, 3000L, true);
        template(4L, 1010L, 1010L, 5L, 200L, 4000L, true);
        template(5L, 1010L, 1010L, 5L, 100L, 5000L, false);
        template(6L, 1010L, 1010L, 6L, 100L, 6000L, true);
        template(7L, 1020L, 1010L, 5L, 100L, 7000L, true);

        DynamicObject[] latest = CfgMsgTemplateHelper.queryLatestMsgTemplate(1010L, 20L, 1L, 1010L, 5L, 0L);

        assertArrayEquals(new Object[]{2L, 1L}, Arrays.stream(latest).map(DynamicObject::getPkValue).toArray());
        assertArrayEquals(new Object[]{6L, 3L, 2L, 1L}, Arrays.stream(
                CfgMsgTemplateHelper.queryLatestMsgTemplate(1010L, 20L, 1L)).map(DynamicObject::getPkValue).toArray());
        assertEquals(6, CfgMsgTemplateHelper.queryBaseData("tsrbd_cfgmsgtemplate").length);
        assertTrue(CfgMsgTemplateHelper.isMsgTemplateValid(1L));
        assertFalse(CfgMsgTemplateHelper.isMsgTemplateValid(5L));
        assertEquals("<p>1</p>", CfgMsgTemplateHelper.queryMsgTemplateEmail(1L));
    }

    @Test
    void userTemplateIsPreferredToPresetOne() {
        template(1L, 1010L, 1010L, null, 100L, 1000L, true);
        template(2L, 1010L, 1010L, null, 100L, 2000L, true);

        Map<String, String> mail = CfgMsgTemplateHelper.queryCfgMsgTemplateByPushSceneAndReceiver2IntvMail(1010L, 20L, 1L);

        assertEquals("theme2", mail.get("emailtheme"));
        assertEquals("<p>2</p>", mail.get("emailrichtext"));
        assertEquals("sms2", mail.get("smstemplate"));
        assertEquals("2", CfgMsgTemplateHelper.queryCfgMsgTemplateIdByPushSceneAndReceiver(1010L, 20L, 1L));
    }

    @Test
    void presetTemplateOrTheOnlyEnabledOneIsUsed() {
        template(1L, 1010L, 1010L, null, 100L, 1000L, true);
        template(2L, 1010L, 1010L, null, 100L, 2000L, false);
        assertEquals("theme1", CfgMsgTemplateHelper.queryCfgMsgTemplateByPushSceneAndReceiver2IntvMail(1010L, 20L, 1L).get("emailtheme"));

        template(1L, 1010L, 1010L, null, 100L, 1000L, false);
        template(2L, 1010L, 1010L, null, 100L, 2000L, true);
        assertEquals("theme2", CfgMsgTemplateHelper.queryCfgMsgTemplateByPushSceneAndReceiver2IntvMail(1010L, 20L, 1L).get("emailtheme"));
        assertEquals("", CfgMsgTemplateHelper.queryCfgMsgTemplateByPushSceneAndReceiver2IntvMail(1099L, 20L, 1L).get("emailtheme"));
    }

    @Test
    void channelLookups() {
        row("msg_channel", "id", 11L, "number", "email", "name", "Email", "enable", "1");
        row("msg_channel", "id", 12L, "number", "sms", "name", "SMS", "enable", "0");
        row("msg_channel", "id", 13L, "number", "yunzhijia", "name", "YZJ", "enable", "1");
        row("tsrbd_msg_channel", "channel", 11L, "index", 1);
        row("tsrbd_msg_channel", "channel", 12L, "index", 2);

        assertArrayEquals(new Object[]{12L, 11L}, Arrays.stream(CfgMsgTemplateHelper.queryMsgChannels(null)).map(DynamicObject::getPkValue).toArray());
        assertArrayEquals(new Object[]{11L}, Arrays.stream(CfgMsgTemplateHelper.queryCfgMsgChannels(null)).map(DynamicObject::getPkValue).toArray());
        Map<Long, Boolean> enable = CfgMsgTemplateHelper.batchQueryChannelEnable(Arrays.asList(11L, 12L));
        assertEquals(Boolean.TRUE, enable.get(11L));
        assertEquals(Boolean.FALSE, enable.get(12L));
        assertEquals(Collections.emptyMap(), CfgMsgTemplateHelper.batchQueryChannelEnable(Collections.singletonList(99L)));
    }

    @Test
    void sceneAndVariableLookups() {
        row("tsrbd_cfgmsgcategory", "id", 1L, "name", "面试", "number", "intv", "enable", "1");
        row("tsrbd_cfgmsgcategory", "id", 2L, "name", "旧分类", "number", "old", "enable", "0");
        row("tsrbd_cfgmsgscene", "id", 1010L, "name", "安排面试", "number", "arrange", "group", 1L);
        row("tsrbd_cfgmsgscene", "id", 1070L, "name", "取消offer", "number", "canceloffer", "group", 2L);
        row("tsrbd_cfgmsgrecvtype", "id", 20L, "name", "候选人", "number", "candidate", "pushmsgscene", mulBase(1010L));
        row("tsrbd_cfgmsgtempfd", "name", "面试地点", "fieldname", "interviewlocation", "index", 2, "enable", "1",
                "msgpushscene", mulBase(1010L), "msgreceiver", mulBase(20L), "msgchannel", mulBase(11L));
        row("tsrbd_cfgmsgtempfd", "name", "姓名", "fieldname", "name", "index", 1, "enable", "1",
                "msgpushscene", mulBase(1010L), "msgreceiver", mulBase(20L), "msgchannel", mulBase(11L));
        row("tsrbd_cfgmsgtempfd", "name", "职位", "fieldname", "position", "index", 3, "enable", "0",
                "msgpushscene", mulBase(1010L), "msgreceiver", mulBase(20L), "msgchannel", mulBase(11L));
        row("tsrbd_cfgmsgtemplate", "id", 9L, "msgpushscene", 1070L, "issyspreset", true, "status", "B");

        assertArrayEquals(new Object[]{1L}, Arrays.stream(CfgMsgTemplateHelper.queryAllMsgCategoryScene()).map(DynamicObject::getPkValue).toArray());
        DynamicObject scene = CfgMsgTemplateHelper.queryMsgSceneByCategory(1L)[0];
        assertEquals("安排面试", CfgMsgTemplateHelper.getTreeNode(scene, "scene", "1").getText());
        assertEquals(1, CfgMsgTemplateHelper.queryMsgReceiverTypeByMsgScene(1010L).length);
        assertArrayEquals(new Object[]{"name", "interviewlocation"}, Arrays.stream(
                CfgMsgTemplateHelper.queryMsgFieldVariableByScene("arrange", "candidate")).map(v -> v.getString("fieldname")).toArray());
        assertEquals(2, CfgMsgTemplateHelper.getMsgTempVariables(1010L, 20L, 11L).length);
        assertEquals("姓名", CfgMsgTemplateHelper.queryVariablesNameByField("name", 1010L)[0].getString("name"));
        assertEquals("{面试地点}", CfgMsgTempFdHelper.getInstance().getCfgMsgTempFdOfInterview().get("interviewlocation"));
        assertTrue(CfgMsgTemplateHelper.queryMsgTemplateIsCancelScene(9L));
        assertTrue(CfgMsgTemplateHelper.queryMsgTemplateIsSysPreSet(9L));
        assertEquals("B", CfgMsgTemplateHelper.queryStatusById(9L));
    }
}
