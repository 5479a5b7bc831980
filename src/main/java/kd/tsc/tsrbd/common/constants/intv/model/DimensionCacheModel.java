/*
 * Caches one questionnaire dimension: its id, an order index, multilingual name and description,
 * and the id of its questionnaire. It has no logic.
 */
package kd.tsc.tsrbd.common.constants.intv.model;

/**
 * 评估问卷维度缓存模型
 */
public class DimensionCacheModel {

    private Long id;

    /**
     * A primitive int, so it reads 0 until it is set.
     */
    private int index;

    /* 维度名称（多语言） */
    private Object name;

    /* 维度描述（多语言） */
    private Object description;

    /* 所属问卷id */
    private Long intvevlqunrid;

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

    public Long getIntvevlqunrid() {
        return intvevlqunrid;
    }

    public void setIntvevlqunrid(Long intvevlqunrid) {
        this.intvevlqunrid = intvevlqunrid;
    }
}
