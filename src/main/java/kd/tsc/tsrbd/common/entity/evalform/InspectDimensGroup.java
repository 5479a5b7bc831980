/*
 * Plain bean for one group in the evaluation-form preview tree: content holds SubjectGroup
 * questions, and each SubjectGroup holds OptionGroup options in items.
 */
package kd.tsc.tsrbd.common.entity.evalform;

import java.util.List;

/**
 * 评估表预览：考察维度
 */
public class InspectDimensGroup {

    private String id;

    private String title;

    private String description;

    /**
     * A primitive int, so a group whose index is never set reads 0.
     */
    private int index;

    private List<SubjectGroup> content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<SubjectGroup> getContent() {
        return content;
    }

    /**
     * Stores the caller's list without copying; content stays null until set.
     */
    public void setContent(List<SubjectGroup> content) {
        this.content = content;
    }
}
