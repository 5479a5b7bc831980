/*
 * Caches one questionnaire question together with its options, and sorts ascending by index.
 * addEmptyOptions numbers new options from the current list size. modifyOptionName addresses them
 * by zero-based list position, so position 0 holds the option numbered 1 when the list was built
 * by addEmptyOptions.
 */
package kd.tsc.tsrbd.common.constants.intv.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷题目缓存模型，按序号排序
 */
public class QuestionCacheModel implements Comparable<QuestionCacheModel> {

    private Long id;

    private int index;

    /* 题型：A 单选，B 多选，C 简答 */
    private String questionType;

    /* 题目内容（多语言） */
    private Object questionContent;

    /* 题目描述（多语言） */
    private Object questionDesc;

    private Boolean required;

    private Boolean enableComment;

    private Boolean requiredComment;

    /**
     * Starts as an empty list, so options can be added without calling setOptions first.
     */
    private List<OptionCacheModel> options = new ArrayList<>();

    /**
     * 追加空选项
     *
     * @param count 选项个数
     */
    public void addEmptyOptions(int count) {
        // With two options already present, a count of 3 adds options numbered 3, 4 and 5. A count
        // of zero or less adds nothing.
        for (int i = 0; i < count; i++) {
            OptionCacheModel option = new OptionCacheModel();
            // The number is read before each add, so the options come out consecutive.
            option.setIndex(options.size() + 1);
            options.add(option);
        }
    }

    /**
     * 修改第 index 个选项的名称
     *
     * @param index 选项下标
     * @param name  选项名称
     */
    public void modifyOptionName(Integer index, Object name) {
        // The index is a position in the list, not the option's own index value. A position out of
        // range throws IndexOutOfBoundsException, and a null index throws when it is unboxed.
        options.get(index).setName(name);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public Object getQuestionContent() {
        return questionContent;
    }

    public void setQuestionContent(Object questionContent) {
        this.questionContent = questionContent;
    }

    public Object getQuestionDesc() {
        return questionDesc;
    }

    public void setQuestionDesc(Object questionDesc) {
        this.questionDesc = questionDesc;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public Boolean getEnableComment() {
        return enableComment;
    }

    public void setEnableComment(Boolean enableComment) {
        this.enableComment = enableComment;
    }

    public Boolean getRequiredComment() {
        return requiredComment;
    }

    public void setRequiredComment(Boolean requiredComment) {
        this.requiredComment = requiredComment;
    }

    public List<OptionCacheModel> getOptions() {
        // Returns the live list, so changes made by a caller alter this question.
        return options;
    }

    public void setOptions(List<OptionCacheModel> options) {
        // A null here makes addEmptyOptions and modifyOptionName throw afterwards.
        this.options = options;
    }

    @Override
    public int compareTo(QuestionCacheModel other) {
        // Questions sort ascending by index. Equal indexes compare as 0 even though equals stays
        // an identity check.
        return Integer.compare(index, other.index);
    }
}
