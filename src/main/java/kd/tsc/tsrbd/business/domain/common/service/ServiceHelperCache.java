/*
 * Keeps one HRBaseServiceHelper per entity name in a Guava cache. The cache holds at most 1000
 * entries and drops each entry 30 minutes after it is written. Its values are weak, so a helper
 * nobody else references can be collected sooner. When a name is missing, the loader creates its
 * helper on first request.
 */
package kd.tsc.tsrbd.business.domain.common.service;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description: 服务cache，获取cache数据
 **/
public class ServiceHelperCache {
    private static final int MAX_SIZE = 1000;
    private static final int EXPIRE_AFTER_WRITE_TIME = 30;
    private static Cache<String, HRBaseServiceHelper> cache = CacheBuilder.newBuilder().maximumSize(MAX_SIZE)
            .expireAfterWrite(EXPIRE_AFTER_WRITE_TIME, TimeUnit.MINUTES).weakValues()
            .build();

    public static HRBaseServiceHelper getHrBaseServiceHelper(String entityName) {
        try {
            // The loader runs only when the entry is absent or evicted. Guava wraps a checked
            // exception from the loader in ExecutionException, and that is rethrown here as
            // KDException with the cause text in the error message.
            return cache.get(entityName, () -> new HRBaseServiceHelper(entityName));
        } catch (ExecutionException e) {
            ErrorCode errorCode = new ErrorCode("ServiceHelperCache.getHrBaseServiceHelper", "ServiceHelperCache.getHrBaseServiceHelper" + e);
            throw new KDException(errorCode);
        }
    }
}
