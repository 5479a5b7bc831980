// Stand-in for the Kingdee platform's workflow error codes.
package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;

public class WFErrorCode {

    public static ErrorCode smsSendMsgError() {
        return new ErrorCode("smsSendMsgError", "send message failed: %s");
    }

    public static ErrorCode sendMsgWithoutContentError() {
        return new ErrorCode("sendMsgWithoutContentError", "message has no content");
    }

    public static ErrorCode emailSendMsgError() {
        return new ErrorCode("emailSendMsgError", "send email failed: %s");
    }
}
