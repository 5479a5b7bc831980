/*
 * Tests creating and finding process instances. genProcessInst builds an instance with a
 * 32-character boid. Once an instance is saved, generating again for the same process, entity and
 * bill reuses that boid, while another bill gets a new one. Instances are also found by stage id,
 * and by stage type with a date limit on createtime.
 */
package kd.tsc.tsrbd.business.domain.process.helper;

import static kd.tsc.tsrbd.business.domain.process.helper.ProcessRows.ref;
import static kd.tsc.tsrbd.business.domain.process.helper.ProcessRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class ProcessInstHelperTest {

    @BeforeEach
    void setUp() {
        ProcessRows.reset();
    }

    @Test
    void reusesTheBusinessObjectIdOfTheSameBill() {
        DynamicObject first = ProcessInstHelper.genProcessInst(9L, "tsrbd_rsm", 300L);
        assertEquals(32, first.getString("boid").length());
        ProcessInstHelper.saveProcessInst(first);
        assertEquals(first.getString("boid"), ProcessInstHelper.genProcessInst(9L, "tsrbd_rsm", 300L).getString("boid"));
        assertNotEquals(first.getString("boid"), ProcessInstHelper.genProcessInst(9L, "tsrbd_rsm", 301L).getString("boid"));
        // An empty entity name still finds the saved instance for bill 300, while another entity
        // name finds none.
        assertEquals(1, ProcessInstHelper.getProcessInst(9L, "", 300L).length);
        assertEquals(0, ProcessInstHelper.getProcessInst(9L, "tsrbd_other", 300L).length);
    }

    @Test
    void findsInstancesByStageAndStageType() {
        // One instance is saved with createtime at 1000 ms.
        save("tsrbd_processinst", "rqmtproc", ref(9L), "recrustg", ref(501L), "recrustgtyp", ref(1010L),
                "createtime", new Date(1000L));
        // It is found for stage 501 but not 502. By stage type 1010, a date of 2000 ms, later than
        // createtime, finds it, and 500 ms does not.
        assertEquals(1, ProcessInstHelper.getProcessInstDysByStage(9L, List.of(501L)).length);
        assertEquals(0, ProcessInstHelper.getProcessInstDysByStage(9L, List.of(502L)).length);
        assertEquals(1, ProcessInstHelper.getProcessInst(9L, 1010L, new Date(2000L)).length);
        assertEquals(0, ProcessInstHelper.getProcessInst(9L, 1010L, new Date(500L)).length);
    }
}
