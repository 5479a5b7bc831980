/*
 * Checks the filters and lookups that limit job systems, families, classes and levels to the ones
 * valid for a chosen job system. The save helper can write references by name, so a small chain of
 * schemes, families, classes and levels is built in the store. The select helper then loads
 * whatever each filter matches and compares the names.
 */
package kd.tsc.tsrbd.business.domain.interviewer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.junit.jupiter.api.Test;

class InterviewerFamilyScmHelperTest {

    /**
     * Holds every saved row by name. A later save with the same name replaces the earlier row.
     */
    private final Map<String, DynamicObject> rows = new HashMap<>();

    /**
     * Sets both name and number to the given name. Any String value that names an earlier saved
     * row is replaced by that row, so references can be written as names. Non-String values, such
     * as 99L, are stored as they are.
     */
    private DynamicObject save(String entity, String name, Object... kv) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        row.set("name", name);
        row.set("number", name);
        for (int i = 0; i < kv.length; i += 2) {
            row.set((String) kv[i], kv[i + 1] instanceof String && rows.containsKey(kv[i + 1]) ? rows.get(kv[i + 1]) : kv[i + 1]);
        }
        new HRBaseServiceHelper(entity).saveOne(row);
        rows.put(name, row);
        return row;
    }

    /**
     * Loads the rows of the entity that the filter matches and returns only their names, so the
     * expected sets can be written by name.
     */
    private static Set<String> select(String entity, QFilter filter) {
        return Arrays.stream(new HRBaseServiceHelper(entity).loadDynamicObjectArray(filter.toArray()))
                .map(row -> row.getString("name")).collect(Collectors.toSet());
    }

    /**
     * Builds one entry per name, with the named row in the given field, in the shape of a
     * multi-select of rows already chosen.
     */
    private DynamicObjectCollection picked(String field, String... names) {
        DynamicObjectCollection picked = new DynamicObjectCollection();
        Arrays.stream(names).forEach(name -> picked.addNew().set(field, rows.get(name)));
        return picked;
    }

    @Test
    void jobSystemFiltersSelectTheRightRows() {
        MemoryStore.clear();
        DynamicObject s = save("hbjm_jobscmhr", "S", "enable", "1", "status", "C");
        save("hbjm_jobscmhr", "S2", "enable", "1", "status", "C");
        save("hbjm_jobscmhr", "S3", "enable", "0", "status", "C");
        DynamicObject levels = save("hbjm_joblevelscmhr", "L1");
        // Levels are added in seq order 3, 1, 5, so a lowest and highest taken from list position
        // would give the wrong answer.
        for (int seq : new int[]{3, 1, 5}) {
            DynamicObject level = levels.getDynamicObjectCollection("entryentity").addNew();
            level.set("joblevel_number", "P" + seq);
            level.set("joblevel_seq", seq);
        }
        new HRBaseServiceHelper("hbjm_joblevelscmhr").saveOne(levels);
        for (int seq = 1; seq <= 5; seq++) {
            save("hbjm_joblevelhr", "P" + seq, "joblevelseq", seq, "joblevelscm", "L1");
            // The Q levels reuse the same seqs but point at 99L instead of L1, so a level filter
            // that ignored the scheme would let them through.
            save("hbjm_joblevelhr", "Q" + seq, "joblevelseq", seq, "joblevelscm", 99L);
        }
        DynamicObject f1 = save("hbjm_jobfamilyhr", "F1");
        save("hbjm_jobfamilyhr", "F2");
        save("hbjm_jobfamilyhr", "F3");
        save("hbjm_jobfamilyscm", "FS1", "jobscm", "S", "jobfamily", "F1", "joblevelscm", "L1");
        save("hbjm_jobfamilyscm", "FS2", "jobscm", "S", "jobfamily", "F2");
        save("hbjm_jobfamilyscm", "FS3", "jobscm", "S2", "jobfamily", "F3");
        DynamicObject c1 = save("hbjm_jobclasshr", "C1", "jobfamily", "F1");
        DynamicObject c2 = save("hbjm_jobclasshr", "C2", "jobfamily", "F2");
        save("hbjm_jobclassscm", "CS1", "jobscm", "S", "jobfamily", "F1", "jobclass", "C1", "lowjoblevel", "P2", "highjoblevel", "P4");
        save("hbjm_jobclassscm", "CS2", "jobscm", "S", "jobfamily", "F2", "jobclass", "C2");

        // For system S, only S2 is matched: S itself and the disabled S3 are left out.
        assertEquals(Set.of("S2"), select("hbjm_jobscmhr", InterviewerFamilyScmHelper.getJobScmFilter(s)));
        // F2 is already picked and F3 belongs to S2, leaving F1.
        assertEquals(Set.of("F1"), select("hbjm_jobfamilyhr",
                InterviewerFamilyScmHelper.getJobFamilyFilter(s, picked("jobfamilyhr", "F2"))));
        // Classes are limited to the picked families F1 and F2, minus the picked C2, leaving C1.
        assertEquals(Set.of("C1"), select("hbjm_jobclasshr", InterviewerFamilyScmHelper.getJobClassFilter(s,
                picked("jobfamilyhr", "F1", "F2"), picked("jobclasshr", "C2"))));
        // The range comes from CS1, which links class C1 to P2 and P4.
        Map<String, DynamicObject> range = InterviewerFamilyScmHelper.getJobLevelRange(s, c1);
        assertEquals("P2", range.get("lowjoblevel").getString("name"));
        assertEquals("P4", range.get("highjoblevel").getString("name"));
        // With P3 chosen as the high end, low levels run from the range's P2 up to P3. The Q
        // levels are excluded.
        assertEquals(Set.of("P2", "P3"), select("hbjm_joblevelhr",
                InterviewerFamilyScmHelper.getLowJobLevelFilter(s, f1, c1, rows.get("P3"))));
        // With P3 chosen as the low end, high levels run from P3 up to the range's P4.
        assertEquals(Set.of("P3", "P4"), select("hbjm_joblevelhr",
                InterviewerFamilyScmHelper.getHighJobLevelFilter(s, f1, c1, rows.get("P3"))));
        // F2 and CS2 carry no level scheme or range, so the filter matches nothing.
        assertEquals(Set.of(), select("hbjm_joblevelhr",
                InterviewerFamilyScmHelper.getHighJobLevelFilter(s, rows.get("F2"), c2, null)));
        // The level scheme comes from FS1, which pairs S with F1. S2 has no row for F1, so the
        // lookup returns null.
        assertEquals("L1", InterviewerFamilyScmHelper.getJobLevel(s, f1).getString("name"));
        assertNull(InterviewerFamilyScmHelper.getJobLevel(rows.get("S2"), f1));
        // The lowest and highest entries are found by joblevel_seq: P1 has seq 1 and P5 has seq 5,
        // even though neither is first or last in the list.
        Map<String, String> numbers = InterviewerFamilyScmHelper.getJobLevelHR(levels);
        assertEquals("P1", numbers.get("lowjoblevel"));
        assertEquals("P5", numbers.get("highjoblevel"));
        // The numbers are mapped to the ids of the saved hbjm_joblevelhr rows, so "P5" resolves to
        // the P5 row's id.
        assertEquals(rows.get("P5").getPkValue(), InterviewerFamilyScmHelper.getjobLevelRangeId(numbers).get("highjoblevel"));
    }
}
