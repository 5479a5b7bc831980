/*
 * Builds offer-letter previews in a fixed order: OfferFieldsHelper turns the passed dynamic
 * objects into a placeholder-to-value map, and some overloads then add extension parameters or
 * caller values. An optional business service adjusts the map next, and finally the map is
 * substituted into the template content. Because the business service runs after everything else
 * is written, its values win for any shared key. The template-id overload loads the stored content
 * and delegates to the plain content overload. The variable list comes from the field pool, and
 * the same business service can adjust it.
 */
package kd.tsc.tsrbd.business.domain.offer.service.modal.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.common.vo.CustomMessageParamBo;
import kd.tsc.tsrbd.business.domain.message.MessageCustomCommonService;
import kd.tsc.tsrbd.business.domain.offer.service.helper.FieldPoolHelper;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferFieldsHelper;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferTemplateHelper;
import kd.tsc.tsrbd.business.domain.offer.service.modal.AbstractOfferLetterTemplateBizService;
import kd.tsc.tsrbd.business.domain.offer.service.modal.OfferLetterTemplateService;

/**
 * <p>Offer letter template preview service
 *
 */
public class IOfferLetterTemplateService implements OfferLetterTemplateService {

    /**
     * default Worker
     */
    private AbstractOfferLetterTemplateBizService bizService;

    /**
     * Parametric structure
     */
    public IOfferLetterTemplateService(AbstractOfferLetterTemplateBizService bizService) {
        // bizService may be null; every method checks it first and then just skips the business
        // step.
        this.bizService = bizService;
    }

    @Override
    public String previewOfferLetterTemplate(final String content, DynamicObject... dynamicObjects) {
        // dynamics object placeholder
        Map<String, String> offerTemplateMap = OfferFieldsHelper.getOfferTemplateMap(Arrays.asList(dynamicObjects));
        // cooperate behavior
        if (null != bizService) {
            // Runs after the map is built from the same objects, so the business service can add
            // placeholders or overwrite derived ones.
            bizService.getOfferLetterTemplateParams(offerTemplateMap, dynamicObjects);
        }

        // dynamics placeholder
        return OfferFieldsHelper.getTemplateContent(content, offerTemplateMap);
    }

    @Override
    public String previewOfferLetterTemplate(final String content, final Boolean isShowEmptyFiled, DynamicObject... dynamicObjects) {
        // dynamics object placeholder
        Map<String, String> offerTemplateMap = OfferFieldsHelper.getOfferTemplateMap(Arrays.asList(dynamicObjects));
        // The extension hook writes before the business service, so for the same key the business
        // service's value is the one rendered.
        setExtParam(offerTemplateMap);
        // cooperate behavior
        if (null != bizService) {
            bizService.getOfferLetterTemplateParams(offerTemplateMap, dynamicObjects);
        }

        // Probation placeholders are kept only if at least one object's type declares
        // "ishaveperiodterm" and its value is "1". The property check keeps the read off entity
        // types without that field. Example: one object holding "0" and one without the property
        // gives false, so the three probation keys are blanked.
        boolean isHavePeriodTerm = Arrays.stream(dynamicObjects).anyMatch(
                dynamicObject -> null != dynamicObject.getDataEntityType().getProperties().get("ishaveperiodterm")
                        && "1".equals(dynamicObject.getString("ishaveperiodterm")));
        // Trial period information placeholder
        if (!isHavePeriodTerm) {
            offerTemplateMap.put("pperiodterm", "");
            offerTemplateMap.put("pperiodtermunit", "");
            offerTemplateMap.put("prpemonthly", "");
        }

        // Empty list values are shown as blank
        ArrayList<String> keys = new ArrayList<>(offerTemplateMap.size());
        // Keys are collected first and rewritten in a second loop, so the map is not written while
        // its entry set is being iterated.
        for (Map.Entry<String, String> entry: offerTemplateMap.entrySet()) {
            // Only a value of exactly "[]" is blanked, so an empty list prints nothing instead of
            // brackets. Whether blank fields show at all is then left to isShowEmptyFiled.
            if ("[]".equals(entry.getValue())) {
                keys.add(entry.getKey());
            }
        }

        for (String key : keys) {
            offerTemplateMap.put(key, "");
        }

        // dynamics placeholder
        return OfferFieldsHelper.getTemplateContent(content, offerTemplateMap, isShowEmptyFiled);
    }

    @Override
    public String previewOfferLetterTemplate(final String content,
                                             Map<String, String> valueMap, DynamicObject... dynamicObjects) {
        // dynamics object placeholder
        Map<String, String> offerTemplateMap = OfferFieldsHelper.getOfferTemplateMap(Arrays.asList(dynamicObjects));
        setExtParam(offerTemplateMap);
        // Caller values override those from the objects and the extension hook, but the business
        // service can still override them. valueMap must not be null, since putAll reads it
        // directly.
        offerTemplateMap.putAll(valueMap);
        // cooperate behavior
        if (null != bizService) {
            bizService.getOfferLetterTemplateParams(offerTemplateMap, dynamicObjects);
        }

        // dynamics placeholder
        return OfferFieldsHelper.getTemplateContent(content, offerTemplateMap);
    }

    private void setExtParam(Map<String, String> offerTemplateMap) {
        // The raw cast lets the same map instance go into the message parameter, so anything the
        // hook writes lands directly in offerTemplateMap.
        Map<String, Object> destMap = (Map) offerTemplateMap;
        CustomMessageParamBo param = new CustomMessageParamBo(null, Lists.newArrayList(destMap), "5");
        MessageCustomCommonService.extMessageCustomParamOnPreview(param);
    }

    @Override
    public String previewOfferLetterTemplate(final Object templateId,
                                             DynamicObject... dynamicObjects) {
        // template
        OfferTemplateHelper helper = new OfferTemplateHelper();
        // A missing template, or one whose tagged content is empty, yields an empty preview rather
        // than an error.
        DynamicObject template = helper.getOfferTemplate(templateId);
        if (Objects.isNull(template)) {
            return "";
        }

        // digital content
        String content = template.getString("content_tag");
        if (HRStringUtils.isEmpty(content)) {
            return "";
        }

        //dynamics object placeholder
        return this.previewOfferLetterTemplate(content, dynamicObjects);
    }

    @Override
    public Map<String, String> getOfferLetterTemplateVariables(Object obj) {
        // paramHashMap
        Map<String, String> poolMap = Maps.newHashMapWithExpectedSize(16);

        // FieldPoolHelper fills the pool with key-to-name pairs; the business service then edits
        // that same map in place.
        FieldPoolHelper.getFieldKeyMappingName(poolMap, "0");

        // Go to the overall behavior
        if (null != bizService) {
            bizService.getOtherFieldVariables(poolMap, obj);
        }
        return poolMap;
    }

}
