/*
 * Tests RewardRuleDataHelper and RewardRuleQFilterHelper against MemoryStore and ServiceRegistry,
 * both cleared before each test. obj builds loose rows from key/value pairs and save stores them
 * through HRBaseServiceHelper. onBoard is the shared bound set: job level from seq 2 to seq 5 and
 * job grade from seq 1 up, with no upper grade bound. The range checks take either ids resolved
 * through a tuple of scm, level and grade arrays, or level and grade rows directly. The remaining
 * tests cover rule results per recruitment process, queries by scm, the create-org check and the
 * filter the opposite bound adds.
 */
package kd.tsc.tsrbd.business.domain.rewardrule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ServiceRegistry;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class RewardRuleDataHelperTest {

    private final RewardRuleDataHelper helper = RewardRuleDataHelper.getInstance();

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        ServiceRegistry.clear();
    }

    /**
     * keyValues must alternate String keys and values. An odd count makes keyValues[i + 1] throw
     * ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    static DynamicObject obj(Object... keyValues) {
        DynamicObject row = new DynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    /**
     * Starts from the entity's empty object and copies the pairs onto it. Tests read the returned
     * row (including its id) after saveOne.
     */
    static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        obj(keyValues).getValues().forEach(row::set);
        new HRBaseServiceHelper(entity).saveOne(row);
        return row;
    }

    private final DynamicObject onBoard = obj("classlevellow1", obj("id", 1L, "joblevelseq", 2),
            "classlevelhigh1", obj("id", 2L, "joblevelseq", 5), "lowjobgrade1", obj("id", 3L, "jobgradeseq", 1));

    @Test
    void offerLevelAndGradeAreCheckedAgainstTheScmAndTheRange() {
        // Level 11 has seq 4 and grade 21 has seq 3, both in scm 100/200, which the scm row pairs.
        DynamicObject[] levels = {obj("id", 11L, "joblevelseq", 4, "joblevelscm", obj("id", 100L)),
            obj("id", 12L, "joblevelseq", 6, "joblevelscm", obj("id", 100L))};
        DynamicObject[] grades = {obj("id", 21L, "jobgradeseq", 3, "jobgradescm", obj("id", 200L))};
        DynamicObject[] scms = {obj("joblevelscm", obj("id", 100L), "jobgradescm", obj("id", 200L))};
        ThreeTuple<DynamicObject[], DynamicObject[], DynamicObject[]> data = new ThreeTuple<>(scms, levels, grades);
        // 11/21 passes because 4 lies in [2, 5] and 3 ≥ 1. 12 fails on seq 6 > 5, and the unknown
        // id 13 fails because nothing resolves.
        assertTrue(helper.jobLeveAndGradeWithin(onBoard, 11L, 21L, data));
        assertFalse(helper.jobLeveAndGradeWithin(onBoard, 12L, 21L, data));
        assertFalse(helper.jobLeveAndGradeWithin(onBoard, 13L, 21L, data));
        DynamicObject[] otherScm = {obj("joblevelscm", obj("id", 101L), "jobgradescm", obj("id", 200L))};
        // Same ids, but the scm row names level scm 101, which does not match level 11's scm 100,
        // so the check fails.
        assertFalse(helper.jobLeveAndGradeWithin(onBoard, 11L, 21L, new ThreeTuple<>(otherScm, levels, grades)));
    }

    @Test
    void rangeWithOnlyOneBoundOrNoTargetValue() {
        DynamicObject grade = obj("jobgradeseq", 0);
        // Level seq 1 is below the low bound 2. Seq 5 sits on the high bound and passes, and grade
        // 9 passes because onBoard has no upper grade bound.
        assertFalse(helper.jobLeveAndGradeWithin(obj("joblevelseq", 1), grade, onBoard));
        assertTrue(helper.jobLeveAndGradeWithin(obj("joblevelseq", 5), obj("jobgradeseq", 9), onBoard));
        // A null level always fails here.
        assertFalse(helper.jobLeveAndGradeWithin(null, grade, onBoard));
        DynamicObject onlyHigh = obj("classlevelhigh1", obj("id", 2L, "joblevelseq", 5),
                "highjobgrade1", obj("id", 4L, "jobgradeseq", 2));
        // With only upper bounds, seq 0 passes and grade 2 equal to its bound 2 passes, so the
        // bounds are inclusive. Grade 3 exceeds it and fails.
        assertTrue(helper.jobLeveAndGradeWithin(obj("joblevelseq", 0), obj("jobgradeseq", 2), onlyHigh));
        assertFalse(helper.jobLeveAndGradeWithin(obj("joblevelseq", 0), obj("jobgradeseq", 3), onlyHigh));
    }

    @Test
    void ruleResultIsTheEntryOfThePositionsRecruitmentProcess() {
        DynamicObjectCollection results = new DynamicObjectCollection();
        // entryentity2 holds one result row per recruitment process. The position's recruproc
        // picks the row.
        results.add(obj("rqmtproc", obj("id", 31L), "amount", 100));
        results.add(obj("rqmtproc", obj("id", 32L), "amount", 200));
        DynamicObject rule = save("tsrbd_rewardrule", "enable", "1", "entryentity2", results);
        save("tsrbd_rewardrule", "enable", "0");
        // Process 32 resolves to its row (amount 200). Process 33 has no row and a null rewardrule
        // yields null.
        assertEquals(200, helper.getResultByPosManage(obj("rewardrule", rule, "recruproc", obj("id", 32L))).getInt("amount"));
        assertNull(helper.getResultByPosManage(obj("rewardrule", rule, "recruproc", obj("id", 33L))));
        assertNull(helper.getResultByPosManage(obj("rewardrule", null, "recruproc", obj("id", 32L))));
        // The unknown id 999 just contributes nothing, so one rule comes back.
        assertEquals(1, helper.queryRewardRuleByIds(Arrays.asList(rule.getLong("id"), 999L)).length);
        DynamicObjectCollection stages = new DynamicObjectCollection(Arrays.asList(obj("name", "s1"), obj("name", "s2")));
        DynamicObject proc = save("tsrbd_rqmtproc", "entryentity", stages);
        assertEquals(2, helper.queryRecrustgByRqmtproc(proc.getLong("id")).size());
    }

    @Test
    void jobDataIsQueriedByScm() {
        save("hbjm_jobgradehr", "jobgradescm", obj("id", 200L), "jobgradeseq", 3);
        // Saved after the seq 3 grade but returned first, so queryJobGrade orders by ascending
        // seq. The scm 201 row is excluded.
        save("hbjm_jobgradehr", "jobgradescm", obj("id", 200L), "jobgradeseq", 1);
        save("hbjm_jobgradehr", "jobgradescm", obj("id", 201L), "jobgradeseq", 2);
        save("hbjm_joblevelhr", "joblevelscm", obj("id", 100L), "joblevelseq", 4);
        save("hbjm_jobfamilyscm", "enable", "1", "jobscm", obj("id", 7L), "jobfamily", obj("id", 8L), "name", "fam");
        DynamicObject[] grades = helper.queryJobGrade(200L);
        assertEquals(2, grades.length);
        assertEquals(1, grades[0].getInt("jobgradeseq"));
        assertEquals(1, helper.queryJobLevel(100L).length);
        assertEquals("fam", helper.queryJobFamilyScm(7L, 8L).getString("name"));
        // Job family 9 has no row under scm 7, so the lookup returns null instead of throwing.
        assertNull(helper.queryJobFamilyScm(7L, 9L));
    }

    @Test
    void createOrgMustBeTheUseOrgWhenBothAreKnown() {
        FormView view = new FormView("tsrbd_rewardrule");
        view.getModel().setValue("createorg", obj("id", 5L));
        view.getModel().setValue("useOrg", obj("id", 6L));
        // The check fails while no useorgId custom parameter exists, even though the model has a
        // useOrg.
        assertFalse(helper.checkIsCreateOrgForCtrl(view));
        view.getFormShowParameter().setCustomParam("useorgId", "5");
        // The custom parameter is a string. "5" matches createorg id 5, so the check passes.
        assertTrue(helper.checkIsCreateOrgForCtrl(view));
    }

    @Test
    void oppositeBoundLimitsTheSequence() {
        save("hbjm_joblevelhr", "joblevelseq", 3);
        save("hbjm_joblevelhr", "joblevelseq", 7);
        FormView view = new FormView("tsrbd_rewardrule");
        List<QFilter> filters = new ArrayList<>();
        RewardRuleQFilterHelper.filterLowAndUp(view, filters, "lowjoblevel");
        // With highjoblevel empty, filtering the low field adds no filter at all.
        assertTrue(filters.isEmpty());
        view.getModel().setValue("highjoblevel", obj("id", 1L, "joblevelseq", 5));
        // highjoblevel seq 5 now caps the low field's choices: of seqs 3 and 7 only 3 remains.
        RewardRuleQFilterHelper.filterLowAndUp(view, filters, "lowjoblevel");
        DynamicObject[] rows = new HRBaseServiceHelper("hbjm_joblevelhr").query(filters.toArray(new QFilter[0]));
        assertEquals(1, rows.length);
        assertEquals(3, rows[0].getInt("joblevelseq"));
    }
}
