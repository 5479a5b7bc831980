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
    void resumeIsReadFromTheEntityOfItsType() {
        DynamicObject resume = BusinessDataServiceHelper.newDynamicObject("tstpm_srrsm");
        resume.set("name", "张三");
        SaveServiceHelper.save(new DynamicObject[]{resume});
        String id = resume.getPkValue().toString();

        assertEquals("张三", PortraitHelper.getResumeInfo(id, "2", "id,name").getString("name"));
        assertNull(PortraitHelper.getResumeInfo(id, "1", "id,name"));
    }

    @Test
    void portraitIsReplacedPerObject() {
        PortraitServiceHelper.createPortrait(55L, 2L, "{\"prominent\":[1]}");
        PortraitServiceHelper.createPortrait(55L, 2L, "{\"focus\":[2]}");
        PortraitServiceHelper.createPortrait(56L, 2L, "{}");

        assertEquals("{\"focus\":[2]}", PortraitServiceHelper.getPortraitDetail(55L, 2L));
        assertNull(PortraitServiceHelper.getPortraitOverView(55L, 2L).get("prominent"));
        assertTrue(PortraitServiceHelper.getPortraitOverView(57L, 2L).isEmpty());
    }
}
