/*
 * Holds a questionnaire's name and description as untyped Object values for caching; nothing here
 * checks or converts them, so readers must cast to whatever type was stored.
 */
package kd.tsc.tsrbd.common.constants.intv.model;

/**
 * 问卷基本信息缓存模型
 */
public class QuestionnaireCacheModel {

    /* 问卷名称（多语言） */
    private Object name;

    /* 问卷描述（多语言） */
    private Object description;

    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    public Object getDescription() {
        return description;
    }

    public void setDescription(Object description) {
        this.description = description;
    }
}
