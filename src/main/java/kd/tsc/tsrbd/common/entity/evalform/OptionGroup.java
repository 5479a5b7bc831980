/*
 * Leaf of the preview tree: one option with an id, a name and an int index that reads 0 until set.
 */
package kd.tsc.tsrbd.common.entity.evalform;

/**
 * 评估表预览：选项
 */
public class OptionGroup {

    private String sId;

    private String name;

    private int index;

    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
