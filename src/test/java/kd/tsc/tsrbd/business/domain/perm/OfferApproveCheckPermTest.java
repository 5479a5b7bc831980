/*
 * Tests the offer-approval permission checks that CheckPermFactory returns by key. The results of
 * skipCheckPerm, isApprover and isVisible depend on several inputs: the app id the bill view was
 * opened under, the approval records and pending approvers held by WorkflowServiceHelper, the bill
 * status, and flags that setPermCache writes into the page cache of the offer page. setUp clears
 * the in-memory store and the workflow state, then makes user 7 current. It saves one offer bill
 * with status "B" and applicant 7, and every test reuses that bill through offerView and
 * setBillStatus.
 */
package kd.tsc.tsrbd.business.domain.perm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.perm.offerapprove.AbstractCheckPerm;
import kd.tsc.tsrbd.business.domain.perm.offerapprove.CheckPermFactory;
import kd.tsc.tsrbd.business.domain.perm.offerapprove.OfferApproveCheckPerm;
import kd.tsc.tsrbd.business.domain.perm.offerapprove.OfferInfoCheckPerm;

class OfferApproveCheckPermTest {

    /**
     * Key of the bill saved in setUp. It is the pk of every view from offerView, and as a string
     * it is the workflow key for approval records and approvers.
     */
    private long billId;

    @BeforeEach
    void setUp() {
        // Both stores are emptied before each test, so bills, approval records and approvers from
        // an earlier test cannot change the results.
        MemoryStore.clear();
        WorkflowServiceHelper.clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        // User 7 is both the current user and the bill's applicant.
        RequestContext.set(context);
        DynamicObject bill = new DynamicObject();
        bill.set("billstatus", "B");
        bill.set("applicant", 7L);
        // The key that saveOne returns is cast to Long and kept for the other helpers.
        billId = (Long) new HRBaseServiceHelper("tso_offerbillinfo").saveOne(bill);
    }

    /**
     * Each call builds a new bill view with an empty page cache. The tests pass "wftask" where the
     * checks are expected to apply and "tso" where approval records must not let a user skip.
     */
    private FormView offerView(String appId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tso_offerbillinfo");
        parameter.setAppId(appId);
        parameter.setPkId(billId);
        return new FormView(parameter);
    }

    /**
     * Loads the bill, changes only its status and saves it again. The tests use this to move the
     * bill to "G" partway through.
     */
    private void setBillStatus(String status) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tso_offerbillinfo");
        DynamicObject bill = helper.loadSingle(billId);
        bill.set("billstatus", status);
        helper.saveOne(bill);
    }

    @Test
    void pastAndPendingApproversOfTheBillSkipThePermissionCheck() {
        AbstractCheckPerm check = CheckPermFactory.getInstance().getCheckPerm("offerapprove");
        String key = String.valueOf(billId);
        // With no approval records yet, the applicant alone does not skip the check.
        assertFalse(check.skipCheckPerm(offerView("wftask"), 7L));
        WorkflowServiceHelper.addApprovalRecord(key, 8L, "submit");
        WorkflowServiceHelper.addApprovalRecord(key, 9L, "reject");
        // User 9 has a "reject" record and skips on the "wftask" view. User 8 has only a "submit"
        // record and does not. User 9 on a "tso" view also does not, so the app id gates the skip.
        assertTrue(check.skipCheckPerm(offerView("wftask"), 9L));
        assertFalse(check.skipCheckPerm(offerView("wftask"), 8L));
        assertFalse(check.skipCheckPerm(offerView("tso"), 9L));

        // Making 7 a pending approver counts while the bill is in status "B".
        WorkflowServiceHelper.setApprovers(key, Collections.singletonList(7L));
        assertTrue(check.isApprover(key, 7L));
        // In status "G" the pending approver 7 no longer counts, but user 9, with a past "reject"
        // record, still does.
        setBillStatus("G");
        assertFalse(check.isApprover(key, 7L));
        assertTrue(check.isApprover(key, 9L));
        // An unknown key yields null, so callers of getCheckPerm must handle a missing check.
        assertNull(CheckPermFactory.getInstance().getCheckPerm("other"));
    }

    @Test
    void resumeAndExpChecksReadTheFlagsTheApprovalPageCached() {
        // Builds a view tree under the offer page: the resume tab and the resume page are its
        // children, and the experience page sits under the tab. The experience check must
        // therefore reach the offer page's cache through two parents.
        FormView offer = offerView("wftask");
        FormView tab = new FormView("tstpm_rsmtab");
        tab.setParentView(offer);
        FormView rsm = new FormView("tstpm_rsm");
        rsm.getFormShowParameter().setAppId("wftask");
        rsm.setParentView(offer);
        FormView exp = new FormView("tstpm_rsmexp");
        exp.getFormShowParameter().setAppId("wftask");
        exp.setParentView(tab);

        // Nothing is cached on the offer page yet, so neither check skips.
        assertFalse(CheckPermFactory.getInstance().getCheckPerm("rsm").skipCheckPerm(rsm, 7L));
        assertFalse(CheckPermFactory.getInstance().getCheckPerm("rsmexp").skipCheckPerm(exp, 7L));
        // An "isApprover" value of "true" in the parent's cache lets both the "rsm" and the "arfr"
        // checks skip on the resume page.
        offer.getPageCache().put("isApprover", "true");
        assertTrue(CheckPermFactory.getInstance().getCheckPerm("rsm").skipCheckPerm(rsm, 7L));
        assertTrue(CheckPermFactory.getInstance().getCheckPerm("arfr").skipCheckPerm(rsm, 7L));
        // With "isApprover" set to "false", a "hasAllCandPerm" value of "true" alone lets the
        // "arfrexp" check skip on the experience page two levels down.
        offer.getPageCache().put("isApprover", "false");
        offer.getPageCache().put("hasAllCandPerm", "true");
        assertTrue(CheckPermFactory.getInstance().getCheckPerm("arfrexp").skipCheckPerm(exp, 7L));
    }

    @Test
    void approvalPageCachesItsFlagsAndHidesFromNonApproversWithoutCandidatePermission() {
        FormView view = offerView("wftask");
        OfferApproveCheckPerm check = new OfferApproveCheckPerm();
        // Without any grant, setPermCache stores "isApprover" as "false" and leaves
        // "skipCheckPerm" unset, and isVisible returns false for a plugin bound to that view.
        check.setPermCache(view);
        assertEquals("false", view.getPageCache().get("isApprover"));
        assertNull(view.getPageCache().get("skipCheckPerm"));
        AbstractFormPlugin plugin = new AbstractFormPlugin() { };
        plugin.setView(view);
        assertFalse(check.isVisible(plugin));

        // A grant for user 7 on org 0 for "tstpm_srscarfmrsm" makes setPermCache store
        // "skipCheckPerm" as "true" on a new view, and the page becomes visible.
        PermissionServiceHelper.grant(7L, 0L, "tstpm_srscarfmrsm", "47150e89000000ac");
        FormView granted = offerView("wftask");
        check.setPermCache(granted);
        assertEquals("true", granted.getPageCache().get("skipCheckPerm"));
        plugin.setView(granted);
        assertTrue(check.isVisible(plugin));
        // Status "G" with "hasAllCandPerm" set to "false" hides the page, even though
        // "skipCheckPerm" is still "true" in the cache.
        setBillStatus("G");
        granted.getPageCache().put("hasAllCandPerm", "false");
        assertFalse(check.isVisible(plugin));

        // The offer-info check skips on the granted view. On a "tso" view, its setPermCache stores
        // "hasAllCandPerm" as "true", and the page is visible.
        OfferInfoCheckPerm info = new OfferInfoCheckPerm();
        assertTrue(info.skipCheckPerm(granted, 7L));
        FormView plain = offerView("tso");
        info.setPermCache(plain);
        assertEquals("true", plain.getPageCache().get("hasAllCandPerm"));
        plugin.setView(plain);
        assertTrue(info.isVisible(plugin));
    }
}
