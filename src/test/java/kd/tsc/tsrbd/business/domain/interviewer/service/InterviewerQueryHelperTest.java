/*
 * Checks the interviewer type and level queries against rows in the in-memory store, and checks
 * that type and level permissions follow explicit grants for the current user and org. One enabled
 * and one disabled type, and one enabled and one disabled level, make the enabled-only queries
 * distinguishable from the unfiltered ones.
 */
package kd.tsc.tsrbd.business.domain.interviewer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.junit.jupiter.api.Test;

class InterviewerQueryHelperTest {

    /**
     * Builds a row of the named entity from alternating field name and value arguments without
     * saving it, so it can also be nested as a reference.
     */
    private static DynamicObject row(String entity, Object... kv) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            row.set((String) kv[i], kv[i + 1]);
        }
        return row;
    }

    /**
     * The entity name comes from the row's own type, and the id returned by saveOne is cast to
     * Long.
     */
    private static long save(DynamicObject row) {
        return (Long) new HRBaseServiceHelper(row.getDataEntityType().getName()).saveOne(row);
    }

    @Test
    void typesLevelsAndTheirRankRanges() {
        MemoryStore.clear();
        DynamicObject type = row("tsrbd_intvertype", "name", "Tech", "enable", "1");
        long typeId = save(type);
        save(row("tsrbd_intvertype", "name", "Off", "enable", "0"));
        DynamicObject level = row("tsrbd_intverlevel", "interviewertype", type, "intverlevel", "1", "enable", "1", "number", "LV1");
        DynamicObject range = level.getDynamicObjectCollection("rankrangeentry").addNew();
        // The job family is reached through the job class's own jobfamily field. The range entry
        // has no family field of its own, yet it is returned under the key "jobfamilyhr".
        range.set("jobclasshr", row("hbjm_jobclasshr", "id", 3L, "jobfamily", row("hbjm_jobfamilyhr", "id", 4L)));
        range.set("lowjoblevel", row("hbjm_joblevelhr", "id", 5L));
        range.set("highjoblevel", row("hbjm_joblevelhr", "id", 6L));
        long levelId = save(level);
        long disabledId = save(row("tsrbd_intverlevel", "interviewertype", type, "intverlevel", "2", "enable", "0", "number", "LV2"));

        assertEquals("Tech", InterviewerQueryHelper.getInterviewerTypeById(typeId).getString("name"));
        assertEquals(1, InterviewerQueryHelper.getAllIntvType().length);
        // This query returns both levels of the type, including the disabled LV2. The next query
        // returns only the enabled LV1.
        assertEquals(2, InterviewerQueryHelper.getAllIntvLevelByIntvTypeId(typeId).length);
        assertEquals(levelId, InterviewerQueryHelper.getAllEnableLevelByTypeId(typeId)[0].getPkValue());
        // Lookups by type and level code, and by number, find LV2 even though it is disabled.
        assertEquals(disabledId, InterviewerQueryHelper.getIntvLevelByTypeAndLevel(type, "2").getPkValue());
        assertEquals(disabledId, InterviewerQueryHelper.getIntvLevelByNum("LV2").getPkValue());
        assertEquals("LV1", InterviewerQueryHelper.getIntvLevelById(levelId).getString("number"));
        Map<String, DynamicObject> ranks = InterviewerQueryHelper.getIntvRange(levelId).get(0);
        assertEquals(3L, ranks.get("jobclasshr").getLong("id"));
        assertEquals(4L, ranks.get("jobfamilyhr").getLong("id"));
        assertEquals(5L, ranks.get("lowjoblevel").getLong("id"));
        assertEquals(6L, ranks.get("highjoblevel").getLong("id"));
    }

    @Test
    void typeAndLevelPermissionsOnlyWhenGranted() {
        MemoryStore.clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        context.setOrgId(1L);
        RequestContext.set(context);
        InterviewerPermHelper perm = InterviewerPermHelper.getInstance();
        assertFalse(perm.verifyHasIntvTypePerm("modify"));
        assertTrue(perm.verifyHasIntvTypePerm("view"));
        // The grants are per entity: modify is granted on the type entity and delete on the level
        // entity.
        PermissionServiceHelper.grant(7L, 1L, "tsrbd_intvertype", InterviewerPermHelper.MODIFY_PERM);
        PermissionServiceHelper.grant(7L, 1L, "tsrbd_intverlevel", InterviewerPermHelper.DELETE_PERM);
        assertTrue(perm.verifyHasIntvTypePerm("modify"));
        // Modify on the type entity does not carry over to levels, so level modify stays false.
        assertFalse(perm.verifyHasIntvLevelPerm("modify"));
        assertTrue(perm.verifyHasIntvLevelPerm("delete"));
    }
}
