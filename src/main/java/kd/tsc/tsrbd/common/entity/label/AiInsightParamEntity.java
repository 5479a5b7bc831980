/*
 * Carries the parameters for a label page as a plain bean: a target key, two Long ids, three
 * display flags and a list of category codes to leave out. Every field is a boxed type or a list,
 * so anything never set reads null rather than false, 0 or an empty list.
 */
package kd.tsc.tsrbd.common.entity.label;

import java.util.List;

/**
 * 智能洞察（默认智能标签页面）参数
 */
public class AiInsightParamEntity {

    private String targetKey;
    private Long appRsmId;
    private Long typeId;
    /**
     * The three Boolean flags may be null; Boolean.TRUE.equals reads null as false, while a plain
     * if on the unboxed value throws.
     */
    private Boolean canEditLabel;
    private Boolean showMyLabel;
    private Boolean fold;
    private List<String> excludeCategorys;

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public Long getAppRsmId() {
        return appRsmId;
    }

    public void setAppRsmId(Long appRsmId) {
        this.appRsmId = appRsmId;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public Boolean getCanEditLabel() {
        return canEditLabel;
    }

    public void setCanEditLabel(Boolean canEditLabel) {
        this.canEditLabel = canEditLabel;
    }

    public Boolean getShowMyLabel() {
        return showMyLabel;
    }

    public void setShowMyLabel(Boolean showMyLabel) {
        this.showMyLabel = showMyLabel;
    }

    public Boolean getFold() {
        return fold;
    }

    public void setFold(Boolean fold) {
        this.fold = fold;
    }

    public List<String> getExcludeCategorys() {
        return excludeCategorys;
    }

    /**
     * Stored as given, not copied; null and an empty list are both possible.
     */
    public void setExcludeCategorys(List<String> excludeCategorys) {
        this.excludeCategorys = excludeCategorys;
    }
}
