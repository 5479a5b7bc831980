/*
 * Reads business configuration parameters for a form. The whole parameter map comes from
 * BizConfigCache. A single value comes either from stored JSON or from that same cache, depending
 * on the form id.
 */
package kd.tsc.tsrbd.business.domain.config.service;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.config.bizconfig.template.BizConfigCache;
import kd.tsc.tsrbd.business.domain.config.bizconfig.template.BizConfigUtils;

public class BizConfigParamHelper {

    private final BizConfigCache bizConfigCache = new BizConfigCache(new BizConfigUtils());

    private final HRBaseServiceHelper dataHelper = new HRBaseServiceHelper("tsrbd_businessconfigdata");

    private static final String FIELD_DATA = "data";

    private static final String FIELD_NUMBER = "number";

    private static final Log LOGGER = LogFactory.getLog(BizConfigParamHelper.class);

    public Map<String, Object> get(String formId) {
        return bizConfigCache.loadParametersFromCache(formId);
    }

    public Object get(String formId, String key) {
        Object value = null;
        // Only the offer config form skips the cache. Its value is read from the
        // tsrbd_businessconfigdata row whose number equals the form id.
        if (HRStringUtils.equals("tsrbd_offerconfig", formId)) {
            DynamicObject dynamicObject = dataHelper.queryOne(FIELD_DATA, new QFilter(FIELD_NUMBER, QCP.equals, formId));
            String jsonStr = dynamicObject == null ? null : dynamicObject.getString(FIELD_DATA);
            // A missing row or an empty data string gives null. Otherwise the JSON is parsed on
            // each call and the key is looked up, so data {"a":1} with key "a" gives 1.
            value = HRStringUtils.isEmpty(jsonStr) ? null : JSONObject.parseObject(jsonStr).get(key);
        } else {
            Map<String, Object> map = bizConfigCache.loadParametersFromCache(formId);
            value = map.get(key);
        }
        LOGGER.info("BizConfigParamHelper formId: {}, key: {}, value: {}", formId, key, value);
        return value;
    }
}
