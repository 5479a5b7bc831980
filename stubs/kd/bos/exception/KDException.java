// Stand-in for the Kingdee platform's runtime exception.
package kd.bos.exception;

public class KDException extends RuntimeException {

    private final ErrorCode errorCode;

    /**
     * Args are ignored in this stub, so the message is the error code's text as is; the platform
     * formats the args into it.
     */
    public KDException(ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage());
        this.errorCode = errorCode;
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
