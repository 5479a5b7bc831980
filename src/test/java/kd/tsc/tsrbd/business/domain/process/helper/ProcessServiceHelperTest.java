/*
 * Tests ProcessServiceHelper and related helpers. The cases cover reading process records, keeping
 * one default process per group, validating number, name and default, and adding status
 * sub-entries in two SQL tables. They also cover building the status sub-entry and label in a form
 * model, building stage and scene filters for a recruitment type, building messages, and the
 * modify permission. Rows go in through ProcessRows or by direct SQL on the "tsc" route. setUp
 * also empties both SQL tables so no test sees rows from another.
 */
package kd.tsc.tsrbd.business.domain.process.helper;

import static kd.tsc.tsrbd.business.domain.process.helper.ProcessRows.entries;
import static kd.tsc.tsrbd.business.domain.process.helper.ProcessRows.mulBase;
import static kd.tsc.tsrbd.business.domain.process.helper.ProcessRows.ref;
import static kd.tsc.tsrbd.business.domain.process.helper.ProcessRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;

class ProcessServiceHelperTest {

    /**
     * Route for the direct SQL on the stage and status tables.
     */
    private static final DBRoute TSC = new DBRoute("tsc");

    @BeforeEach
    void setUp() {
        ProcessRows.reset();
        // A batch with one empty parameter array runs each DELETE once.
        HRDBUtil.executeBatch(TSC, "DELETE FROM T_TSRBD_RQMTPROCENTITY", List.<Object[]>of(new Object[0]));
        HRDBUtil.executeBatch(TSC, "DELETE FROM T_TSRBD_RQMTPROCSUBENT", List.<Object[]>of(new Object[0]));
    }

    /**
     * Builds an unsaved process with only its group and default flag set.
     */
    private static DynamicObject newProcess(long groupId, boolean isDefault) {
        DynamicObject process = new HRBaseServiceHelper("tsrbd_rqmtproc").generateEmptyDynamicObject();
        process.set("group", ref(groupId));
        process.set("isdefault", isDefault);
        return process;
    }

    @Test
    void readsProcessRecordsAndKeepsOneDefaultPerGroup() {
        // A default process "P1" in group 1010, with app 88 and stages 501 and 502.
        DynamicObject old = save("tsrbd_rqmtproc", "number", "P1", "name", "流程一", "group", ref(1010L),
                "isdefault", true, "applicableapp", ref(88L), "entryentity", entries("rqmtstg", ref(501L), ref(502L)));
        long oldId = old.getLong("id");
        assertEquals("P1", ProcessServiceHelper.getProcessById(oldId).getString("number"));
        assertEquals("流程一", ProcessServiceHelper.getProcessById("name", oldId).getString("name"));
        assertEquals(88L, ProcessServiceHelper.getAppIdByProcId(oldId));
        assertEquals(List.of(501L, 502L), ProcessConfigBizHelper.getRqmtstgByProcId(oldId));

        DynamicObject notDefault = newProcess(1010L, false);
        // Saving a non-default process leaves the group's existing default in place.
        ProcessServiceHelper.saveProcess(notDefault);
        assertTrue(ProcessServiceHelper.getProcessById(oldId).getBoolean("isdefault"));
        assertFalse(notDefault.getBoolean("isdefault"));

        DynamicObject newDefault = newProcess(1010L, true);
        // Saving a new default clears the old one's flag, and the saved process gets issyspreset
        // "0".
        ProcessServiceHelper.saveProcess(newDefault);
        assertFalse(ProcessServiceHelper.getProcessById(oldId).getBoolean("isdefault"));
        assertEquals("0", newDefault.getString("issyspreset"));

        DynamicObject firstOfGroup = newProcess(1020L, false);
        // The first process of group 1020 becomes the default even though it was saved as false.
        ProcessServiceHelper.saveProcess(firstOfGroup);
        assertTrue(firstOfGroup.getBoolean("isdefault"));
    }

    @Test
    void judgesNumberNameAndDefault() {
        save("tsrbd_rqmtproc", "number", "P1", "name", "流程一");
        DynamicObject process = newProcess(1030L, true);
        process.set("number", "P1");
        // The number clash is reported before the name is checked.
        assertEquals("编码已经存在", ProcessServiceHelper.judgeProcessIsDefault(process));
        process.set("number", "P2");
        process.set("name", "流程一");
        assertEquals("名称已经存在", ProcessServiceHelper.judgeProcessIsDefault(process));
        process.set("name", "流程二");
        assertEquals("已存在默认流程", ProcessServiceHelper.judgeProcessIsDefault(process));
        process.set("group", ref(1010L));
        // Only after the group changes from 1030 to 1010 does the check return an empty string.
        assertEquals("", ProcessServiceHelper.judgeProcessIsDefault(process));
    }

    @Test
    void addsStatusesToEveryEntryOfTheStageAndClearsReasons() {
        // Stage 501 has entries 11 and 21, and stage 502 has entry 31. Entry 11 already has two
        // status rows, and every row starts with the reason flag true.
        HRDBUtil.executeBatch(TSC, "INSERT INTO T_TSRBD_RQMTPROCENTITY (FID,FENTRYID,FSEQ,FRQMTSTGID) VALUES (?,?,?,?)",
                List.of(new Object[]{1, 11, 1, 501}, new Object[]{2, 21, 1, 501}, new Object[]{3, 31, 1, 502}));
        HRDBUtil.executeBatch(TSC, "INSERT INTO T_TSRBD_RQMTPROCSUBENT (FENTRYID,FDETAILID,FSEQ,FISOVER,FISREASON,FJOBSTATUS)"
                + " VALUES (?,?,?,?,?,?)", List.of(new Object[]{11, 111, 1, false, true, 9001},
                new Object[]{11, 112, 2, false, true, 9002}, new Object[]{21, 211, 1, false, true, 9001},
                new Object[]{31, 311, 1, false, true, 9001}));

        // New statuses are appended to every entry of stage 501, with seq continuing after the
        // last. Entry 11 gets seq 3 and 4, and entry 21 gets seq 2 and 3. Entry 31 is not touched.
        ProcessServiceHelper.updateProcessStageStatus(501L, List.of(9003L, 9004L));
        // Every row with status 9001 ends with the reason flag false. The 9002 row keeps true, and
        // the added rows are false.
        ProcessServiceHelper.setStateReason(List.of(9001L));

        List<String> rows = HRDBUtil.query(TSC, "SELECT FENTRYID, FSEQ, FISREASON, FJOBSTATUS FROM T_TSRBD_RQMTPROCSUBENT"
                + " ORDER BY FENTRYID, FSEQ", null, rs -> {
                    List<String> out = new ArrayList<>();
                    while (rs.next()) {
                        out.add(rs.getLong(1) + "/" + rs.getInt(2) + "/" + rs.getBoolean(3) + "/" + rs.getLong(4));
                    }
                    return out;
                });
        assertEquals(List.of("11/1/false/9001", "11/2/true/9002", "11/3/false/9003", "11/4/false/9004",
                "21/1/false/9001", "21/2/false/9003", "21/3/false/9004", "31/1/false/9001"), rows);
    }

    @Test
    void findsAndRemovesStageStatusRows() {
        // Stage "S1" lists two statuses, and getStageStatus finds them from a reference carrying
        // only id and number.
        save("tsrbd_recrustgnew", "number", "S1", "statselnewentry", entries("stat", ref(9001L), ref(9002L)));
        assertEquals(2, ProcessServiceHelper.getStageStatus(ref(501L, "number", "S1")).size());

        // Each sub-entry row points at a stage entry id. Only the first entry belongs to stage
        // 501, so just its 9001 row is found.
        DynamicObject process = save("tsrbd_rqmtproc", "entryentity", entries("rqmtstg", ref(501L), ref(502L)));
        DynamicObjectCollection stages = process.getDynamicObjectCollection("entryentity");
        save("tsrbd_rqmtprocsubent", "stage", stages.get(0).getLong("id"), "stat", 9001L);
        save("tsrbd_rqmtprocsubent", "stage", stages.get(1).getLong("id"), "stat", 9002L);
        DynamicObject[] found = ProcessServiceHelper.getProcessByStageId(501L);
        assertEquals(1, found.length);
        assertEquals(9001L, found[0].getLong("stat"));

        // Deleting that row by id leaves nothing for stage 501.
        ProcessServiceHelper.delStat(List.of(found[0].getLong("id")));
        assertEquals(0, ProcessServiceHelper.getProcessByStageId(501L).length);
    }

    @Test
    void buildsTheStatusSubEntryAndLabelOfTheSelectedStage() {
        save("tsrbd_recrustgnew", "number", "S1", "statselnewentry", entries("stat", ref(9001L), ref(9002L)));
        save("tsrbd_recrustgnew", "number", "S2", "statselnewentry", entries("stat", ref(9001L), ref(9005L), ref(9006L)));
        // Two stage rows, "S1" and "S2". buildSelectedSubEntity fills each row's subentryentity
        // with that stage's statuses in order, read here by switching the current row.
        IDataModel model = new FormView("tsrbd_rqmtproc").getModel();
        model.batchCreateNewEntryRow("entryentity", 2);
        model.setValue("rqmtstg", ref(501L, "number", "S1"), 0);
        model.setValue("rqmtstg", ref(502L, "number", "S2"), 1);
        ProcessServiceHelper.buildSelectedSubEntity(model);
        List<List<Long>> statuses = List.of(List.of(9001L, 9002L), List.of(9001L, 9005L, 9006L));
        for (int row = 0; row < statuses.size(); row++) {
            model.setEntryCurrentRowIndex("entryentity", row);
            DynamicObjectCollection sub = model.getEntryEntity("subentryentity");
            assertEquals(statuses.get(row), sub.stream().map(r -> r.getLong("jobstatus")).collect(Collectors.toList()));
        }

        Label label = new Label("labelap");
        // Index 0 is shown as stage 1. An index of -1 clears the text.
        ProcessServiceHelper.editSubnetLabel(label, "面试", "S1", 0);
        assertEquals("环节1：面试 S1包含的招聘状态", label.getText());
        ProcessServiceHelper.editSubnetLabel(label, "面试", "S1", -1);
        assertEquals("", label.getText());
    }

    @Test
    void filtersStagesAndScenesOfTheRecruitmentType() {
        // The social stage type is for 1020 and the campus one for 1030. "S1" and "S2" are
        // enabled, and "S3" is disabled.
        DynamicObject social = save("tsrbd_recrustgtyp", "name", "社招环节", "recrutyp", mulBase(1020L));
        save("tsrbd_recrustgtyp", "name", "校招环节", "recrutyp", mulBase(1030L));
        save("tsrbd_recrustgnew", "number", "S1", "enable", true, "group", ref(social.getLong("id")));
        save("tsrbd_recrustgnew", "number", "S2", "enable", true, "group", ref(social.getLong("id")));
        save("tsrbd_recrustgnew", "number", "S3", "enable", false, "group", ref(social.getLong("id")));
        DynamicObject scene = save("hbss_recruscene", "recruitmentcategory", mulBase(1020L, 1030L));
        save("hbss_recruscene", "recruitmentcategory", mulBase(1030L));

        ListShowParameter parameter = new ListShowParameter();
        // Excluding "S1" for type 1020 leaves only "S2", since "S3" is disabled.
        ProcessServiceHelper.addFilter(parameter, List.of("S1"), null, 1020L);
        // Both the list's QFilters and its main filter are applied, as the list would apply them.
        List<QFilter> filters = new ArrayList<>(parameter.getListFilterParameter().getQFilters());
        filters.add(parameter.getListFilterParameter().getFilter());
        DynamicObject[] stages = new HRBaseServiceHelper("tsrbd_recrustgnew").query(filters.toArray(new QFilter[0]));
        assertEquals(List.of("S2"), Arrays.stream(stages).map(s -> s.getString("number")).collect(Collectors.toList()));

        // Only the scene whose categories include 1020 matches.
        DynamicObject[] scenes = new HRBaseServiceHelper("hbss_recruscene").query(ProcessServiceHelper.getSceneFilter(1020L).toArray());
        assertEquals(1, scenes.length);
        assertEquals(scene.getLong("id"), scenes[0].getLong("id"));
        assertEquals("社招环节", ProcessServiceHelper.getFilterRecrustgtyp(1020L).get(0).getString("name"));

        FormView view = new FormView("tsrbd_rqmtproc");
        // With no group set the check returns true, and after group 1020 is set it returns false.
        assertTrue(ProcessServiceHelper.judgeRecrutyp(view));
        view.getModel().setValue("group", ref(1020L));
        assertFalse(ProcessServiceHelper.judgeRecrutyp(view));
    }

    @Test
    void buildsMessagesAndChecksPermission() {
        // Two refs use stage 501 and one uses 502, so the Set holds two messages.
        DynamicObject[] refs = {ref(1L, "recrustg", ref(501L, "name", "面试")), ref(2L, "recrustg", ref(501L, "name", "面试")),
            ref(3L, "recrustg", ref(502L, "name", "笔试"))};
        Set<String> messages = ProcessServiceHelper.getRefStageMessage(refs);
        assertEquals(2, messages.size());
        assertTrue(messages.contains("笔试该环节已被使用或正在使用，无法进行移除。"));

        // Null entries are dropped, the rest joined with commas, and the suffix appended: ["a",
        // null, "b"] with "!" gives "a,b!" as a FatalError.
        OperationResult result = OperationResultHelper.getFatalErrorOperateResult(Arrays.asList("a", null, "b"), "!");
        assertEquals(ErrorLevel.FatalError, result.getAllErrorInfo().get(0).getLevel());
        assertEquals("a,b!", result.getAllErrorInfo().get(0).getMessage());

        // Stays false until user 7 is granted on "tsrbd_protempconfig".
        assertFalse(ProcessServiceHelper.hasModifyPermission());
        PermissionServiceHelper.grant(7L, 0L, "tsrbd_protempconfig", "4715a0df000000ac");
        assertTrue(ProcessServiceHelper.hasModifyPermission());
    }
}
