/*
 * Checks that opening the set-interview-time page gets its show parameter from the service
 * registered under "tsirm" as "IInterviewCalendarService" and shows it on the view it was given.
 * The nested Calendar is registered under that name and writes its arguments into the parameter,
 * so the test can read back which user id each overload passed.
 */
package kd.tsc.tsrbd.business.domain.interviewer.calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.form.CloseCallBack;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.ServiceRegistry;
import kd.tsc.tsrbd.common.enums.InterviewTimeWayEnum;

import org.junit.jupiter.api.Test;

class AbleInterviewTimeServiceTest {

    /**
     * Builds a parameter for form "tsirm_setintvtime" and puts all four arguments into the "args"
     * list in call order, so the assertions can compare them by position.
     */
    public static class Calendar {
        public BaseShowParameter getSetInterviewTimeFormParameter(String appId, InterviewTimeWayEnum way, Long userId,
                Long candidateId, CloseCallBack closeCallBack) {
            BaseShowParameter parameter = new BaseShowParameter();
            parameter.setFormId("tsirm_setintvtime");
            parameter.setCustomParam("args", Arrays.asList(appId, way, userId, candidateId));
            parameter.setCloseCallBack(closeCallBack);
            return parameter;
        }
    }

    @Test
    void setTimePageComesFromTheCalendarServiceForTheCurrentUser() {
        // Clearing the registry first means no service registered by another test can answer the
        // lookup.
        ServiceRegistry.clear();
        ServiceRegistry.register("tsirm", "IInterviewCalendarService", new Calendar());
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        RequestContext.set(context);
        FormView view = new FormView("tsivm_home");
        // This overload takes no user id. The expected args show that it supplies the current
        // user, 7, from the request context and a null candidate.
        AbleInterviewTimeService.openSetInterviewTimePage(view, "tsivm", InterviewTimeWayEnum.INTERVIEWER, null);
        AbleInterviewTimeService.openSetInterviewTimePage(view, "tsivm", InterviewTimeWayEnum.CANDIDATE, 8L, 9L, null);
        assertEquals("tsirm_setintvtime", view.shownForms.get(0).getFormId());
        assertEquals(Arrays.asList("tsivm", InterviewTimeWayEnum.INTERVIEWER, 7L, null), view.shownForms.get(0).getCustomParam("args"));
        // The six-argument call passes 8 and 9 through unchanged, and its form is the second one
        // shown on the same view.
        assertEquals(Arrays.asList("tsivm", InterviewTimeWayEnum.CANDIDATE, 8L, 9L), view.shownForms.get(1).getCustomParam("args"));
    }
}
