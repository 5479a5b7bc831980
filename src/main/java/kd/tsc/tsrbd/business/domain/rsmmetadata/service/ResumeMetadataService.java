/*
 * Reads resume metadata configuration through HRBaseServiceHelper from two entities.
 * "tsrbd_mtdobjtable" lists entity keys per form type, recruitment type and ecosystem.
 * "tsrbd_mtdmap" pairs a source master key with a target key and holds entry rows that link source
 * and target entry entities. Every method is static and keeps no state, so calls can come in any
 * order. Each method builds one QFilter, runs one query or load, and copies the keys it reads into
 * a new list or map. The single-record lookups return an empty map or an empty string when no
 * record matches.
 */
package kd.tsc.tsrbd.business.domain.rsmmetadata.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 简历实体映射关系及元数据服务
 */
public class ResumeMetadataService {


    /***
     * 获取除主实体外其他所有实体
     * @param mainEntity 主实体编码
     * @param mainEntityType 主实体类型
     * @return 所有分录标识
     */
    public static List<String> getAllEntry(String mainEntity, String mainEntityType) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_mtdobjtable");
        // The main entity itself is excluded, only rows of the same form type are kept, and a
        // row's linked metadata object must be enabled ("1"), so the list holds only the other
        // enabled entities of that form.
        QFilter qFilter = new QFilter("entitykey", "!=", mainEntity);
        qFilter.and("formtype", "=", mainEntityType);
        qFilter.and("mtdobj.enable", "=", "1");
        // Only entitykey is selected because it is the only field read below.
        DynamicObject[] entrys = serviceHelper.query("entitykey", new QFilter[]{qFilter});
        List<String> entryKeyList = new ArrayList<>(8);
        for (DynamicObject entry:entrys) {
            entryKeyList.add(entry.getString("entitykey"));
        }
        return entryKeyList;
    }

    /***
     * 获取两方生台的映射实体关系
     * @param sourceKey 源主档案标识
     * @param targetKey 目标主档案标识
     * @return 分录实体映射关系
     */
    public static Map<String, String> getEntryKeyMap(String sourceKey, String targetKey) {
        Map<String, String> resultMap = new HashMap<>(8);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_mtdmap");
        QFilter qFilter = new QFilter("sourcekey", "=", sourceKey);
        qFilter.and("targetkey", "=", targetKey);
        // This condition picks a mapping header with an enabled entry row, but the loop still
        // checks each row's enable flag, so only enabled rows reach the map however the loader
        // treats entry rows.
        qFilter.and("entryentity.mtdobj.enable", "=", "1");
        DynamicObject metadataMapDy = serviceHelper.loadDynamicObject(qFilter);
        // No matching mapping gives an empty map, not null.
        if (HRObjectUtils.isEmpty(metadataMapDy)) {
            return resultMap;
        }
        DynamicObjectCollection entryEntity = metadataMapDy.getDynamicObjectCollection("entryentity");
        for (DynamicObject entryRow:entryEntity) {
            String sourceEntryKey = entryRow.getDynamicObject("sourceentry").getString("entitykey");
            String targetEntryKey = entryRow.getDynamicObject("targetentry").getString("entitykey");
            String enable = entryRow.getDynamicObject("mtdobj").getString("enable");
            if ("1".equals(enable)) {
                // A source entry key that appears twice keeps the later row; rows (A→X enabled,
                // B→Y disabled, A→Z enabled) give {A=Z}.
                resultMap.put(sourceEntryKey, targetEntryKey);
            }
        }
        return resultMap;
    }

    /***
     * 获取两方生台的映射实体关系
     * @param sourceKey 源主档案标识
     * @return 分录实体映射关系
     */
    public static Map<String, String> getEntryKeyMap(String sourceKey) {
        Map<String, String> resultMap = new HashMap<>(8);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_mtdmap");
        // Unlike the two-argument form, this filters only on the source key and never checks
        // enable flags, so disabled rows are included.
        QFilter qFilter = new QFilter("sourcekey", "=", sourceKey);
        DynamicObject metadataMapDy = serviceHelper.loadDynamicObject(qFilter);
        if (ObjectUtils.isNotEmpty(metadataMapDy)) {
            // The master pair is put first, so the map holds the main key and every entry pair;
            // source "S" with target "T" and rows A→X, B→Y gives {S=T, A=X, B=Y}.
            resultMap.put(sourceKey, metadataMapDy.getString("targetkey"));
            DynamicObjectCollection entryEntity = metadataMapDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryRow:entryEntity) {
                String sourceEntryKey = entryRow.getDynamicObject("sourceentry").getString("entitykey");
                String targetEntryKey = entryRow.getDynamicObject("targetentry").getString("entitykey");
                resultMap.put(sourceEntryKey, targetEntryKey);
            }
        }
        return resultMap;
    }

    /***
     * 根据映射元数据编码获取目标实体
     * @param sourceKey 源主档案标识
     * @param rsmMtdNumber 元数据编码
     * @return 映射实体关系
     */
    public static Map<String, String> getTargetKeyByMtd(String sourceKey, String rsmMtdNumber) {
        Map<String, String> resultMap = new HashMap<>(8);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_mtdmap");
        QFilter qFilter = new QFilter("sourcekey", "=", sourceKey);
        DynamicObject metadataMapDy = serviceHelper.loadDynamicObject(qFilter);
        if (ObjectUtils.isNotEmpty(metadataMapDy)) {
            DynamicObjectCollection entryEntity = metadataMapDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryRow:entryEntity) {
                String number = entryRow.getDynamicObject("mtdobj").getString("number");
                // rsmMtdNumber must be non-null because equals is called on it; enable flags are
                // not checked here.
                if (rsmMtdNumber.equals(number)) {
                    String targetEntryKey = entryRow.getDynamicObject("targetentry").getString("entitykey");
                    String sourceEntryKey = entryRow.getDynamicObject("sourceentry").getString("entitykey");
                    resultMap.put(sourceEntryKey, targetEntryKey);
                    // Stopping at the first row whose metadata number matches means the map holds
                    // at most one pair.
                    break;
                }
            }
        }
        return resultMap;
    }

    /***
     * 获取主实体标识
     * @param formType 表单类型
     * @param recrutyp 人才类型
     * @param ecoSystem 生态标识
     * @param isMainEntity 是否主实体
     * @return 实体标识
     */
    public static String getMainEntityKey(String formType, Long recrutyp, String ecoSystem, boolean isMainEntity) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_mtdobjtable");
        QFilter qFilter = new QFilter("formtype", "=", formType);
        qFilter.and("recrutyp", "=", recrutyp);
        qFilter.and("ecosystem", "=", ecoSystem);
        // All four conditions are equalities, so a false isMainEntity matches only non-main rows.
        qFilter.and("ismainentity", "=", isMainEntity);
        DynamicObject mtdEntityDy = serviceHelper.loadDynamicObject(qFilter);
        if (HRObjectUtils.isEmpty(mtdEntityDy)) {
            // When no row matches, the empty string is returned instead of null.
            return "";
        }
        return mtdEntityDy.getString("entitykey");
    }

    /***
     *  获取当前formType、recrutyp、ecoSystem参数下主实体或分录实体信息
     * @param formType     表单类型
     * @param recrutyp     人才类型
     * @param ecoSystem    生态标识
     * @param isMainEntity 是否只查询主实体
     * @return 实体字段集
     */
    public static Map<String, String> getEntryInfo(String formType, Long recrutyp, String ecoSystem, boolean isMainEntity) {
        Map<String, String> resultMap = new HashMap<>(8);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_mtdobjtable");
        QFilter qFilter = new QFilter("formtype", "=", formType);
        qFilter.and("recrutyp", "=", recrutyp);
        qFilter.and("ecosystem", "=", ecoSystem);
        qFilter.and("ismainentity", "=", isMainEntity);
        // Unlike getMainEntityKey, every matching row is loaded; entitykey maps to embeddedkey,
        // and a repeated entitykey keeps the last row's value.
        DynamicObject[] mtdEntityDys = serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
        for (DynamicObject mtdEntityDy : mtdEntityDys) {
            resultMap.put(mtdEntityDy.getString("entitykey"), mtdEntityDy.getString("embeddedkey"));
        }
        return resultMap;
    }

    /**
     * 获取当前formType、recrutyp、ecoSystem参数下主实体或分录实体信息
     */
    public static Map<Long, String> getEntryInfoMap(String formType, Long recrutyp, String ecoSystem, boolean isMainEntity) {
        Map<Long, String> resultMap = new HashMap<>(8);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_mtdobjtable");
        QFilter qFilter = new QFilter("formtype", "=", formType);
        qFilter.and("recrutyp", "=", recrutyp);
        qFilter.and("ecosystem", "=", ecoSystem);
        qFilter.and("ismainentity", "=", isMainEntity);
        DynamicObject[] mtdEntityDys = serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
        for (DynamicObject mtdEntityDy : mtdEntityDys) {
            // The key is the id of the linked metadata object, so rows sharing one metadata object
            // collapse into one entry, and the last entity key wins.
            resultMap.put(mtdEntityDy.getDynamicObject("mtdobj").getLong("id"), mtdEntityDy.getString("entitykey"));
        }
        return resultMap;
    }
}
