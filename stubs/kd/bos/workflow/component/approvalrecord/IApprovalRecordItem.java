// Stand-in for the Kingdee workflow's approval record.
package kd.bos.workflow.component.approvalrecord;

public interface IApprovalRecordItem {

    Long getUserId();

    String getDecisionType();
}
