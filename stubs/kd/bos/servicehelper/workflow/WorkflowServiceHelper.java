// Stand-in for the Kingdee workflow service: approval records and pending approvers per business key, set by the host or a test.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;

public class WorkflowServiceHelper {

    private static final Map<String, List<IApprovalRecordGroup>> RECORDS = new ConcurrentHashMap<>();
    private static final Map<String, List<Long>> APPROVERS = new ConcurrentHashMap<>();

    /** Records that a user took a decision (approve, reject, terminate...) on the bill, as one approval node. */
    public static void addApprovalRecord(String businessKey, Long userId, String decisionType) {
        IApprovalRecordItem item = new IApprovalRecordItem() {
            public Long getUserId() {
                return userId;
            }

            public String getDecisionType() {
                return decisionType;
            }
        };
        List<IApprovalRecordItem> children = new ArrayList<>(Arrays.asList(item));
        RECORDS.computeIfAbsent(businessKey, key -> new ArrayList<>()).add(() -> children);
    }

    /** Sets who has the bill's pending approval task. */
    public static void setApprovers(String businessKey, List<Long> approvers) {
        APPROVERS.put(businessKey, approvers);
    }

    public static void clear() {
        RECORDS.clear();
        APPROVERS.clear();
    }

    public static List<IApprovalRecordGroup> getAllApprovalRecord(String businessKey) {
        return RECORDS.get(businessKey);
    }

    public static List<Long> getApproverByBusinessKey(String businessKey) {
        return APPROVERS.get(businessKey);
    }
}
