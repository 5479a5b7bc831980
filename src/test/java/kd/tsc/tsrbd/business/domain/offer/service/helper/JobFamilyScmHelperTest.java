/*
 * Checks the QFilters that JobFamilyScmHelper builds for choosing job sequences, families,
 * classes, levels and grades inside a job scheme. The scheme tree comes from a stub service
 * registered under hbjm; the level and grade ranges come from rows saved in setup. Those rows are
 * scheme SCM1 with level scheme 2 and grade scheme 3, family 21 with its own level scheme 1, and
 * classes 31, 32 and 34 of family 21, of which only 31 has bounds. The select helper saves bare
 * rows with the chosen ids and applies each filter to see which rows pass.
 */
package kd.tsc.tsrbd.business.domain.offer.service.helper;

import static kd.tsc.tsrbd.business.domain.offer.service.helper.OfferTemplateHelperTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ServiceRegistry;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class JobFamilyScmHelperTest {

    /** The job-system application's scheme service: sequence 11 (family 21: classes 31, 32; 22: class 33), sequence 12 (family 23). */
    public static class ScmInfoService {
        /**
         * Returns code 200 only for scheme SCM1 in org 100, otherwise 404; either way the data is
         * the same tree rooted at 0, with sequences 11 and 12 below it.
         */
        public Map<String, Object> getJobScmInfo(String scmNumber, Long orgId) {
            Map<String, Object> result = new HashMap<>();
            result.put("code", "SCM1".equals(scmNumber) && orgId == 100L ? 200 : 404);
            result.put("data", node("0", node("11", node("21", node("31"), node("32")), node("22", node("33"))), node("12", node("23"))));
            return result;
        }

        /**
         * The node's id and text are both the given string, and its children are added in the
         * order given.
         */
        private static TreeNode node(String id, TreeNode... children) {
            TreeNode node = new TreeNode(null, id, id);
            Arrays.stream(children).forEach(node::addChild);
            return node;
        }
    }

    private DynamicObject scm;
    /**
     * family21 is an unsaved object that carries only id 21.
     */
    private final DynamicObject family21 = ref(21L);
    private DynamicObject class31;

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        ServiceRegistry.clear();
        RequestContext context = new RequestContext();
        context.setOrgId(100L);
        RequestContext.set(context);
        ServiceRegistry.register("hbjm", "IHBJMScmInfoService", new ScmInfoService());
        // The scheme points at level scheme 2 and grade scheme 3; the family 21 row below gives
        // that family level scheme 1 instead.
        scm = save("hbjm_jobscmhr", "number", "SCM1", "joblevelscm", ref(2L), "jobgradescm", ref(3L));
        class31 = save("hbjm_jobclasshr", "id", 31L, "enable", "1", "initstatus", "2");
        save("hbjm_jobfamilyscm", "jobscm", scm, "jobfamily", family21, "enable", "1", "joblevelscm", ref(1L), "jobgradescm", ref(3L));
        // Class 31 is bounded to level sequence 2 to 4 and grade sequence 1 to 2.
        save("hbjm_jobclassscm", "jobscm", scm, "jobfamily", family21, "jobclass", class31, "enable", "1",
                "lowjoblevel", seq("joblevelseq", 2), "highjoblevel", seq("joblevelseq", 4),
                "lowjobgrade", seq("jobgradeseq", 1), "highjobgrade", seq("jobgradeseq", 2));
        // Class 32 is saved enabled and class 34 disabled in the class master data.
        for (long id : new long[]{32L, 34L}) {
            save("hbjm_jobclassscm", "jobscm", scm, "jobfamily", family21, "enable", "1",
                    "jobclass", save("hbjm_jobclasshr", "id", id, "enable", id == 32L ? "1" : "0", "initstatus", "2"));
        }
        save("hbjm_joblevelscmhr", "id", 1L, "entryentity", entries("joblevel_number", "L1", "L2", "L3", "L4"));
        save("hbjm_joblevelscmhr", "id", 2L, "entryentity", entries("joblevel_number", "L5"));
        save("hbjm_jobgradescmhr", "id", 3L, "entryentity", entries("jobgrade_number", "G1", "G2", "G3"));
        // Levels L1 to L5 and grades G1 to G5 get sequence numbers equal to their index.
        for (int i = 1; i <= 5; i++) {
            save("hbjm_joblevelhr", "number", "L" + i, "joblevelseq", i);
            save("hbjm_jobgradehr", "number", "G" + i, "jobgradeseq", i);
        }
    }

    private static DynamicObject ref(long id) {
        return seq("id", id);
    }

    /**
     * Builds an unsaved object with one field set, used for bound rows such as a level with
     * joblevelseq 3.
     */
    private static DynamicObject seq(String field, Object value) {
        DynamicObject row = new DynamicObject();
        row.set(field, value);
        return row;
    }

    private static DynamicObjectCollection entries(String field, String... numbers) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        Arrays.stream(numbers).forEach(number -> rows.addNew().set(field, number));
        return rows;
    }

    /** The given field of the entity's rows the filter selects, after saving rows with the given ids. */
    private static List<Object> select(String entity, String field, QFilter filter, long... ids) {
        Arrays.stream(ids).forEach(id -> save(entity, "id", id));
        return Arrays.stream(new HRBaseServiceHelper(entity).query(filter.toArray()))
                .map(row -> row.get(field)).collect(Collectors.toList());
    }

    @Test
    void schemeTreeFiltersLeaveOutTheEditedRow() {
        // The tree holds sequences 11 and 12; passing 11 as the edited row leaves only 12, and 13
        // is not in the tree.
        assertEquals(Arrays.asList(12L), select("hbjm_jobseqhr", "id", JobFamilyScmHelper.getJobSeqFilter(scm, ref(11L)), 11L, 12L, 13L));
        // Family 21 is already used in the scheme, so tree families 22 and 23 remain, 24 is not in
        // the tree, and row 1528361377603784704 also passes.
        assertEquals(Arrays.asList(22L, 23L, 1528361377603784704L), select("hbjm_jobfamilyhr", "id",
                JobFamilyScmHelper.getJobFamilyFilter(scm, Collections.singletonList(family21)), 21L, 22L, 23L, 24L, 1528361377603784704L));
        // Classes in the tree other than the passed 31 pass, which gives 32 and 33; 35 is not in
        // the tree.
        assertEquals(Arrays.asList(32L, 33L), select("hbjm_jobclassf7", "id",
                JobFamilyScmHelper.getJobClassFilter(scm, class31), 31L, 32L, 33L, 35L));
        // No ids are saved here; of the setup classes 31, 32 and 34, only 32 passes: 31 is the
        // class passed in and 34 is saved with enable 0.
        assertEquals(Arrays.asList(32L), select("hbjm_jobclasshr", "id", JobFamilyScmHelper.getJobClassFilter(scm,
                Collections.singletonList(family21), Collections.singletonList(class31))));
        DynamicObject otherScm = save("hbjm_jobscmhr", "number", "SCM2");
        // SCM2 fails the stub's 200 check, so the filter selects no sequence.
        assertEquals(Collections.emptyList(), select("hbjm_jobseqhr", "id", JobFamilyScmHelper.getJobSeqFilter(otherScm, null)));
    }

    @Test
    void levelAndGradeRangesFollowSchemeClassAndBound() {
        DynamicObject l3 = seq("joblevelseq", 3);
        // Class 31 allows levels 2 to 4, and the low level may not exceed the chosen level 3,
        // which leaves L2 and L3.
        assertEquals(Arrays.asList("L2", "L3"), select("hbjm_joblevelhr", "number",
                JobFamilyScmHelper.getLowJobLevelFilter(scm, family21, class31, l3)));
        // With no class given, family 21's level scheme 1 gives L1 to L4, and a high level must be
        // at least 3, which leaves L3 and L4.
        assertEquals(Arrays.asList("L3", "L4"), select("hbjm_joblevelhr", "number",
                JobFamilyScmHelper.getHighJobLevelFilter(scm, family21, null, l3)));
        // Family 22 has no scheme row, so the scheme's own level scheme 2 applies, and it holds
        // only L5.
        assertEquals(Arrays.asList("L5"), select("hbjm_joblevelhr", "number",
                JobFamilyScmHelper.getLowJobLevelFilter(scm, ref(22L), null, null)));
        // Class 31's grade bounds of 1 to 2 together with a low grade of 2 leave only G2.
        assertEquals(Arrays.asList("G2"), select("hbjm_jobgradehr", "number",
                JobFamilyScmHelper.getHighJobGradeFilter(scm, family21, class31, seq("jobgradeseq", 2))));
        // Grade scheme 3 holds G1 to G3, and a low grade may not exceed the high grade 2, which
        // leaves G1 and G2.
        assertEquals(Arrays.asList("G1", "G2"), select("hbjm_jobgradehr", "number",
                JobFamilyScmHelper.getLowJobGradeFilter(scm, ref(22L), null, seq("jobgradeseq", 2))));
    }
}
