/*
 * Supports resume screening rules. It lists the enabled rule fields as property paths with
 * localized names, turns a stored FilterCondition into a QFilter, and tests whether a resume
 * passes the screening rule bound to a position. Rule conditions are kept as serialized
 * FilterCondition JSON and are evaluated by querying tsrbd_resumelist for the resume's id under
 * the converted filter.
 */
package kd.tsc.tsrbd.business.domain.cfgresurule.service;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 筛选简历规则工具类
 **/
public class CfgResumeRuleHelper {
    private CfgResumeRuleHelper() {
        throw new IllegalStateException("Utility class");
    }
    private static final Log logger = LogFactory.getLog(CfgResumeRuleHelper.class);

    /**
     * Builds one property path per enabled field. The entry name is used as a prefix unless it is
     * tstpm_rsm, and ".name" is added when the field's control type number is "10060_S". Example:
     * entry "edu", field key " school " and type 10060_S give "edu.school.name". The list keeps
     * load order and duplicates, while the map keeps only the last name for a repeated key.
     */
    public static Tuple<ArrayList<String>, HashMap<String, ILocaleString>> generateFilterFieldKeys() {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_cfgresurulefd");

        QFilter filter = new QFilter("enable", "=", "1");
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{filter});
        ArrayList<String> resultList = new ArrayList<>(dynamicObjects.length);
        HashMap<String, ILocaleString> fieldNameLangMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {

            //根据fieldId 获取mtdfield的 字段类型
            long fieldId = dynamicObject.getLong("rulefield.id");
            String entityName = dynamicObject.getString("entryname");
            String result;
            if(!"tstpm_rsm".equals(entityName)){
                result = entityName + '.' + dynamicObject.getString("rulefield.fieldkey").trim();
            }else{
                result = dynamicObject.getString("rulefield.fieldkey").trim();
            }
            // This runs one extra query per loaded row to read the field's control type.
            if("10060_S".equals(getMtdFieldCtrTypeByFieldId(fieldId))){
                result = result + '.' + "name";
            }
            resultList.add(result);
            fieldNameLangMap.put(result, dynamicObject.getLocaleString("rulefield.name"));
        }
        return  new Tuple<>(resultList, fieldNameLangMap);
    }

    /**
     * Expects both the field row and its control-type reference to be present. A null control type
     * makes getString throw.
     */
    public static String getMtdFieldCtrTypeByFieldId(long fieldId) {
        HRBaseServiceHelper fieldServiceHelper = new HRBaseServiceHelper("tsrbd_mtdfield");
        DynamicObject fieldObj = fieldServiceHelper.queryOne("mtdfieldctrtyp", fieldId);
        return fieldObj.getDynamicObject("mtdfieldctrtyp").getString("number");
    }

    public static QFilter getQFilterFromFilterCondition(
            String entityName, FilterCondition filterCondition) {
        // The cast requires the entity to be a basedata type, or it throws ClassCastException.
        BasedataEntityType entityType =
                (BasedataEntityType) EntityMetadataCache.getDataEntityType(entityName);
        return PermCommonUtil.getQFilterFromFilterCondition(entityType, filterCondition);
    }

    /**
     * Returns true when the resume does not satisfy the position's rule, and false when it does or
     * when the position has no rule. Example: if the rule only matches resumes aged under 35, a
     * resume aged 40 yields no rows, so the result is true.
     */
    public static boolean isCandidateEliminated(long rsmId, long positionId) {
        logger.info("{} with {} enter CfgResumeRuleHelper",rsmId,positionId);
        HRBaseServiceHelper positionServiceHelper = new HRBaseServiceHelper("tspr_position");
        DynamicObject positionObj = positionServiceHelper.queryOne("manageinfo.cfgresurule", positionId);
        DynamicObject resumeRuleObj = positionObj.getDynamicObject("manageinfo.cfgresurule");
        if (resumeRuleObj == null) {
            logger.info("not exist rule");
            return false;
        }
        long cfgResumeRuleId = resumeRuleObj.getLong("id");


        HRBaseServiceHelper cfgResumeServiceHelper = new HRBaseServiceHelper("tsrbd_cfgresurule");
        DynamicObject cfgResumeRuleObj = cfgResumeServiceHelper.queryOne("filtervalue_tag", cfgResumeRuleId);
        // filtervalue_tag holds the rule condition as JSON, and it is parsed into a
        // FilterCondition below.
        String filterValue = cfgResumeRuleObj.getString("filtervalue_tag");
        logger.info("filtervalue is :{}",filterValue);
        FilterCondition filterCondition =
                SerializationUtils.fromJsonString(filterValue, FilterCondition.class);
        BasedataEntityType entityType =
                (BasedataEntityType) EntityMetadataCache.getDataEntityType("tsrbd_resumelist");
        // The condition is converted against the tsrbd_resumelist metadata, so it must refer to
        // that entity's fields.
        QFilter qFilter = PermCommonUtil.getQFilterFromFilterCondition(entityType, filterCondition);
        logger.info("qFilter is :{}",qFilter.toString());
        HRBaseServiceHelper rsmServiceHelper = new HRBaseServiceHelper("tsrbd_resumelist");
        // Adding the id condition limits the query to this one resume, so at most one row can
        // match.
        QFilter pkFilter = new QFilter("id", "=", rsmId);
        DynamicObject[] query = rsmServiceHelper.query(new QFilter[]{qFilter.and(pkFilter)});
        logger.info("result is :{}",query.length);

        return query.length == 0;
    }

}
