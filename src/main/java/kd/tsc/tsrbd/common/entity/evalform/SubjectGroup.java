/*
 * One question in the evaluation-form preview tree, sitting in an InspectDimensGroup's content and
 * holding its OptionGroup choices in items. The three flags are boxed Boolean, so each can be null
 * as well as true or false, while index is a primitive int that reads 0 until set.
 */
package kd.tsc.tsrbd.common.entity.evalform;

import java.util.List;

/**
 * 评估表预览：题目
 */
public class SubjectGroup {

    private String qId;

    private String qTitle;

    private String qDesc;

    private String type;

    /**
     * Null until set; unboxing it in a plain if throws NullPointerException, while
     * Boolean.TRUE.equals(getIsRequired()) treats null as false.
     */
    private Boolean isRequired;

    private Boolean isHaveComment;

    /**
     * Separate from isHaveComment; nothing here ties the two together, so any rule linking them is
     * up to callers.
     */
    private Boolean isReqComment;

    private int index;

    private List<OptionGroup> items;

    public String getqId() {
        return qId;
    }

    public void setqId(String qId) {
        this.qId = qId;
    }

    public String getqTitle() {
        return qTitle;
    }

    public void setqTitle(String qTitle) {
        this.qTitle = qTitle;
    }

    public String getqDesc() {
        return qDesc;
    }

    public void setqDesc(String qDesc) {
        this.qDesc = qDesc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(Boolean isRequired) {
        this.isRequired = isRequired;
    }

    public Boolean getIsHaveComment() {
        return isHaveComment;
    }

    public void setIsHaveComment(Boolean isHaveComment) {
        this.isHaveComment = isHaveComment;
    }

    public Boolean getIsReqComment() {
        return isReqComment;
    }

    public void setIsReqComment(Boolean isReqComment) {
        this.isReqComment = isReqComment;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<OptionGroup> getItems() {
        return items;
    }

    /**
     * Stores the list as given, without copying.
     */
    public void setItems(List<OptionGroup> items) {
        this.items = items;
    }
}
