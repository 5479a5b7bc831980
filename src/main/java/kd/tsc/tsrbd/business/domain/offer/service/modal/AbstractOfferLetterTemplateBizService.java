package kd.tsc.tsrbd.business.domain.offer.service.modal;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * <p>OfferLetter and Template biz capabilities abstraction
 *
 */
public abstract class AbstractOfferLetterTemplateBizService {

    /**
     * Static and shared by every subclass, so the whole hierarchy logs under this base class name.
     */
    protected static Log logger = LogFactory.getLog(AbstractOfferLetterTemplateBizService.class);

    /**
     * <p>
     * Select value for template placeholder
     * </p>
     *
     * @param offerTemplateMap offer template param package
     * @param dys              hire_emrgtsinfo tssrc_hireinfo necessary parameter
     */
    public abstract void getOfferLetterTemplateParams(Map<String, String> offerTemplateMap, DynamicObject... dys);

    /**
     * <p>
     * Used to filter and delete corresponding available fields,
     * as well as find the key=value of other fields.
     * </p>
     *
     * @param poolMap original map
     * @param obj     preview add target
     */
    public abstract void getOtherFieldVariables(Map<String, String> poolMap, Object obj);

}
