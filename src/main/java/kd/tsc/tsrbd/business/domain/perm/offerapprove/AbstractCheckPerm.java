/*
 * Common contract for the offer-approval permission strategies. Each implementation decides in
 * skipCheckPerm whether the normal permission check may be bypassed. Implementations can reuse the
 * default isApprover, which grants access to users who already decided on the bill in workflow, or
 * who hold a pending task on it. WFTASK is the app id that marks a form opened from a workflow
 * task.
 */
package kd.tsc.tsrbd.business.domain.perm.offerapprove;

import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public interface AbstractCheckPerm {

	String WFTASK = "wftask";

	boolean skipCheckPerm(IFormView view, Long currUserId);

	/**
	 * 判断当前用户遗留任务有没有权限查看
	 * @param pkId 录用审批单Id
	 * @param currUserId 当前用户Id
	 * @return 是否有权限
	 */
	default boolean isApprover(String pkId, Long currUserId){
		List<IApprovalRecordGroup> allApprovalRecord = WorkflowServiceHelper.getAllApprovalRecord(pkId);
		// With no approval history this returns before the pending-approver lookup, so a bill
		// without records never grants access here.
		if(allApprovalRecord == null || allApprovalRecord.size() < 1){
			return false;
		}
		HashSet<Long> approverSet = new HashSet<>(allApprovalRecord.size());
		//遍历审批轨迹，取出每组第一条已处理记录的审批人id
		for (IApprovalRecordGroup recordGroup : allApprovalRecord) {
			List<IApprovalRecordItem> recordItems = recordGroup.getChildren();
			if(recordItems == null || recordItems.size() < 1){
				continue;
			}
			// Only the first item of each group counts, and only when its decision is approve,
			// reject or terminate; any other decision type adds nobody.
			IApprovalRecordItem recordItem = recordItems.get(0);
			String decisionType = recordItem.getDecisionType();
			if(HRStringUtils.equals("approve",decisionType) || HRStringUtils.equals("reject",decisionType) || HRStringUtils.equals("terminate",decisionType)){
				approverSet.add(recordItem.getUserId());
			}
		}
		//如果在历史审批人当中，赋予权限
		if(approverSet.contains(currUserId)){
			return true;
		}
		//遗留待办设置权限
		List<Long> approverList = WorkflowServiceHelper.getApproverByBusinessKey(pkId);
        if(approverList == null|| approverList.size() < 1){
            return false;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tso_offerbillinfo");
        // pkId must parse as a long here.
        QFilter idFilter = new QFilter("id","=", Long.parseLong(pkId));
        QFilter billStatusFilter = new QFilter("billstatus","in", Stream.of("A","G").collect(Collectors.toList()));
        // A returned row means the bill status is A or G, and in that case pending approvers are
        // refused.
        DynamicObject dy = serviceHelper.queryOriginalOne("billstatus", new QFilter[]{idFilter,billStatusFilter});
        //如果单据状态为A或G，设置无权
        if(dy != null){
            return false;
        }
        //如果不在历史审批人当中，且是遗留待办中的人，赋予权限
        return approverList.contains(currUserId);
    }
}
