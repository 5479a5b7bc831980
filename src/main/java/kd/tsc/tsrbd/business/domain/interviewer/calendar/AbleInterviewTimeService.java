/*
 * Opens the form for setting interview times from a given view. The short overload fills in the
 * current request user and no candidate, then delegates to the full overload. The full overload
 * asks the tsirm IInterviewCalendarService business service to build the show parameter and shows
 * the result.
 */
package kd.tsc.tsrbd.business.domain.interviewer.calendar;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.tsc.tsrbd.common.enums.InterviewTimeWayEnum;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class AbleInterviewTimeService {


    public static void openSetInterviewTimePage(IFormView view, String appId, InterviewTimeWayEnum setTimeWay,
        CloseCallBack closeCallBack) {
        openSetInterviewTimePage(view, appId, setTimeWay, Long.valueOf(TSCRequestContext.getUserId()), null,
            closeCallBack);
    }

    public static void openSetInterviewTimePage(IFormView view, String appId, InterviewTimeWayEnum setTimeWay,
        Long userId, Long candidateId, CloseCallBack closeCallBack) {
        // The arguments are passed by position, so their order must match what
        // getSetInterviewTimeFormParameter expects; the result is cast to BaseShowParameter.
        BaseShowParameter parameter = (BaseShowParameter) HRMServiceHelper.invokeBizService("tsc", "tsirm",
            "IInterviewCalendarService", "getSetInterviewTimeFormParameter",
            new Object[] {appId, setTimeWay, userId, candidateId, closeCallBack});
        view.showForm(parameter);
    }
}
