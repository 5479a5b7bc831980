/*
 * Pairs a tag type name with its values as an untyped list, so each element may be of any type and
 * callers must cast.
 */
package kd.tsc.tsrbd.common.entity.label;

import java.util.List;

/**
 * 简化标签：标签类型code及其取值
 */
public class SimplifiedTag {

    private String name;
    private List<Object> value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Object> getValue() {
        return value;
    }

    public void setValue(List<Object> value) {
        this.value = value;
    }
}
