/*
 * Caches one question option. compareTo orders options ascending by index, and equals is the
 * default identity check.
 */
package kd.tsc.tsrbd.common.constants.intv.model;

/**
 * 问题选项缓存模型，按序号排序
 */
public class OptionCacheModel implements Comparable<OptionCacheModel> {

    private Long id;

    /* 选项名称（多语言） */
    private Object name;

    /**
     * A primitive int, so it reads 0 until set. Two options with the same index compare as 0.
     */
    private int index;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int compareTo(OptionCacheModel other) {
        // Integer.compare gives ascending order without the overflow a subtraction could cause.
        return Integer.compare(index, other.index);
    }
}
