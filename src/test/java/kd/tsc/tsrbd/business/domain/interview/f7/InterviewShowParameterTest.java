package kd.tsc.tsrbd.business.domain.interview.f7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.junit.jupiter.api.Test;

class InterviewShowParameterTest {

    @Test
    void interviewerListsAndTheirUserAndPerson() {
        CloseCallBack back = new CloseCallBack("plugin", "intv");
        ListShowParameter single = InterviewShowParameter.createShowSingleList(0, true, back);
        ListShowParameter multi = InterviewShowParameter.createShowMulList(0, false, back);
        assertEquals("tsrbd_interviewf7", single.getBillFormId());
        assertFalse(single.isMultiSelect());
        assertTrue(single.isLookUp());
        assertTrue(multi.isMultiSelect());
        assertSame(back, multi.getCloseCallBack());

        MemoryStore.clear();
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        user.set("id", 11L);
        DynamicObject interviewer = BusinessDataServiceHelper.newDynamicObject("tsrbd_interviewf7");
        interviewer.set("user", user);
        interviewer.set("personfield", 22L);
        Object id = new HRBaseServiceHelper("tsrbd_interviewf7").saveOne(interviewer);
        assertEquals(11L, InterviewShowParameter.getUserByInterviewId(id).getLong("id"));
        assertEquals(22L, InterviewShowParameter.getPersonByInterviewId(id).getLong("id"));
    }
}
