/*
 * Decides whether the permission check can be skipped for a view opened from a workflow task,
 * using the bill id from the parent view. A cached approver flag ends the check early; otherwise
 * isApprover queries the workflow history.
 */
package kd.tsc.tsrbd.business.domain.perm.offerapprove;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;

public class RsmCheckPerm implements AbstractCheckPerm {
    @Override
    public boolean skipCheckPerm(IFormView view, Long currUserId) {
        String appId = view.getFormShowParameter().getAppId();
        if (HRStringUtils.equals(appId, WFTASK)) {
            //从工作流任务打开
            BillShowParameter parameter =  (BillShowParameter)view.getParentView().getFormShowParameter();
            String pkId = String.valueOf(parameter.getPkId());
            String isApprover = view.getParentView().getPageCache().get("isApprover");
            // Any value other than "true" falls back to a fresh workflow query.
            if (HRStringUtils.isNotEmpty(isApprover) && Boolean.parseBoolean(isApprover)) {
                return true;
            }
            return isApprover(pkId, currUserId);
        } else {
            return false;
        }
    }

}
