/*
 * Maps every LabelTagObjTypeEnum id to the one relation entity tspr_labeltagobj, filled once when
 * the class loads.
 */
package kd.tsc.tsrbd.common.constants.label;

import java.util.HashMap;
import java.util.Map;

import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;

/**
 * 标签对象类型id与标签关联关系实体的映射
 */
public class LabelObjTypeMapperConstants {

    public static final String LABEL_TAG_OBJ = "tspr_labeltagobj";

    /**
     * An id outside the enum gives null from get; capacity 8 holds the five ids without resizing
     * (threshold 8 × 0.75 = 6).
     */
    public static final Map<Long, String> tagObjTypeMap = new HashMap<>(8);

    static {
        for (LabelTagObjTypeEnum type : LabelTagObjTypeEnum.values()) {
            tagObjTypeMap.put(type.getId(), LABEL_TAG_OBJ);
        }
    }

    private LabelObjTypeMapperConstants() {
    }
}
