/*
 * Tests the label data helpers against an in-memory store and service registry that are emptied
 * before each test, with a request context for user 7 in org 100. The current user and org drive
 * the visibility filters and the validator codes, and one test switches the user to see the other
 * side. Rows come from the label builder in LabelTagObjServiceHelperTest, so each label is
 * enabled, displayed, created by user 7 in org 100 and linked to object type 2 unless a field is
 * overridden. Page tests run on mock form and list views that record the forms they show and the
 * messages they display.
 */
package kd.tsc.tsrbd.business.domain.label.service;

import static kd.tsc.tsrbd.business.domain.label.service.LabelTagObjServiceHelperTest.label;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ServiceRegistry;
import kd.tsc.tsrbd.common.entity.label.AiInsightParamEntity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LabelDataHelperTest {

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        ServiceRegistry.clear();
        // User 7 and org 100 match the creator and createorg defaults of the label builder, so
        // builder labels count as the current user's own.
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        context.setOrgId(100L);
        RequestContext.set(context);
    }

    /**
     * Keeps the rows' order, so assertions on the result also check ordering.
     */
    private static List<String> names(DynamicObject[] rows) {
        return Arrays.stream(rows).map(row -> row.getString("name")).collect(Collectors.toList());
    }

    @Test
    void personalLabelUpkeepAndValidatorCodes() {
        // Creating Java for type 2 reports state T; creating the same name for type 3 reports F,
        // and only one individual label named Java exists afterwards.
        assertEquals("T", LabelDataHelper.createILLabel("Java", 2L).get("state"));
        assertEquals("F", LabelDataHelper.createILLabel("Java", 3L).get("state"));
        assertEquals(1, LabelServiceHelper.getInstance().getIndividualLabels("Java").length);
        // Two public labels share the search prefix; the second belongs to org 200, outside the
        // context org.
        label("tsrbd_publiclabel", "JavaScript", "B");
        label("tsrbd_publiclabel", "Javac", "B", "createorg", 200L);

        // Searching Jav returns code 200 with the personal Java and the same-org public
        // JavaScript; Javac from org 200 is left out.
        Map<String, Object> found = LabelDataHelper.searchILPLLabelByName("Jav", 2L);
        assertEquals(200, found.get("code"));
        assertEquals(Arrays.asList("Java", "JavaScript"), names((DynamicObject[]) found.get("data")));
        // Validator codes follow the label's state: 199 for type 2 and 202 for type 3 at first,
        // 201 and 203 after updateILLabel with "0", and 199 for type 3 again after updateILLabel
        // with "1" and type 3.
        assertEquals(199, LabelDataHelper.createILLabelValidator("Java", 2L));
        assertEquals(202, LabelDataHelper.createILLabelValidator("Java", 3L));
        LabelDataHelper.updateILLabel("Java", "0", null);
        assertEquals(201, LabelDataHelper.createILLabelValidator("Java", 2L));
        assertEquals(203, LabelDataHelper.createILLabelValidator("Java", 3L));
        LabelDataHelper.updateILLabel("Java", "1", 3L);
        assertEquals(199, LabelDataHelper.createILLabelValidator("Java", 3L));

        // With user 8 current, no longer the user who created Java, the type 2 code moves from 199
        // to 200.
        RequestContext.get().setCurrUserId(8L);
        assertEquals(200, LabelDataHelper.createILLabelValidator("Java", 2L));
    }

    @Test
    void labelListsKeepToWhatTheUserMaySee() {
        // Seven labels across three entities: others (creator 8), far (org 200) and hidden
        // (display F) are expected to be filtered out, and ai2 has its tagobjtype overwritten with
        // null after the builder linked it to type 2.
        label("tsrbd_individuallabel", "mine", "A");
        label("tsrbd_individuallabel", "others", "A", "creator", 8L);
        label("tsrbd_publiclabel", "pub", "B");
        label("tsrbd_publiclabel", "far", "B", "createorg", 200L);
        label("tsrbd_label", "ai", "C");
        label("tsrbd_label", "hidden", "C", "display", "F");
        long otherType = label("tsrbd_label", "ai2", "C", "tagobjtype", null);

        // With no type list every visible label comes back, ai2 included; restricting to type 2
        // drops ai2, whose type link was cleared.
        assertEquals(Arrays.asList("mine", "pub", "ai", "ai2"), names(LabelDataHelper.getLabelsByObjType(null)));
        assertEquals(Arrays.asList("mine", "pub", "ai"), names(LabelDataHelper.getLabelsByObjType(Arrays.asList(2L))));
        // An extra QFilter narrows the visible set further, here to ai2 alone.
        assertEquals(Arrays.asList("ai2"), names(LabelDataHelper.getLabelsByObjType(null, new QFilter("id", "=", otherType))));
        // The object type row is written straight into MemoryStore to get a generated id for the
        // name lookup.
        DynamicObject type = MemoryStore.newRow("tsrbd_tagobjtype");
        type.set("name", "简历");
        MemoryStore.save("tsrbd_tagobjtype", new DynamicObject[]{type});
        assertEquals("简历", LabelDataHelper.getTagObjName((Long) type.getPkValue()));
        // An id with no type row yields an empty string rather than null.
        assertEquals("", LabelDataHelper.getTagObjName(1L));
    }

    @Test
    void labelServiceHelperReadsAndDeletes() {
        LabelServiceHelper service = LabelServiceHelper.getInstance();
        long pub = label("tsrbd_publiclabel", "pub", "B", "number", "P1");
        long mine = label("tsrbd_individuallabel", "mine", "A");
        // Links pub to object 55 of type 2 so that deleteTagByLabels has a tspr_labeltagobj row to
        // remove.
        new LabelTagObjServiceHelper(null).add(2L, 55L, "B", pub);

        assertEquals("P1", service.getPublicLabels("pub")[0].getString("number"));
        assertEquals("P1", service.queryOriginalOne("number", pub).getString("number"));
        assertEquals(mine, service.getIndividualLabels(Arrays.asList(mine))[0].getLong("id"));
        // Deleting by label id removes every link to pub, leaving the link table empty.
        service.deleteTagByLabels("tspr_labeltagobj", Arrays.asList(pub));
        assertEquals(0, MemoryStore.load("tspr_labeltagobj", null, null, -1).length);
        // Deleting pub from tsrbd_publiclabel also takes it out of the tsrbd_label load below,
        // which then holds only mine.
        service.delete("tsrbd_publiclabel", Arrays.asList(pub));
        assertEquals(Arrays.asList("mine"), names(MemoryStore.load("tsrbd_label", null, null, -1)));
        // getFieldTip is expected to report failure in this setup.
        assertFalse(service.getFieldTip().isSuccess());
    }

    @Test
    void labelPagesAndCallbacks() {
        FormView bill = new FormView("tstpm_srrsm");
        // The bos_list view's shown forms are never checked; the bill view records one edit page,
        // and the list view records remove then add in call order.
        LabelDataHelper.showAddLabelPage(null, new FormView("bos_list"), Arrays.asList(55L), 2L, "list");
        LabelDataHelper.showAddLabelPage(null, bill, Arrays.asList(55L), 2L, "bill");
        ListView list = new ListView("tstpm_list");
        LabelDataHelper.showRemoveLabelPage(null, list, Arrays.asList(55L), 2L, "list");
        LabelDataHelper.showAddLabelPage(null, list, Arrays.asList(55L), 2L, "list");
        // Each page carries a close callback whose action id depends on view kind and operation:
        // tsrbd_edittag for the bill, tsrbd_removetag and tsrbd_addtag for the list.
        assertEquals("tsrbd_edittag", bill.shownForms.get(0).getCloseCallBack().getActionId());
        assertEquals("tsrbd_removetag", list.shownForms.get(0).getCloseCallBack().getActionId());
        assertEquals("tsrbd_addtag", list.shownForms.get(1).getCloseCallBack().getActionId());

        AiInsightParamEntity param = new AiInsightParamEntity();
        param.setAppRsmId(55L);
        param.setTypeId(2L);
        param.setTargetKey("aipanel");
        // The ArrayList copy is growable; Arrays.asList alone is fixed-size and rejects an added
        // element.
        param.setExcludeCategorys(new ArrayList<>(Arrays.asList("A")));
        LabelDataHelper.showAppRsmDefaultLabelPage(bill, param);
        LabelDataHelper.showAppRsmPortraitPage(bill, 55L, 2L);
        FormShowParameter ai = bill.shownForms.get(1);
        // Category C is added after the caller's exclusions, giving A then C.
        assertEquals(Arrays.asList("A", "C"), ai.getCustomParam("excludeCategorys"));
        // The AI page id is kept in the bill view's page cache under
        // tsrbd_label_show_defaultpageid.
        assertEquals(ai.getPageId(), bill.getPageCache().get("tsrbd_label_show_defaultpageid"));
        // The portrait page opens as a drawer and receives the resume id as the string 55.
        assertEquals(ShowType.Drawer, bill.shownForms.get(2).getOpenStyle().getShowType());
        assertEquals("55", bill.shownForms.get(2).getCustomParam("id"));

        // Only the remove callback with result success shows a message; the add callback with a
        // null result adds none, so exactly one message is recorded.
        LabelDataHelper.handleCloseCallBack(new ClosedCallBackEvent(null, "tsrbd_removetag", "success"), bill);
        LabelDataHelper.handleCloseCallBack(new ClosedCallBackEvent(null, "tsrbd_addtag", null), bill);
        assertEquals(Arrays.asList("移除标签成功。"), bill.messages);
    }

    @Test
    void chipPanelHasOneChipPerLabelAndAPlus() {
        LabelBO bo = new LabelBO();
        bo.setName("Java");
        bo.setLabelCategory("A-1");
        // The v_ and l_ arguments reappear as prefixes of each chip's child keys, and add prefixes
        // the key add-+ of the trailing plus chip.
        FlexPanelAp panel = DrawLabelUnits.createLabelShowPanel(Arrays.asList(bo), "show", "p", "kdfont", "#fff", "v_", "l_", "add");

        List<ControlAp> chips = panel.getItems();
        // One chip keyed by the label category, then the plus chip; inside a chip the name label
        // comes before the vector control.
        assertEquals(Arrays.asList("A-1", "add-+"), chips.stream().map(ControlAp::getKey).collect(Collectors.toList()));
        List<ControlAp> first = ((FlexPanelAp) chips.get(0)).getItems();
        assertEquals(Arrays.asList("l_A-1", "v_A-1"), first.stream().map(ControlAp::getKey).collect(Collectors.toList()));
        assertEquals("Java", first.get(0).getName().getLocaleValue());
        // The plus chip holds a single control.
        assertEquals(1, ((FlexPanelAp) chips.get(1)).getItems().size());
        // A vector built with an empty second argument is expected not to be clickable.
        assertEquals(false, DrawLabelUnits.createVectorByType("kdfont", "", "v_").createControl().get("clickable"));
    }
}
