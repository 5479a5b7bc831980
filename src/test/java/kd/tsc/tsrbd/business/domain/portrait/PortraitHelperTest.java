/*
 * Tests resume lookup by id and resume type, and the portrait overview. A resume saved in
 * "tstpm_srrsm" is read back by its pk, and a portrait with no stored data comes back empty.
 */
package kd.tsc.tsrbd.business.domain.portrait;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsrbd.business.domain.label.service.PortraitServiceHelper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PortraitHelperTest {

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
    }

    @Test
    void resumeIsReadFromTheEntityOfItsTypeAndMissingPortraitIsEmpty() {
        DynamicObject resume = BusinessDataServiceHelper.newDynamicObject("tstpm_srrsm");
        resume.set("name", "张三");
        SaveServiceHelper.save(new DynamicObject[]{resume});
        String id = resume.getPkValue().toString();

        // Type "2" reads the entity that holds the saved resume. Type "1" reads another entity, so
        // the same id finds nothing and null is returned.
        assertEquals("张三", PortraitHelper.getResumeInfo(id, "2", "id,name").getString("name"));
        assertNull(PortraitHelper.getResumeInfo(id, "1", "id,name"));
        // No portrait rows exist for these ids, so the overview is empty rather than null.
        assertTrue(PortraitServiceHelper.getPortraitOverView(55L, 2L).isEmpty());
    }
}
