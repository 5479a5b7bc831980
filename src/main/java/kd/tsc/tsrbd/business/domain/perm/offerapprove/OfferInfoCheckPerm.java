/*
 * Permission strategy for offer information views. skipCheckPerm ignores the view and relies on
 * function permission alone. When the view is opened from a workflow task, setPermCache stores the
 * same three flags as OfferApproveCheckPerm; otherwise it stores only hasAllCandPerm. isVisible
 * hides content only inside a workflow task.
 */
package kd.tsc.tsrbd.business.domain.perm.offerapprove;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class OfferInfoCheckPerm implements AbstractCheckPerm {

	@Override
	public boolean skipCheckPerm(IFormView view, Long currUserId) {
		// Any user holding this function permission skips the check, whatever app the view came
		// from.
		return PermissionServiceHelper.checkPermission(currUserId, "tso",
				"tstpm_srscarfmrsm", "47150e89000000ac");
	}

	public void setPermCache(IFormView view) {
		String fromAppId = view.getFormShowParameter().getAppId();
		// Read before the branch because both branches need it.
		long currUserId = RequestContext.get().getCurrUserId();

		if (HRStringUtils.equals(fromAppId, WFTASK)) { // 消息中心，即工作流

			BillShowParameter parameter = (BillShowParameter) view.getFormShowParameter();
			String pkId = String.valueOf(parameter.getPkId());
			boolean isApprover = isApprover(pkId, currUserId);

			String fromFuncId = "47150e89000000ac";
			boolean checkPermission = PermissionServiceHelper.checkPermission(currUserId, "tso",
					"tstpm_srscarfmrsm", fromFuncId);

			if (isApprover || checkPermission) {
				view.getPageCache().put("skipCheckPerm", Boolean.toString(true));
			}
			view.getPageCache().put("isApprover", Boolean.toString(isApprover));
			view.getPageCache().put("hasAllCandPerm", Boolean.toString(checkPermission));
		} else {
			// Outside workflow, isApprover and skipCheckPerm are not written, so no workflow
			// lookup is made.
			String fromFuncId = "47150e89000000ac";
			boolean checkPermission = PermissionServiceHelper.checkPermission(currUserId, "tso",
					"tstpm_srscarfmrsm", fromFuncId);

			view.getPageCache().put("hasAllCandPerm", Boolean.toString(checkPermission));
		}
	}

	public boolean isVisible(AbstractFormPlugin plugin) {
		String fromAppId = plugin.getView().getFormShowParameter().getAppId();
		String isApprover = plugin.getPageCache().get("isApprover");
		String hasAllCandPerm = plugin.getPageCache().get("hasAllCandPerm");
		if(HRStringUtils.equals(fromAppId, WFTASK)){
			// Missing keys do not count as false: if isApprover is absent, the content stays
			// visible.
			if (HRStringUtils.isNotEmpty(isApprover) && !Boolean.parseBoolean(isApprover) && HRStringUtils.isNotEmpty(hasAllCandPerm) && !Boolean.parseBoolean(hasAllCandPerm)) {
				return false;
			}
			return true;
		}

		return true;
	}
}
