/*
 * Reads a form's business configuration as a typed parameter map, serving the stored JSON from a
 * distributed cache and falling back to the tsrbd_businessconfigdata table on a miss. Cache
 * entries live in a region built from the current account id plus the type suffix, keyed by form
 * id. The save methods in BizConfigUtils call remove after writing, so the next load rereads the
 * database.
 */
package kd.tsc.tsrbd.business.domain.config.bizconfig.template;

import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 业务配置缓存
 */
public class BizConfigCache {

    private static final String CACHE_TYPE = ".TSC_BIZ_CONFIG";
    private static final String FIELD_DATA = "data";
    private final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();

    public BizConfigUtils bizConfigUtils;

    public BizConfigCache() {

    }

    public BizConfigCache(BizConfigUtils bizConfigUtils) {
        this.bizConfigUtils = bizConfigUtils;
    }

    /**
     * 从缓存加载业务配置的参数并封装到Map中，如果缓存中不存在则从数据库中加载并存入缓存
     *
     * @param formId 业务单据表单ID
     * @return 返回从缓存或数据库中加载的参数集合
     */
    public Map<String, Object> loadParametersFromCache(String formId) {
        // The raw JSON string is cached rather than the map, so each hit is parsed again by
        // getFormData against the form's current field metadata.
        String json = (String) cache.get(CacheKeyUtil.getAcctId() + CACHE_TYPE, formId);
        if (json != null) {
            return BizConfigUtils.getFormData(formId, json);
        } else {
            DynamicObject dynamicObject = new HRBaseServiceHelper("tsrbd_businessconfigdata").queryOne(
                    FIELD_DATA,
                    new QFilter("number", "=", formId));
            // A missing record yields an empty mutable map and caches nothing, so later calls
            // query the database again.
            if (dynamicObject == null) {
                return new HashMap<>();
            }
            json = dynamicObject.getString(FIELD_DATA);
            cache.put(CacheKeyUtil.getAcctId() + CACHE_TYPE, formId, json);
            return BizConfigUtils.getFormData(formId, json);
        }
    }

    /**
     * 根据参数名称从缓存中删除相应的参数
     *
     * @param key 参数名称
     */
    public void remove( String key) {
        cache.remove(CacheKeyUtil.getAcctId() + CACHE_TYPE,key);
    }
}
