/*
 * Exercises the process configuration services from ProcessConfigFactory in two modes: the
 * template page (tsrbd_protempconfig) keyed by stage type, and the process page
 * (tsrbd_processconfig) keyed by the stages of one recruitment process. templateRow stores
 * stage-type defaults and configPage builds the page the services fill. The service must get a
 * type service ("operate" or "field") before initData or listBoxClick, because that choice decides
 * whether opentryentity or fieldentryentity is filled. Edits travel through the page cache under
 * "operate" plus a stage id, and saveProcessConfigResult writes them back. The last two tests
 * cover when the process page opens read-only and when the config page may close.
 */
package kd.tsc.tsrbd.business.domain.process.service.cfg.impl;

import static kd.tsc.tsrbd.business.domain.process.helper.ProcessRows.entries;
import static kd.tsc.tsrbd.business.domain.process.helper.ProcessRows.ref;
import static kd.tsc.tsrbd.business.domain.process.helper.ProcessRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.process.helper.ProcessConfigBizHelper;
import kd.tsc.tsrbd.business.domain.process.helper.ProcessRows;
import kd.tsc.tsrbd.business.domain.process.service.cfg.ProcessConfigService;
import kd.tsc.tsrbd.business.domain.process.service.cfg.factory.ProcessConfigFactory;

class ProcessConfigServiceTest {

    @BeforeEach
    void setUp() {
        // Runs before every test so each one starts from the state ProcessRows.reset leaves, not
        // from rows saved by an earlier test.
        ProcessRows.reset();
    }

    /**
     * Stores an operate-config row whose configentry is the stage-type entity and whose rqmtproc
     * is 0, so the row is a stage-type default rather than one process's setting. The operate
     * reference carries its own recrutyp, and islistdisplay starts false so the save step can be
     * seen to flip it.
     */
    private static void templateRow(long stageType, long operate, long recrutyp) {
        save("tsrbd_opercfgresult", "configentry", "tsrbd_recrustgtyp", "rqmtproc", 0L, "recrustgtyp", stageType,
                "operate", ref(operate, "recrutyp", ref(recrutyp)), "islistdisplay", false);
    }

    /**
     * Every page gets recrutyp 1020, so default rows whose operate belongs to recrutyp 1030 (such
     * as operate 20002 below) are left out of what the page shows.
     */
    private static FormView configPage(String formId) {
        FormView view = new FormView(formId);
        view.addControl(new EntryGrid("entryentity"));
        view.getFormShowParameter().setCustomParam("recrutyp", 1020L);
        return view;
    }

    @Test
    void templatePageShowsAndSavesTheDefaultsOfEachStageType() {
        // Stage type 0 has no stored row, yet it is listed first under the name "通用". Stage type
        // 1010 is listed by this stored name.
        save("tsrbd_recrustgtyp", "id", 1010L, "name", "面试环节");
        templateRow(0L, 10001L, 1020L);
        templateRow(1010L, 10002L, 1020L);
        // Same stage type as the row above but recrutyp 1030, so only 10002 appears for 1010 on a
        // 1020 page.
        templateRow(1010L, 20002L, 1030L);
        save("tsrbd_fieldcfgresult", "configentry", "tsrbd_recrustgtyp", "rqmtproc", 0L, "recrustgtyp", 0L,
                "field", ref(10003L, "recrutyp", ref(1020L)));
        FormView view = configPage("tsrbd_protempconfig");
        // Only 1010 is requested, but the general row for stage type 0 still heads the list.
        view.getFormShowParameter().setCustomParam("recrustgtyp", List.of(1010L));
        ProcessConfigService service = ProcessConfigFactory.getConfigService("tsrbd_protempconfig");
        service.setProcessConfigTypeService(ProcessConfigFactory.getTypeService("operate"));
        service.initData(view);
        // initData also loads the first row's (stage type 0) operate defaults, which is why
        // opentryentity starts with 10001.
        assertEquals(List.of("通用", "面试环节"), view.getModel().getEntryEntity("entryentity").stream()
                .map(row -> row.getString("name")).collect(Collectors.toList()));
        assertEquals(10001L, view.getModel().getEntryEntity("opentryentity").get(0).getLong("operate"));

        // listBoxClick reloads the operate entry for the selected row. Row 1 is stage type 1010,
        // which gives exactly one row: 10002 is kept and 20002 (recrutyp 1030) is filtered out.
        view.getModel().setEntryCurrentRowIndex("entryentity", 1);
        service.listBoxClick(view);
        assertEquals(1, view.getModel().getEntryEntity("opentryentity").size());
        assertEquals(10002L, view.getModel().getEntryEntity("opentryentity").get(0).getLong("operate"));

        // With the field type service, the same click fills fieldentryentity (field 10003 for
        // stage type 0) and hides the operate entry.
        service.setProcessConfigTypeService(ProcessConfigFactory.getTypeService("field"));
        view.getModel().setEntryCurrentRowIndex("entryentity", 0);
        service.listBoxClick(view);
        assertEquals(10003L, view.getModel().getEntryEntity("fieldentryentity").get(0).getLong("field"));
        assertFalse(view.getControl("opentryentity").isVisible());

        // Cache key "operate" + 1010 holds the edited rows as JSON. Saving writes islistdisplay
        // true onto the stored row for operate 10002.
        view.getPageCache().put("operate1010", "[{\"operate\":{\"id\":10002},\"islistdisplay\":true}]");
        assertTrue(service.saveProcessConfigResult(view));
        assertTrue(new HRBaseServiceHelper("tsrbd_opercfgresult").query(new QFilter("operate", "=", 10002L).toArray())[0]
                .getBoolean("islistdisplay"));
    }

    @Test
    void processPageTakesStageConfigOrStageTypeDefaultsAndSavesThroughTheProcess() {
        // Stage 502 has no stage config of its own. Its group points at stage type 1010, so it
        // falls back to that type's default operate 10002.
        save("tsrbd_recrustgnew", "id", 502L, "name", "笔试", "group", ref(1010L));
        long procId = save("tsrbd_rqmtproc", "entryentity", entries("rqmtstg", ref(501L))).getLong("id");
        templateRow(1010L, 10002L, 1020L);
        // Stage 501 has its own config on this process (operate 10005), which wins over any
        // stage-type default.
        save("tsrbd_opercfgresult", "configentry", "tsrbd_recrustgnew", "rqmtproc", procId, "recrustg", 501L,
                "operate", ref(10005L));
        FormView config = configPage("tsrbd_processconfig");
        config.getFormShowParameter().setCustomParam("id", procId);
        FormView process = new FormView("tsrbd_rqmtproc");
        // The process view is a child of the config page, and the config page cache is where
        // initData puts each stage's rows.
        process.setParentView(config);
        process.getModel().setValue("name", "社招流程");
        process.getModel().getEntryEntity("entryentity").addAll(entries("rqmtstg", ref(501L, "name", "面试"), ref(502L)));

        BasicProcessConfigService service = (BasicProcessConfigService) ProcessConfigFactory.getConfigService("tsrbd_processconfig");
        // initData is given the process view. It caches each entry stage under "operate" + stage
        // id on the parent config page: 501 gets its own 10005 and 502 the type default 10002. The
        // first stage's rows are shown.
        service.initData(process);
        assertTrue(config.getPageCache().get("operate501").contains("10005"));
        assertTrue(config.getPageCache().get("operate502").contains("10002"));
        assertEquals(10005L, config.getModel().getEntryEntity("opentryentity").get(0).getLong("operate"));

        // Save needs this surrounding: the list page as the config page's parent (it gets
        // refreshed), an app page whose id is "tsrbd" + the config page id holding the main tab
        // (it gets renamed), and cache entries pointing at the process page and the org.
        FormView list = new FormView("tsrbd_rqmtproc_list");
        config.getFormShowParameter().setParentPageId(list.getPageId());
        config.getFormShowParameter().setAppId("tsrbd");
        FormShowParameter appParameter = new FormShowParameter();
        appParameter.setFormId("tsrbd_app");
        appParameter.setPageId("tsrbd" + config.getPageId());
        Tab tab = new FormView(appParameter).addControl(new Tab("_submaintab_"));
        config.getPageCache().put("cache_process_page_id", process.getPageId());
        config.getPageCache().put("org", "100");
        // One save runs a single "save" operation on the process view. The option
        // result_process_operate carries the stage rows, including stage 502. The create org comes
        // from the cached "100", the tab title is the fixed prefix joined to the process name, the
        // list gets one "refresh" and the process model ends with no pending change.
        assertTrue(service.saveProcessConfigResult(config));
        assertEquals(List.of("save"), process.operations);
        assertTrue(process.operationOptions.get(0).getVariableValue("result_process_operate").contains("\"recrustg\":502"));
        assertEquals(100L, process.getModel().getDataEntity().getLong("createorg"));
        assertEquals("招聘流程-社招流程", tab.getTabNames().get(config.getPageId()));
        assertEquals(List.of("refresh"), list.operations);
        assertFalse(process.getModel().getDataChanged());
    }

    /**
     * Asks the service to show the process page from the list, with org "100". The status of the
     * last form the list shows is the mode the process opened in.
     */
    private static OperationStatus open(FormView list, DynamicObject process, boolean lookUp) {
        BasicProcessConfigService service = (BasicProcessConfigService) ProcessConfigFactory.getConfigService("tsrbd_processconfig");
        service.showProcessInfoPage(list, process.getLong("id"), lookUp, "100", null);
        return list.shownForms.get(list.shownForms.size() - 1).getStatus();
    }

    @Test
    void processPageIsReadOnlyForEachReason() {
        // Status "A" and not preset is the only combination that can open for edit. The preset
        // process and the one with status "C" each cover a separate read-only reason.
        DynamicObject open = save("tsrbd_rqmtproc", "status", "A", "issyspreset", false);
        DynamicObject preset = save("tsrbd_rqmtproc", "status", "A", "issyspreset", true);
        DynamicObject audited = save("tsrbd_rqmtproc", "status", "C", "issyspreset", false);
        FormView list = new FormView("tsrbd_rqmtproc_list");
        // Before the grant below even the open process is shown in VIEW.
        assertEquals(OperationStatus.VIEW, open(list, open, false));
        PermissionServiceHelper.grant(7L, 0L, "tsrbd_rqmtproc", "4715a0df000000ac");
        assertEquals(OperationStatus.VIEW, open(list, preset, false));
        // While no audit-check config exists, a process with status "C" still opens for edit.
        assertEquals(OperationStatus.EDIT, open(list, audited, false));
        // An auditcheck config for tsrbd_rqmtproc turns status "C" processes read-only.
        save("hbp_basedataconfig", "entitynumber", "tsrbd_rqmtproc", "auditcheck", true);
        assertEquals(OperationStatus.VIEW, open(list, audited, false));
        // lookUp true forces VIEW regardless of the process's state.
        assertEquals(OperationStatus.VIEW, open(list, open, true));
        assertEquals(OperationStatus.EDIT, open(list, open, false));
        // Opening the same process again right after an EDIT open yields VIEW. The form at index 6
        // among those the list has shown carries the lock message.
        assertEquals(OperationStatus.VIEW, open(list, open, false));
        assertTrue(list.shownForms.get(6).<String>getCustomParam("message").startsWith("The data is locked"));
    }

    @Test
    void closesOnlyWithoutUnsavedChanges() {
        FormView unchanged = new FormView("tsrbd_processconfig");
        // viewDoClose returns false and closes the page when the cache has no
        // PAGE_OP_CHANGE_DATA_KEY entry.
        assertFalse(ProcessConfigBizHelper.viewDoClose(unchanged, new ConfirmCallBackListener("close")));
        assertTrue(unchanged.isClosed());
        FormView changed = new FormView("tsrbd_processconfig");
        changed.getPageCache().put("PAGE_OP_CHANGE_DATA_KEY", "[{\"id\":1}]");
        // With change data cached it returns true, leaves the page open and shows one message
        // instead.
        assertTrue(ProcessConfigBizHelper.viewDoClose(changed, new ConfirmCallBackListener("close")));
        assertFalse(changed.isClosed());
        assertEquals(1, changed.messages.size());
    }
}
