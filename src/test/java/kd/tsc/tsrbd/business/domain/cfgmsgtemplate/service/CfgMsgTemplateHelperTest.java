/*
 * Tests CfgMsgTemplateHelper queries against an in-memory store, covering templates, channels,
 * message categories and scenes, receiver types and field variables. Each test saves rows through
 * row, using mulBase for multi-select base data, then checks which rows the helper returns and in
 * what order. setUp clears the store and sets a request context with org 100; a template saved
 * under org 200 is expected to be left out. row and mulBase are public static so
 * CfgMsgFormServiceTest can reuse them for its own fixtures.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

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
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CfgMsgTemplateHelperTest {

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        RequestContext context = new RequestContext();
        context.setOrgId(100L);
        RequestContext.set(context);
    }

    /**
     * keyValues must alternate property name and value, so its length must be even. The row is
     * saved at once so that the helper queries can find it.
     */
    public static DynamicObject row(String entity, Object... keyValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    /**
     * Each id becomes one entry with fbasedataid set, the shape of a multi-select base data field;
     * passing no ids gives an empty collection.
     */
    public static DynamicObjectCollection mulBase(Long... ids) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        Arrays.stream(ids).forEach(id -> rows.addNew().set("fbasedataid", id));
        return rows;
    }

    /**
     * Seeds one template. createtime is new Date(id), so a higher id means a newer row, and the
     * ordering assertions rely on that. A null category stores an empty category list, and
     * receiver 20, type 1 and status "C" are fixed.
     */
    private static void template(long id, long scene, long method, Long category, long org, boolean enable) {
        row("tsrbd_cfgmsgtemplate", "id", id, "msgpushscene", scene, "msgreceiver", 20L, "recrutype", 1L, "enable", enable,
                "status", "C", "createorg", org, "createtime", new Date(id), "intvmethod", mulBase(method),
                "intvcategory", category == null ? mulBase() : mulBase(category), "emailtheme", "theme" + id,
                "emailrichtextfd_tag", "<p>" + id + "</p>", "smstemplate", "sms" + id);
    }

    /**
     * Collects primary keys so that results can be compared as plain lists.
     */
    private static Object[] ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(DynamicObject::getPkValue).toArray();
    }

    /**
     * Shortcut for the email theme resolved for scene 1010, receiver 20 and type 1.
     */
    private static String theme() {
        return CfgMsgTemplateHelper.queryCfgMsgTemplateByPushSceneAndReceiver2IntvMail(1010L, 20L, 1L).get("emailtheme");
    }

    @Test
    void latestTemplateIsNewestMatchingOne() {
        // Rows 3 to 7 each differ from row 1 in one respect: interview method, org, enable flag,
        // category or scene.
        template(1L, 1010L, 1010L, 5L, 100L, true);
        template(2L, 1010L, 1010L, null, 100L, true);
        template(3L, 1010L, 1040L, 5L, 100L, true);
        template(4L, 1010L, 1010L, 5L, 200L, true);
        template(5L, 1010L, 1010L, 5L, 100L, false);
        template(6L, 1010L, 1010L, 6L, 100L, true);
        template(7L, 1020L, 1010L, 5L, 100L, true);

        // With method 1010 and category 5, rows 1 and 2 match, and row 2 counts even though it has
        // no category. Row 6 (category 6) and row 3 (method 1040) are excluded, and the order is
        // newest first.
        assertEquals(Arrays.asList(2L, 1L), Arrays.asList(ids(CfgMsgTemplateHelper.queryLatestMsgTemplate(1010L, 20L, 1L, 1010L, 5L, 0L))));
        // Without the method and category filters, rows 6 and 3 join in. Rows 4, 5 and 7 stay out
        // because of their org, disabled flag and scene.
        assertEquals(Arrays.asList(6L, 3L, 2L, 1L), Arrays.asList(ids(CfgMsgTemplateHelper.queryLatestMsgTemplate(1010L, 20L, 1L))));
        // queryBaseData is expected to return six of the seven saved rows.
        assertEquals(6, CfgMsgTemplateHelper.queryBaseData("tsrbd_cfgmsgtemplate").length);
        assertTrue(CfgMsgTemplateHelper.isMsgTemplateValid(1L));
        assertFalse(CfgMsgTemplateHelper.isMsgTemplateValid(5L));
        // The stored emailrichtextfd_tag value comes back as the template's email body.
        assertEquals("<p>1</p>", CfgMsgTemplateHelper.queryMsgTemplateEmail(1L));
    }

    @Test
    void userTemplateIsPreferredToPresetOne() {
        // Two identical enabled templates are saved, and the newer one, id 2, is expected to win.
        template(1L, 1010L, 1010L, null, 100L, true);
        template(2L, 1010L, 1010L, null, 100L, true);

        Map<String, String> mail = CfgMsgTemplateHelper.queryCfgMsgTemplateByPushSceneAndReceiver2IntvMail(1010L, 20L, 1L);

        // A TreeMap sorts the keys, so the string comparison does not depend on the helper's map
        // order; the body key reads emailrichtext.
        assertEquals("{emailrichtext=<p>2</p>, emailtheme=theme2, smstemplate=sms2}", new java.util.TreeMap<>(mail).toString());
        // The chosen id comes back as a string.
        assertEquals("2", CfgMsgTemplateHelper.queryCfgMsgTemplateIdByPushSceneAndReceiver(1010L, 20L, 1L));
    }

    @Test
    void presetTemplateOrTheOnlyEnabledOneIsUsed() {
        template(1L, 1010L, 1010L, null, 100L, true);
        template(2L, 1010L, 1010L, null, 100L, false);
        assertEquals("theme1", theme());

        // Re-saving ids 1 and 2 with flipped enable flags is expected to replace the earlier rows,
        // so the theme follows whichever row is still enabled; once both are disabled it is "".
        template(1L, 1010L, 1010L, null, 100L, false);
        template(2L, 1010L, 1010L, null, 100L, true);
        assertEquals("theme2", theme());
        template(2L, 1010L, 1010L, null, 100L, false);
        assertEquals("", theme());
    }

    @Test
    void channelLookups() {
        // Channel 13 has no tsrbd_msg_channel row and is never returned. Both registered channels
        // are expected from queryMsgChannels, 12 first, while queryCfgMsgChannels keeps only
        // enabled 11.
        row("msg_channel", "id", 11L, "number", "email", "enable", "1");
        row("msg_channel", "id", 12L, "number", "sms", "enable", "0");
        row("msg_channel", "id", 13L, "number", "yunzhijia", "enable", "1");
        row("tsrbd_msg_channel", "channel", 11L, "index", 1);
        row("tsrbd_msg_channel", "channel", 12L, "index", 2);

        assertEquals(Arrays.asList(12L, 11L), Arrays.asList(ids(CfgMsgTemplateHelper.queryMsgChannels(null))));
        assertEquals(Arrays.asList(11L), Arrays.asList(ids(CfgMsgTemplateHelper.queryCfgMsgChannels(null))));
        assertEquals("{11=true, 12=false}", CfgMsgTemplateHelper.batchQueryChannelEnable(Arrays.asList(11L, 12L)).toString());
        // An unknown id is left out of the map rather than mapped to false.
        assertEquals(Collections.emptyMap(), CfgMsgTemplateHelper.batchQueryChannelEnable(Collections.singletonList(99L)));
    }

    @Test
    void sceneAndVariableLookups() {
        // Category 2 is disabled, so only category 1 is expected back.
        row("tsrbd_cfgmsgcategory", "id", 1L, "enable", "1");
        row("tsrbd_cfgmsgcategory", "id", 2L, "enable", "0");
        row("tsrbd_cfgmsgscene", "id", 1010L, "name", "安排面试", "number", "arrange", "group", 1L);
        row("tsrbd_cfgmsgrecvtype", "id", 20L, "number", "candidate", "pushmsgscene", mulBase(1010L));
        // Each entry is field name, label, sort index as a string, and enable flag; position is
        // disabled.
        String[][] fields = {{"interviewlocation", "面试地点", "2", "1"}, {"name", "姓名", "1", "1"}, {"position", "职位", "3", "0"}};
        for (String[] f : fields) {
            row("tsrbd_cfgmsgtempfd", "fieldname", f[0], "name", f[1], "index", f[2], "enable", f[3],
                    "msgpushscene", mulBase(1010L), "msgreceiver", mulBase(20L), "msgchannel", mulBase(11L));
        }
        // Template 9 has scene 1070, the preset flag and status "B", which the last three
        // assertions read back.
        row("tsrbd_cfgmsgtemplate", "id", 9L, "msgpushscene", 1070L, "issyspreset", true, "status", "B");

        assertEquals(Arrays.asList(1L), Arrays.asList(ids(CfgMsgTemplateHelper.queryAllMsgCategoryScene())));
        DynamicObject scene = CfgMsgTemplateHelper.queryMsgSceneByCategory(1L)[0];
        assertEquals("安排面试", CfgMsgTemplateHelper.getTreeNode(scene, "scene", "1").getText());
        assertEquals(1, CfgMsgTemplateHelper.queryMsgReceiverTypeByMsgScene(1010L).length);
        // Looked up by scene number and receiver number, the results are expected in index order
        // with disabled position left out.
        assertEquals(Arrays.asList("name", "interviewlocation"), Arrays.asList(Arrays.stream(
                CfgMsgTemplateHelper.queryMsgFieldVariableByScene("arrange", "candidate")).map(v -> v.getString("fieldname")).toArray()));
        assertEquals("姓名", CfgMsgTemplateHelper.queryVariablesNameByField("name", 1010L)[0].getString("name"));
        // The interview field map is expected to wrap each label in braces, the placeholder form
        // that templates use.
        assertEquals("{面试地点}", CfgMsgTempFdHelper.getInstance().getCfgMsgTempFdOfInterview().get("interviewlocation"));
        assertTrue(CfgMsgTemplateHelper.queryMsgTemplateIsCancelScene(9L));
        assertTrue(CfgMsgTemplateHelper.queryMsgTemplateIsSysPreSet(9L));
        assertEquals("B", CfgMsgTemplateHelper.queryStatusById(9L));
    }
}
