package kd.tsc.tsrbd.business.domain.offer.service.modal;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>Offer Template Capability
 * </p>
 *
 */
public interface OfferLetterTemplateService {

    /**
     * Preview the template
     *
     * @param content   template content Pass in content preview
     * @param dynamicObjects offer.class and basic information collection
     * @return result {@link java.lang.String}
     */
    String previewOfferLetterTemplate(final String content, DynamicObject... dynamicObjects);

    /**
     * Preview the template
     *
     * @param content         template content Pass in content preview
     * @param isShowEmptyFiled Whether to display empty fields
     * @param dynamicObjects        offer.class and basic information collection
     * @return result {@link java.lang.String}
     */
    String previewOfferLetterTemplate(final String content,
                                      final Boolean isShowEmptyFiled,
                                      DynamicObject... dynamicObjects);

    /**
     * Preview the template
     *
     * @param templateId   main table template Primary key ID Pass Offer template ID The query automatically marks the content
     * @param dynamicObjects dynamicObjects offer.class and basic information collection
     * @return result {@link java.lang.String}
     */
    String previewOfferLetterTemplate(final Object templateId,
                                      DynamicObject... dynamicObjects);

    /**
     * Modifiable placeholder collection
     *
     * @param obj target passed on to the biz service
     * @return key:name combination
     */
    Map<String, String> getOfferLetterTemplateVariables(Object obj);


    /**
     * Preview the template
     *
     * @param content   template content Pass in content preview
     * @param valueMap        key=value type external override field
     * @param dynamicObjects dynamicObjects offer.class and basic information collection
     * @return result {@link java.lang.String}
     */
    String previewOfferLetterTemplate(final String content,
                                      Map<String, String> valueMap,
                                      DynamicObject... dynamicObjects);
}
