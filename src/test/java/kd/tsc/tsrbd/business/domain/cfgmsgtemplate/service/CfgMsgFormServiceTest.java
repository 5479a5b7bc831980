/*
 * Tests the template form helpers that build variable labels, fill channel combos and run channel
 * checks on an in-memory FormView. setUp seeds four enabled field rows for scene 1010, receiver 20
 * and the email channel. Each test calls CfgMsgFormService statics, then reads back what they
 * wrote into the view's control metadata, page cache, model or client actions. Rows come from the
 * shared row and mulBase helpers, so the store is cleared before every test to keep earlier rows
 * out of the queries.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import static kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelperTest.mulBase;
import static kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelperTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.MulComboEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.tsc.tsrbd.common.constants.MsgTplConstants;

class CfgMsgFormServiceTest {

    /**
     * Channel keys come from the shared constants, so the test uses the same ids the production
     * code compares against.
     */
    private static final long EMAIL = MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY;
    private static final long SMS = MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY;

    private FormView view;

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        view = new FormView("tsrbd_cfgmsgtemplate");
        // Each pair is a field name and its display label; the loop index becomes the row's sort
        // index, 0 to 3.
        String[][] fields = {{"name", "姓名"}, {"interviewlocation", "面试地点"}, {"interviewvediolocation", "视频地址"}, {"offerurl", "offer链接"}};
        for (int i = 0; i < fields.length; i++) {
            row("tsrbd_cfgmsgtempfd", "fieldname", fields[i][0], "name", fields[i][1], "index", i, "enable", "1",
                    "msgpushscene", mulBase(1010L), "msgreceiver", mulBase(20L), "msgchannel", mulBase(EMAIL));
        }
    }

    /**
     * Casts the item list that the service stored for a flex panel and joins the item keys with
     * commas, so an empty list gives "".
     */
    @SuppressWarnings("unchecked")
    private String labelKeys(String flex) {
        return ((List<Map<String, Object>>) view.controlMetadata.get(flex).get("items")).stream()
                .map(item -> (String) item.get("key")).collect(Collectors.joining(","));
    }

    @Test
    void variableLabelsFollowChannelInterviewMethodAndSendType() {
        // The channel list is passed comma-wrapped, the same form the multi-select value takes in
        // the model. With method 1010 and send type "2", only the first two seeded fields are
        // expected, in index order, each keyed "labelemail_" plus the field name.
        CfgMsgFormService.updateMsgTempVariablesLabel(view, 1010L, 20L, "," + EMAIL + ",", 1010L, "2");
        assertEquals("labelemail_name,labelemail_interviewlocation", labelKeys("flexpanelap131211"));

        // With ",1040," in the model and send type "1", interviewlocation drops out and the video
        // address and offer link fields are expected instead.
        view.getModel().setValue("intvmethodlist", ",1040,");
        CfgMsgFormService.reloadMsgTempVariablesLabelData(view, 1010L, 20L, EMAIL, "email", "1");
        assertEquals("labelemail_name,labelemail_interviewvediolocation,labelemail_offerurl", labelKeys("emailvariablesap"));

        CfgMsgFormService.clearMsgTempVariablesLabelData(view, "emailvariablesap");
        assertEquals("", labelKeys("emailvariablesap"));
        // The map goes from field name to display label for the scene and receiver.
        assertEquals("姓名", CfgMsgFormService.constructLabelVariablesMap(1010L, 20L).get("name"));
    }

    @Test
    void newChannelTakesTheEmailVariables() {
        // Channel 77 has no seeded field rows, yet the labels are expected to come from the email
        // fields: the first id is "email_name" and all four variables are returned.
        List<Map<String, String>> labels = CfgMsgFormService.constructMsgTempVariables("email", 1010L, 20L, 77L);

        assertEquals("email_name", labels.get(0).get("id"));
        assertEquals(4, CfgMsgTemplateHelper.getMsgTempVariables(1010L, 20L, 77L).length);
    }

    @Test
    void channelComboAndChecks() {
        // Three channel rows, built in memory and never saved, carrying just id, number and name.
        DynamicObject[] channels = {channel(EMAIL, "email", "邮件"), channel(SMS, "sms", "短信"), channel(3L, "sysnotice", "系统通知")};
        MulComboEdit combo = new MulComboEdit();
        combo.setKey("msgchannellist");
        view.addControl(combo);

        // The receiver variant is expected to offer only the email channel. The plain variant
        // keeps two of the three channels and caches a value-to-name JSON map under "comboItem" in
        // the page cache, which fastjson reads back.
        CfgMsgFormService.loadComboItemsInMultiComboEditForReceiver(view, channels, "msgchannellist");
        assertEquals(String.valueOf(EMAIL), combo.getComboItems().stream().map(item -> item.getValue()).collect(Collectors.joining(",")));
        CfgMsgFormService.loadComboItemsInMultiComboEdit(view, channels, "msgchannellist");
        assertEquals(2, combo.getComboItems().size());
        assertEquals("短信", com.alibaba.fastjson.JSON.parseObject(view.getPageCache().get("comboItem")).get(String.valueOf(SMS)));

        // With the SMS key and a second channel id selected, both channel checks and the
        // email-theme check are expected to pass; once only email is left, validMsgChannel turns
        // false.
        view.getModel().setValue("msgchannellist", "," + SMS + ",475756772099906560,");
        view.getModel().setValue("msgpushscene", 1010L);
        assertTrue(CfgMsgFormService.validMsgChannel(view));
        assertTrue(CfgMsgFormService.validMsgChannelContainsYZJ(view));
        assertTrue(CfgMsgFormService.validEmailthemeIsEmpty(view));
        // The empty pieces produced by the leading commas are expected to be skipped, and the rest
        // parsed to longs in order.
        assertEquals(Arrays.asList(SMS, 475756772099906560L), CfgMsgFormService.getChannelListId(",," + SMS + ",475756772099906560"));
        view.getModel().setValue("msgchannellist", "," + EMAIL + ",");
        assertFalse(CfgMsgFormService.validMsgChannel(view));

        CfgMsgFormService.slidePreviewForm(view, "tsrbd_msgpreview");
        // The recorded client action at index 1 is expected to be named "showSlideBill".
        assertEquals("showSlideBill", view.clientActions.get(1)[0]);
    }

    private static DynamicObject channel(long id, String number, String name) {
        DynamicObject channel = new DynamicObject();
        channel.set("id", id);
        channel.set("number", number);
        channel.set("name", name);
        return channel;
    }
}
