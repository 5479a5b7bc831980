/*
 * Builds a CacheModal by writing each value straight onto one model created in the constructor and
 * returning this so calls can be chained.
 */
package kd.tsc.tsrbd.business.domain.process.service.config.modal;

import java.util.List;

public class CacheModalBuilderImpl implements CacheModalBuilder {
    /**
     * One model per builder: create returns this same object every time, so setter calls made
     * after create still change the model already returned.
     */
    private CacheModal cacheModal;

    public CacheModalBuilderImpl() {
        this.cacheModal = new CacheModal();
    }

    @Override
    public CacheModalBuilder parentEntry(String parentEntry) {
        cacheModal.setParentEntry(parentEntry);
        return this;
    }

    @Override
    public CacheModalBuilder subParent(String subParent) {
        // The subParent value is stored as the model's sub entry.
        cacheModal.setSubEntry(subParent);
        return this;
    }

    @Override
    public CacheModalBuilder baseDataField(String baseDataField) {
        cacheModal.setBaseDataField(baseDataField);
        return this;
    }

    @Override
    public CacheModalBuilder leftEntryBo(String leftEntryBo) {
        cacheModal.setLeftEntryBo(leftEntryBo);
        return this;
    }

    @Override
    public CacheModalBuilder leftEntryBoName(String leftEntryBoName) {
        cacheModal.setLeftEntryBoName(leftEntryBoName);
        return this;
    }

    @Override
    public CacheModalBuilder properties(List<String> properties) {
        cacheModal.setProperties(properties);
        return this;
    }

    /**
     * 构建
     */
    @Override
    public CacheModal create() {
        return cacheModal;
    }
}
