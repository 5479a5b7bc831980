/*
 * Builds an OperationResult that carries a single fatal error, whose message merges a list of
 * messages with an optional trailing common message.
 */
package kd.tsc.tsrbd.business.domain.process.helper;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @ClassName OperationResultHelper
 */
public class OperationResultHelper {

	public static OperationResult getFatalErrorOperateResult(List<String> messageList, String commonMessage) {
		OperationResult operationResult = new OperationResult();
		List<OperateErrorInfo> operateErrorList = Lists.newArrayListWithExpectedSize(messageList.size());
		OperateErrorInfo operateErrorInfo = new OperateErrorInfo();
		operateErrorInfo.setLevel(ErrorLevel.FatalError);
		// Nulls in the list are dropped and the rest are comma-joined. The common message is
		// appended with no separator, so ["a", null, "b"] with "!" gives "a,b!".
		String message = Joiner.on(",").skipNulls().join(messageList);
		if (HRStringUtils.isNotEmpty(commonMessage)) {
			message += commonMessage;
		}
		operateErrorInfo.setMessage(message);
		operateErrorList.add(operateErrorInfo);
		operationResult.setAllErrorInfo(operateErrorList);
		return operationResult;
	}
}
