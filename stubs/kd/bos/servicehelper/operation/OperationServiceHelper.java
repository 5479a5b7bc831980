// Stand-in for the Kingdee platform's operation service: records each operation it is asked to run.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {

    /** Operations run so far: operation key, entity, ids and options, in order. */
    public static final List<Object[]> EXECUTED = new ArrayList<>();

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] ids, OperateOption option) {
        EXECUTED.add(new Object[]{operationKey, entityNumber, ids, option});
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        result.getSuccessPkIds().addAll(Arrays.asList(ids));
        return result;
    }
}
