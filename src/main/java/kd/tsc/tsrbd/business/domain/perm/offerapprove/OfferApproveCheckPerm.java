/*
 * Permission strategy for the offer approval bill itself. skipCheckPerm works out approver status
 * from this view's own bill id when the view is opened from a workflow task. setPermCache computes
 * approver status and function permission once and stores them as strings in the page cache, and
 * isVisible reads them back. setPermCache must therefore run on the same page before isVisible;
 * with no cached flags, isVisible returns true.
 */
package kd.tsc.tsrbd.business.domain.perm.offerapprove;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class OfferApproveCheckPerm implements AbstractCheckPerm {

	@Override
	public boolean skipCheckPerm(IFormView view, Long currUserId) {
		String appId = view.getFormShowParameter().getAppId();
		if (HRStringUtils.equals(appId, WFTASK)) {
			// The bill parameter comes from this view, not from the parent as in RsmCheckPerm and
			// ARFRCheckPerm.
			BillShowParameter parameter = (BillShowParameter) view.getFormShowParameter();
			String pkId = String.valueOf(parameter.getPkId());
			return isApprover(pkId, currUserId);
		} else {
			return false;
		}
	}

	public void setPermCache(IFormView view) {

		String fromAppId = view.getFormShowParameter().getAppId();
		if (HRStringUtils.equals(fromAppId, WFTASK)) { // 消息中心，即工作流

			// 当前登录用户
			long currUserId = RequestContext.get().getCurrUserId();
			BillShowParameter parameter = (BillShowParameter) view.getFormShowParameter();
			String pkId = String.valueOf(parameter.getPkId());
			boolean isApprover = isApprover(pkId, currUserId);

			String fromFuncId = "47150e89000000ac";
			// Function permission on form tstpm_srscarfmrsm in app tso, with the fixed permission
			// item.
			boolean checkPermission = PermissionServiceHelper.checkPermission(currUserId, "tso",
					"tstpm_srscarfmrsm", fromFuncId);

			// skipCheckPerm is written only as "true"; a false result leaves any earlier value in
			// place.
			if (isApprover || checkPermission) {
				view.getPageCache().put("skipCheckPerm", Boolean.toString(true));
			}
			view.getPageCache().put("isApprover", Boolean.toString(isApprover));
			view.getPageCache().put("hasAllCandPerm", Boolean.toString(checkPermission));
		}
	}


	/**
	 * Outside a workflow task the content is always visible.
	 */
	public boolean isVisible(AbstractFormPlugin plugin) {
		String fromAppId = plugin.getView().getFormShowParameter().getAppId();
		String isApprover = plugin.getPageCache().get("isApprover");
		String hasAllCandPerm = plugin.getPageCache().get("hasAllCandPerm");
		if(HRStringUtils.equals(fromAppId, WFTASK)){
			BillShowParameter parameter = (BillShowParameter) plugin.getView().getFormShowParameter();
			String pkId = String.valueOf(parameter.getPkId());
			HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tso_offerbillinfo");
			QFilter idFilter = new QFilter("id","=", Long.parseLong(pkId));
			DynamicObject dy = serviceHelper.queryOriginalOne("id,billstatus,applicant", new QFilter[]{idFilter});
			long currUserId = RequestContext.get().getCurrUserId();
			// Hidden when the bill status is G, the current user is the applicant, and
			// hasAllCandPerm is cached as explicitly false.
			if(!HRObjectUtils.isEmpty(dy) && HRStringUtils.equals(dy.getString("billstatus"),"G") && currUserId == dy.getLong("applicant") && HRStringUtils.isNotEmpty(hasAllCandPerm) && !Boolean.parseBoolean(hasAllCandPerm)){
				return false;
			}else if (HRStringUtils.isNotEmpty(isApprover) && !Boolean.parseBoolean(isApprover) && HRStringUtils.isNotEmpty(hasAllCandPerm) && !Boolean.parseBoolean(hasAllCandPerm)) {
				return false;
			}
			return true;
		}

		return true;
	}
}
