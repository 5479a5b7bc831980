/*
 * Tests PermissionHelper and PermItemCommonService against in-memory permission data. That data is
 * made of grants from PermissionServiceHelper.grant, data rules given as QFilter, and rows in
 * "perm_superuser" and "perm_permitem". The org-scope test shows that a grant on org 0 widens a
 * user's orgs to every saved org. setUp clears the store and makes user 7 current. The page tests
 * use appFileView to place the page inside a bill view, so item operations are checked on the
 * parent bill's entity and pk.
 */
package kd.tsc.tsrbd.business.domain.perm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class PermissionTest {

    /**
     * Permission item id used for the grants and checks in the org-scope test.
     */
    private static final String VIEW_ITEM = "47150e89000000ac";

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        RequestContext.set(context);
    }

    /**
     * The arguments alternate field name and value, e.g. save("tssrm_appfile", "status", "A")
     * saves one row with status "A". An odd count reads keyValues[i + 1] past the end and throws
     * ArrayIndexOutOfBoundsException. The saved row is returned so tests can read its pk.
     */
    static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject row = new DynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        new HRBaseServiceHelper(entity).saveOne(row);
        return row;
    }

    @Test
    void orgScopedPermissionNeedsASuperUserOrAGrantedOrg() {
        save("bos_org", "id", 100L);
        save("bos_org", "id", 200L);
        // Without any grant, the check fails and the org list is empty.
        assertFalse(PermissionHelper.checkPermission(7L, "tsrbd", "tsrbd_channel", VIEW_ITEM));
        assertTrue(PermissionHelper.getCurrentAllPermOrgList("tsrbd", "tsrbd_channel").isEmpty());
        // A grant on org 200 alone passes the check and yields exactly [200].
        PermissionServiceHelper.grant(7L, 200L, "tsrbd_channel", VIEW_ITEM);
        assertTrue(PermissionHelper.checkPermission(7L, "tsrbd", "tsrbd_channel", VIEW_ITEM));
        assertEquals(Collections.singletonList(200L), PermissionHelper.getAllPermOrgList(7L, "tsrbd", "tsrbd_channel"));
        // A grant on org 0 makes the list hold both saved orgs, 100 then 200, and sets
        // hasAllOrgPerm.
        PermissionServiceHelper.grant(7L, 0L, "tsrbd_channel", VIEW_ITEM);
        assertEquals(Arrays.asList(100L, 200L), PermissionHelper.getCurrentAllPermOrgList("tsrbd", "tsrbd_channel"));
        assertTrue(PermissionHelper.getCurrentAllPermOrgResult("tsrbd", "tsrbd_channel").hasAllOrgPerm());

        // A row in "perm_superuser" lets user 8 pass for an entity and item never granted to
        // anyone.
        save("perm_superuser", "user", 8L);
        assertTrue(PermissionHelper.checkPermission(8L, "tsrbd", "tsrbd_other", "x"));
    }

    @Test
    void operationPermissionNeedsTheFunctionGrantAndAMatchingDataRule() {
        DynamicObject open = save("tssrm_appfile", "status", "A");
        DynamicObject closed = save("tssrm_appfile", "status", "B");
        assertFalse(PermissionHelper.hasFunctionPerm("tssrm_appfile", "invite"));
        PermissionServiceHelper.grant(7L, 0L, "tssrm_appfile", "invite");
        assertTrue(PermissionHelper.hasFunctionPerm("tssrm_appfile", "invite"));
        // With the function grant but no data rule, hasOpPerm passes even for the row with status
        // "B".
        assertTrue(PermissionHelper.hasOpPerm("tssrm_appfile", "invite", closed.getPkValue()));
        // After the rule status = "A", only the open row passes. A null pk still returns true.
        PermissionServiceHelper.setDataRule(7L, "tssrm_appfile", "invite", new QFilter("status", "=", "A"));
        assertTrue(PermissionHelper.hasOpPerm("tssrm_appfile", "invite", open.getPkValue()));
        assertFalse(PermissionHelper.hasOpPerm("tssrm_appfile", "invite", closed.getPkValue()));
        assertTrue(PermissionHelper.hasOpPerm("tssrm_appfile", "invite", null));
    }

    /** The application-file page inside its bill view, as the host opens it. */
    private FormView appFileView(DynamicObject appFile) {
        // The caption "Application file" is what the denial message names. The app file is set as
        // the bill's data entity, so getPermItemEntityId reports its pk.
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tssrm_appfile");
        parameter.setCaption("Application file");
        FormView bill = new FormView(parameter);
        ((kd.bos.mvc.form.FormDataModel) bill.getModel()).setDataEntity(appFile);
        FormView page = new FormView("tssrm_appfile_view");
        page.setParentView(bill);
        return page;
    }

    @Test
    void registeredItemOperationIsCheckedOnTheBillItBelongsTo() {
        DynamicObject appFile = save("tssrm_appfile", "status", "A");
        // Registers the item "tsc_appfile_invite" under the name "Invite", which the denial
        // message quotes.
        save("perm_permitem", "id", "tsc_appfile_invite", "name", "Invite");
        FormView page = appFileView(appFile);
        PermItemCommonService service = PermItemCommonService.getInstance();

        // "btninvite" maps to that item. The page has three item operations, all on toolbar
        // "toolbarap", while the list view of the same entity has one.
        assertEquals("tsc_appfile_invite", service.getOpPermItem("btninvite", page).getPermissionId());
        assertEquals(3, service.getPermItemOpList(page).size());
        assertEquals(Collections.singleton("toolbarap"), service.getPermItemOpToolBarSet(page));
        assertEquals(1, service.getPermItemOpList(new ListView("tssrm_appfile")).size());
        // item2 of the returned pair is the pk of the parent bill's data entity, not of the page.
        assertEquals(appFile.getPkValue(), service.getPermItemEntityId(service.getOpPermItem("btninvite", page), page).item2);

        // The string form adds a message built from the bill caption and the item name. The
        // LocaleString form adds a shorter message built from the given name.
        assertFalse(service.checkPermItemOp("btninvite", "invite", page));
        assertEquals("无“Application file”的“Invite”权限，请联系管理员。", page.messages.get(0));
        assertFalse(service.checkPermItemOp(service.getOpPermItem("btneliminate", page), new LocaleString("Eliminate"), page));
        assertEquals("您暂无Eliminate权限", page.messages.get(1));
        // The grant is made on "tssrm_appfile", the bill's entity, not on the page's form id. A
        // control with no registered item passes without any grant.
        PermissionServiceHelper.grant(7L, 0L, "tssrm_appfile", "tsc_appfile_invite");
        assertTrue(service.checkPermItemOp("btninvite", "invite", page));
        assertTrue(service.checkPermItemOp("unregistered", "save", page));
    }

    @Test
    void deniedItemsAreHiddenAndAllDeniedMakesThePageViewOnly() {
        // With no item granted, loading switches the page to VIEW status.
        FormView page = appFileView(save("tssrm_appfile", "status", "A"));
        CardEntry cards = page.addControl(new CardEntry("cardentryap", new DynamicObject[]{new DynamicObject(), new DynamicObject()}));
        PermItemCommonService.getInstance().loadDataHandleViewPerm(page);
        assertEquals(OperationStatus.VIEW, page.getFormShowParameter().getStatus());

        // A fresh page is needed because the first one was switched to view.
        page = appFileView(save("tssrm_appfile", "status", "A"));
        cards = page.addControl(new CardEntry("cardentryap", new DynamicObject[]{new DynamicObject(), new DynamicObject()}));
        page.addControl(new Control("btninvite"));
        // Once only invite is granted, loading sets "perm_check_custom_param" to -1. Binding then
        // shows "btninvite", hides "btneliminate", hides "remark" on card row 1, and leaves no
        // "perm_checked_map" in the page cache.
        PermissionServiceHelper.grant(7L, 0L, "tssrm_appfile", "tsc_appfile_invite");
        PermItemCommonService.getInstance().loadDataHandleViewPerm(page);
        assertEquals(-1, (int) page.getFormShowParameter().getCustomParam("perm_check_custom_param"));
        PermItemCommonService.getInstance().afterBindDataHandleViewPerm(page);
        assertTrue(page.getControl("btninvite").isVisible());
        assertFalse(page.getControl("btneliminate").isVisible());
        assertFalse(cards.isChildVisible(1, "remark"));
        assertNull(page.getPageCache().get("perm_checked_map"));
    }

    @Test
    void assessmentComboKeepsOnlyTheGrantedChoices() {
        // An assessment page under an app-file view. Only "tsc_assess_reject" is granted, on
        // "tssrm_assessment".
        FormView page = new FormView("tssrm_assessment");
        page.setParentView(new FormView("tssrm_appfile"));
        ComboProp prop = new ComboProp();
        prop.setComboItems(Arrays.asList(new ValueMapItem(null, "pass", new LocaleString("Pass")),
                new ValueMapItem(null, "reject", new LocaleString("Reject"))));
        ComboEdit combo = page.addControl(new ComboEdit("combofield", prop, "cardentryap"));
        PermissionServiceHelper.grant(7L, 0L, "tssrm_assessment", "tsc_assess_reject");
        PermItemCommonService.getInstance().loadDataHandleViewPerm(page);
        PermItemCommonService.getInstance().afterBindDataHandleViewPerm(page);
        // After load and bind, the combo keeps just the "reject" choice, and the control "pass" is
        // hidden.
        assertEquals(1, combo.getComboItems().size());
        assertEquals("reject", combo.getComboItems().get(0).getValue());
        assertFalse(page.getControl("pass").isVisible());
    }
}
