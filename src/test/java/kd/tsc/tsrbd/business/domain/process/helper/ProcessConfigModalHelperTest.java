/*
 * Tests saving, reading, grouping and deleting operation and field configuration rows, stored in
 * "tsrbd_opercfgresult" and "tsrbd_fieldcfgresult". A row whose rqmtproc is a process id belongs
 * to that process and is grouped by stage. A row whose rqmtproc is 0 is a template row, grouped by
 * stage type and filtered by the recrutyp held on its operate or field reference.
 * ProcessRows.reset gives each test an empty store, with user 7 in org 100.
 */
package kd.tsc.tsrbd.business.domain.process.helper;

import static kd.tsc.tsrbd.business.domain.process.helper.ProcessRows.ref;
import static kd.tsc.tsrbd.business.domain.process.helper.ProcessRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class ProcessConfigModalHelperTest {

    @BeforeEach
    void setUp() {
        ProcessRows.reset();
    }

    /**
     * Builds the input maps that saveOperateConfig and saveFieldConfig take, from alternating
     * name/value pairs.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Saves a template row with rqmtproc 0 under "tsrbd_recrustgtyp". Its field holds a reference
     * carrying recrutyp and ctrlkey, e.g. ("operate", 1010, 10001, 1020, "pass").
     */
    private static void templateRow(String entity, String field, long stageType, long id, long recrutyp, String ctrlKey) {
        save(entity, "configentry", "tsrbd_recrustgtyp", "rqmtproc", 0L, "recrustgtyp", stageType,
                field, ref(id, "recrutyp", ref(recrutyp), "ctrlkey", ctrlKey));
    }

    /**
     * Reads each row's ctrlkey through its operate reference, keeping row order.
     */
    private static List<String> keys(DynamicObject[] rows) {
        return Arrays.stream(rows).map(row -> row.getString("operate.ctrlkey")).collect(Collectors.toList());
    }

    @Test
    void savesReadsAndDeletesTheConfigOfAProcess() {
        // This earlier operate row for process 9 does not survive the save below: stage 501 ends
        // up with only 10001, and the process with two rows in total.
        save("tsrbd_opercfgresult", "rqmtproc", 9L, "recrustg", 501L, "operate", ref(10009L));
        ProcessConfigModalHelper.saveOperateConfig(List.of(
                map("id", 5L, "name", "x", "recrustg", 501L, "operate", ref(10001L, "ctrlkey", "pass")),
                map("recrustg", 502L, "operate", ref(10002L))), 9L);
        ProcessConfigModalHelper.saveFieldConfig(List.of(map("configentry", "tsrbd_recrustgnew", "recrustg", 501L,
                "field", ref(10003L, "ctrlkey", "salary"))), 9L);

        Map<Long, List<DynamicObject>> operates = ProcessConfigBizHelper.getStageOperateConfig(9L, List.of(501L, 502L));
        assertEquals(10001L, operates.get(501L).get(0).getLong("operate"));
        assertEquals(1, operates.get(501L).size());
        // A null stage list returns the rows of every stage, here 10001 and 10002.
        assertEquals(2, ProcessConfigModalHelper.getStageOperateConfig(9L, null).length);
        assertEquals(1, ProcessConfigBizHelper.getStageFieldConfig(9L, List.of(501L)).get(501L).size());
        // For process 9, stage 501 and recruitment type 1020, only the saved "pass" operation is
        // returned.
        assertEquals(List.of("pass"), keys(ProcessConfigModalHelper.getOperateConfig(9L, 501L, 1020L)));
        assertEquals("salary", ProcessConfigModalHelper.getFieldConfig(9L, 501L, 1020L)[0].getString("field.ctrlkey"));

        // One delete removes both the operate rows and the field rows of the process.
        ProcessConfigModalHelper.deleteProcessConfig(9L);
        assertTrue(ProcessConfigBizHelper.getStageOperateConfig(9L, null).isEmpty());
        assertTrue(ProcessConfigBizHelper.getStageFieldConfig(9L, null).isEmpty());
    }

    @Test
    void groupsTemplateConfigByStageTypeForTheRecruitmentType() {
        templateRow("tsrbd_opercfgresult", "operate", 1010L, 10001L, 1020L, "pass");
        templateRow("tsrbd_opercfgresult", "operate", 1010L, 20001L, 1030L, "campuspass");
        templateRow("tsrbd_opercfgresult", "operate", 0L, 10002L, 1020L, "view");
        templateRow("tsrbd_opercfgresult", "operate", 0L, 20002L, 1030L, "campusview");
        templateRow("tsrbd_fieldcfgresult", "field", 1010L, 10003L, 1020L, "salary");
        templateRow("tsrbd_fieldcfgresult", "field", 1010L, 20003L, 1030L, "school");

        // Recruitment type 1020 keeps one of the two stage-type 1010 template rows, and null keeps
        // both. A null stage list with type 1030 returns the "school" field, 20003.
        assertEquals(1, ProcessConfigBizHelper.getRecTypeOperateConfig(List.of(1010L), 1020).get(1010L).size());
        assertEquals(2, ProcessConfigBizHelper.getRecTypeOperateConfig(List.of(1010L), null).get(1010L).size());
        assertEquals(20003L, ProcessConfigBizHelper.getRecTypeFieldConfig(null, 1030L).get(1010L).get(0).getLong("field"));
        // Process 0 and stage 0 read the stage-type 0 template rows, filtered by recruitment type:
        // 1030 gives "campusview" and 1020 gives "view".
        assertEquals(List.of("campusview"), keys(ProcessConfigModalHelper.getOperateConfig(0L, 0L, 1030L)));
        assertEquals(List.of("view"), keys(ProcessConfigModalHelper.getOperateConfig(0L, 0L, 1020L)));
    }
}
