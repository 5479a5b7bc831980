/*
 * Static factories that fill every field of a BizResult: success flag, code, message and data.
 * Success forms default to code 10000, and failed forms default to status 500. The short overloads
 * delegate to longer ones, so a missing message or data ends up as an empty string or null,
 * depending on which overload is finally reached.
 */
package kd.tsc.tsrbd.business.domain.common.entity;

import kd.sdk.tsc.common.vo.BizResult;

public class BizResults {


    /**
     * Goes to success(String), then to success(String, T) with null data, so the result is code
     * 10000 with an empty message and no data.
     */
    public static <T> BizResult<T> success() {
        return success("");
    }


    /**
     * The null data argument selects success(String, T), so the code is fixed at 10000.
     */
    public static <T> BizResult<T> success(String message) {
        return success(message, null);
    }

    /**
     * The code is fixed at 10000 and the message is empty. Only the data comes from the caller.
     */
    public static <T> BizResult<T> success(T data) {
        BizResult<T> bizResult = new BizResult<>();
        bizResult.setSuccess(Boolean.TRUE);
        bizResult.setCode(10000);
        bizResult.setMessage("");
        bizResult.setData(data);
        return bizResult;
    }

    /**
     * Unlike the data-only form, the code here is the caller's, and the message is still forced to
     * an empty string.
     */
    public static <T> BizResult<T> success(Integer code, T data) {
        BizResult<T> bizResult = new BizResult<>();
        bizResult.setSuccess(Boolean.TRUE);
        bizResult.setCode(code);
        bizResult.setMessage("");
        bizResult.setData(data);
        return bizResult;
    }

    public static <T> BizResult<T> success(Integer code, String message) {
        BizResult<T> bizResult = new BizResult<>();
        bizResult.setSuccess(Boolean.TRUE);
        bizResult.setCode(code);
        bizResult.setMessage(message);
        bizResult.setData(null);
        return bizResult;
    }

    public static <T> BizResult<T> success(Integer code, String message, T data) {
        BizResult<T> bizResult = new BizResult<>();
        bizResult.setSuccess(Boolean.TRUE);
        bizResult.setCode(code);
        bizResult.setMessage(message);
        bizResult.setData(data);
        return bizResult;
    }

    public static <T> BizResult<T> success(String message, T data) {
        BizResult<T> bizResult = new BizResult<T>();
        bizResult.setSuccess(Boolean.TRUE);
        bizResult.setCode(10000);
        bizResult.setMessage(message);
        bizResult.setData(data);
        return bizResult;
    }



    /**
     * Resolves to failed(int, String) with a null message, so the result is status 500 with both
     * message and data null.
     */
    public static <T> BizResult<T> failed() {
        return failed(500,null);
    }

    /**
     * A null second argument picks failed(int, String), so the message stays null here, not empty.
     */
    public static <T> BizResult<T> failed(int status) {
        return failed(status,null);
    }

    public static <T> BizResult<T> failed(int status,String message) {
        return failed(status,message,null);
    }

    public static <T> BizResult<T> failed(String message) {
        return failed(500,message,null);
    }

    public static <T> BizResult<T> failed(String message,T data) {
        return failed(500,message,data);
    }

    /**
     * Delegates to failed(int, T), so the result has status 500, an empty message and the given
     * data.
     */
    public static <T> BizResult<T> failed(T data) {
        return failed(500,data);
    }

    /**
     * Sets the message to an empty string, while failed(int, String, T) stores whatever message it
     * is given, including null.
     */
    public static <T> BizResult<T> failed(int status,T data) {
        BizResult<T> bizResult = new BizResult<T>();
        bizResult.setSuccess(Boolean.FALSE);
        bizResult.setCode(status);
        bizResult.setMessage("");
        bizResult.setData(data);
        return bizResult;
    }

    public static <T> BizResult<T> failed(int status,String message,T data) {
        BizResult<T> bizResult = new BizResult<T>();
        bizResult.setSuccess(Boolean.FALSE);
        bizResult.setCode(status);
        bizResult.setMessage(message);
        bizResult.setData(data);
        return bizResult;
    }

}
