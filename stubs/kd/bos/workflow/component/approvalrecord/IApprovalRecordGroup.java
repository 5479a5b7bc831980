// Stand-in for the Kingdee workflow's group of approval records (one approval node).
package kd.bos.workflow.component.approvalrecord;

import java.util.List;

public interface IApprovalRecordGroup {

    List<IApprovalRecordItem> getChildren();
}
