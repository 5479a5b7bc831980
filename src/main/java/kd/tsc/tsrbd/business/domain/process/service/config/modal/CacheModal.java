/*
 * Carries configuration for caching as plain fields: parent and sub entities, a base-data field, a
 * left-side entity with its name, and a property list. It has no logic.
 */
package kd.tsc.tsrbd.business.domain.process.service.config.modal;

import java.util.List;

/**
 * 配置缓存模型：父子实体、基础资料字段、左侧实体与属性列表
 */
public class CacheModal {
    private String parentEntry;
    private String subEntry;
    private String baseDataField;
    private String leftEntryBo;
    private String leftEntryBoName;
    /**
     * The list is stored and returned as the same object, so changes made through either reference
     * show in both. It is null until set.
     */
    private List<String> properties;

    public String getParentEntry() {
        return parentEntry;
    }

    public void setParentEntry(String parentEntry) {
        this.parentEntry = parentEntry;
    }

    public String getSubEntry() {
        return subEntry;
    }

    public void setSubEntry(String subEntry) {
        this.subEntry = subEntry;
    }

    public String getBaseDataField() {
        return baseDataField;
    }

    public void setBaseDataField(String baseDataField) {
        this.baseDataField = baseDataField;
    }

    public String getLeftEntryBo() {
        return leftEntryBo;
    }

    public void setLeftEntryBo(String leftEntryBo) {
        this.leftEntryBo = leftEntryBo;
    }

    public String getLeftEntryBoName() {
        return leftEntryBoName;
    }

    public void setLeftEntryBoName(String leftEntryBoName) {
        this.leftEntryBoName = leftEntryBoName;
    }

    public List<String> getProperties() {
        return properties;
    }

    public void setProperties(List<String> properties) {
        this.properties = properties;
    }
}
