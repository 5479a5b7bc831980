/*
 * Holds a label's id, name, category, tagged-object id and creation time. Equality and hashing use
 * only the id and the category, so collections treat two labels as one label by that pair.
 */
package kd.tsc.tsrbd.business.domain.label.service;

import java.util.Date;
import java.util.Objects;

/**
 * 标签BO：同一标签（id与类别相同）视为相等
 */
public class LabelBO {

    private Long id;
    private String name;
    private String labelCategory;
    private Long labelTagObjId;
    private Date createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabelCategory() {
        return labelCategory;
    }

    public void setLabelCategory(String labelCategory) {
        this.labelCategory = labelCategory;
    }

    public Long getLabelTagObjId() {
        return labelTagObjId;
    }

    public void setLabelTagObjId(Long labelTagObjId) {
        this.labelTagObjId = labelTagObjId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LabelBO)) {
            return false;
        }
        LabelBO other = (LabelBO) o;
        // The name, tag-object id and creation time are ignored. Two labels that both have a null
        // id and a null category count as equal. Because the check uses instanceof, a subclass
        // instance can equal a LabelBO.
        return Objects.equals(id, other.id) && Objects.equals(labelCategory, other.labelCategory);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal labels always share a hash.
        return Objects.hash(id, labelCategory);
    }

    @Override
    public String toString() {
        // For category "A", name "x" and id 5 this gives "A:x(5)". Missing parts print as null.
        return labelCategory + ":" + name + "(" + id + ")";
    }
}
