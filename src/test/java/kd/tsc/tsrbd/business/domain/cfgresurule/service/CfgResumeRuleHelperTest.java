/*
 * Exercises CfgResumeRuleHelper against rows kept in the memory store. isCandidateEliminated tells
 * whether a resume fails the filter rows written as JSON in the filtervalue_tag of the rule
 * referenced by a position's manageinfo. generateFilterFieldKeys builds filter keys and display
 * names from the enabled rule-field rows. save stores a row through HRBaseServiceHelper, and ref
 * wraps a saved row's key so it can be set as a reference.
 */
package kd.tsc.tsrbd.business.domain.cfgresurule.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.ServiceRegistry;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class CfgResumeRuleHelperTest {

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        ServiceRegistry.clear();
    }

    /**
     * Arguments alternate field name and value. An odd count makes keyValues[i + 1] throw
     * ArrayIndexOutOfBoundsException on the last name. The row is returned after saving so callers
     * can read its generated id.
     */
    static DynamicObject save(String entity, Object... keyValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        helper.saveOne(row);
        return row;
    }

    /**
     * Only id is copied, so the reference carries the key and none of the saved row's other
     * fields.
     */
    private static DynamicObject ref(DynamicObject row) {
        DynamicObject ref = new DynamicObject();
        ref.set("id", row.getPkValue());
        return ref;
    }

    /**
     * A rule row is saved even for a null condition, but the position then gets a null cfgresurule
     * and so has no rule.
     */
    private long position(String condition) {
        DynamicObject rule = save("tsrbd_cfgresurule", "filtervalue_tag", condition);
        DynamicObject manage = new DynamicObject();
        manage.set("cfgresurule", condition == null ? null : ref(rule));
        return save("tspr_position", "manageinfo", manage).getLong("id");
    }

    @Test
    void candidateOutsideThePositionsRuleIsEliminated() {
        // Both filter rows must hold: age <= 35 and degree in master or doctor. Age 30 with master
        // is kept, age 40 fails the age row, and bachelor fails the degree row.
        long position = position("{\"filterRow\":[{\"fieldName\":\"age\",\"compareType\":\"<=\",\"value\":[\"35\"]},"
                + "{\"fieldName\":\"degree\",\"compareType\":\"in\",\"value\":[\"master\",\"doctor\"]}]}");
        long kept = save("tsrbd_resumelist", "age", 30, "degree", "master").getLong("id");
        long tooOld = save("tsrbd_resumelist", "age", 40, "degree", "master").getLong("id");
        long wrongDegree = save("tsrbd_resumelist", "age", 30, "degree", "bachelor").getLong("id");
        assertFalse(CfgResumeRuleHelper.isCandidateEliminated(kept, position));
        assertTrue(CfgResumeRuleHelper.isCandidateEliminated(tooOld, position));
        assertTrue(CfgResumeRuleHelper.isCandidateEliminated(wrongDegree, position));
        // A position with no rule eliminates nobody, even the 40-year-old candidate.
        assertFalse(CfgResumeRuleHelper.isCandidateEliminated(tooOld, position(null)));
    }

    @Test
    void enabledRuleFieldsGiveFilterKeysAndNames() {
        // The field key "city " comes out as "city.name", so it is trimmed and, for control type
        // 10060_S on entry tstpm_rsm, gets ".name" and no entry prefix.
        DynamicObject base = save("tsrbd_mtdfield", "fieldkey", "city ", "name", "城市",
                "mtdfieldctrtyp", save("tsrbd_mtdfieldctrtyp", "number", "10060_S"));
        // The 10010_S field on entry tstpm_srrsmedu is keyed as entry name, dot, field key.
        DynamicObject text = save("tsrbd_mtdfield", "fieldkey", "school", "name", "学校",
                "mtdfieldctrtyp", save("tsrbd_mtdfieldctrtyp", "number", "10010_S"));
        save("tsrbd_cfgresurulefd", "enable", "1", "entryname", "tstpm_rsm", "rulefield", base);
        save("tsrbd_cfgresurulefd", "enable", "1", "entryname", "tstpm_srrsmedu", "rulefield", text);
        // This disabled row points at the same school field and adds nothing, so that key appears
        // once.
        save("tsrbd_cfgresurulefd", "enable", "0", "entryname", "tstpm_rsm", "rulefield", text);
        Tuple<java.util.ArrayList<String>, HashMap<String, ILocaleString>> keys = CfgResumeRuleHelper.generateFilterFieldKeys();
        List<String> expected = Arrays.asList("city.name", "tstpm_srrsmedu.school");
        assertEquals(expected, keys.item1);
        // item2 maps each generated key to the field's name.
        assertEquals("学校", keys.item2.get("tstpm_srrsmedu.school").getLocaleValue());
    }
}
