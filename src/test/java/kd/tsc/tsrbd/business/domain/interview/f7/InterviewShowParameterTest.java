/*
 * Tests InterviewShowParameter. createShowMulList keeps the close callback it is given. The two
 * lookups read a saved "tsrbd_interviewf7" row by id and return its user and its person.
 */
package kd.tsc.tsrbd.business.domain.interview.f7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.junit.jupiter.api.Test;

class InterviewShowParameterTest {

    @Test
    void interviewerListsAndTheirUserAndPerson() {
        CloseCallBack back = new CloseCallBack("plugin", "intv");
        // assertSame shows that the callback object itself is stored, not a copy.
        assertSame(back, InterviewShowParameter.createShowMulList(0, false, back).getCloseCallBack());

        // The callback check reads no stored data, so the store only needs clearing here, before
        // the interviewer row is saved.
        MemoryStore.clear();
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        user.set("id", 11L);
        DynamicObject interviewer = BusinessDataServiceHelper.newDynamicObject("tsrbd_interviewf7");
        interviewer.set("user", user);
        // personfield holds only the id 22, yet getPersonByInterviewId returns an object whose id
        // is 22.
        interviewer.set("personfield", 22L);
        // saveOne returns the new row's primary key, which both lookups take.
        Object id = new HRBaseServiceHelper("tsrbd_interviewf7").saveOne(interviewer);
        assertEquals(11L, InterviewShowParameter.getUserByInterviewId(id).getLong("id"));
        assertEquals(22L, InterviewShowParameter.getPersonByInterviewId(id).getLong("id"));
    }
}
