/*
 * Looks up one resume record by id, choosing which entity to query from a static table keyed by
 * label-tag object type id. getResumeInfo parses both string arguments as longs and maps the type
 * to an entity number. It then takes a cached service helper for that entity and reads one record
 * with the requested fields.
 */
package kd.tsc.tsrbd.business.domain.portrait;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;

public class PortraitHelper {

    /**
     * Filled once in the static block below; the application-file type and the outside-resume type
     * map to the same entity number.
     */
    private static final Map<Long, String> ENTRY_NUMBERS = Maps.newHashMapWithExpectedSize(4);

    static {
        ENTRY_NUMBERS.put(LabelTagObjTypeEnum.OUT_STDRSM.getId(),"tstpm_stdrsm");
        ENTRY_NUMBERS.put(LabelTagObjTypeEnum.APPFILE.getId(), "tstpm_srrsm");
        ENTRY_NUMBERS.put(LabelTagObjTypeEnum.OUT_RESUME.getId(), "tstpm_srrsm");
        ENTRY_NUMBERS.put(LabelTagObjTypeEnum.IN_STDRSM.getId(), "");
        ENTRY_NUMBERS.put(LabelTagObjTypeEnum.IN_RESUME.getId(), "");
    }

    /**
     * 获取外部简历或者内部简历
     *
     * @param id               简历id
     * @param typeId           类型id
     * @param selectProperties 查询字段
     */
    public static DynamicObject getResumeInfo(String id, String typeId, String selectProperties) {
        // typeId and id must be numeric strings, or Long.valueOf throws NumberFormatException.
        String entryNumber = ENTRY_NUMBERS.get(Long.valueOf(typeId));
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(entryNumber);
        return helper.queryOriginalOne(selectProperties, Long.valueOf(id));
    }

    private PortraitHelper() {
    }

}
