package kd.tsc.tsrbd.business.domain.rule.service.dto;

/**
 * @description: 公式输入信息
 */
public interface RuleInfoDto {

    /**
     * 字段编码
     */
    public static final String FIELD = "field";

    /**
     * 字段类型
     */
    public static final String FIELD_TYPE = "fieldType";

    /**
     * 实体类型
     */
    public static final String ENTITY_TYPE = "entityType";

    /**
     * 字段值
     */
    public static final String VALUE = "value";
}
