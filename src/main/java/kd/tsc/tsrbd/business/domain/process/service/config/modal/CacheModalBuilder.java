/*
 * Fluent builder contract for a CacheModal: each setter returns the builder so calls can be
 * chained, and create hands back the configured model.
 */
package kd.tsc.tsrbd.business.domain.process.service.config.modal;

import java.util.List;

public interface CacheModalBuilder {
    /**
     * 父级实体域
     */
    CacheModalBuilder parentEntry(String parentEntry);

    /**
     * 子级实体域
     */
    CacheModalBuilder subParent(String subParent);

    /**
     * 基础资料域
     */
    CacheModalBuilder baseDataField(String baseDataField);

    /**
     * 基础资料实体
     */
    CacheModalBuilder leftEntryBo(String leftEntryBo);

    /**
     * 基础资料实体显示名称
     */
    CacheModalBuilder leftEntryBoName(String leftEntryBoName);

    /**
     * 属性列表
     */
    CacheModalBuilder properties(List<String> properties);

    /**
     * 构建
     */
    CacheModal create();
}
