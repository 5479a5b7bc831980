// Stand-in for the Kingdee platform's message service exception.
package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class WFMessageServiceException extends KDException {

    public WFMessageServiceException(Throwable cause, ErrorCode errorCode, Object[] args) {
        super(cause, errorCode, args);
    }
}
