/*
 * Reads the current user id and organisation id from RequestContext.get() on each call, with no
 * caching here.
 */
package kd.tsc.tsrbd.common.utils;

import kd.bos.context.RequestContext;

/**
 * 当前请求上下文：用户与组织
 */
public class TSCRequestContext {

    private TSCRequestContext() {
    }

    public static Long getUserId() {
        return RequestContext.get().getCurrUserId();
    }

    public static Long getOrgId() {
        return RequestContext.get().getOrgId();
    }
}
