/*
 * Previews an offer letter. It saves four offer fields that pair a bizfield code with a display
 * name, passes a template that uses the display names in braces through zhSwitchEn after those
 * fields exist, and saves the result as a template. It then saves an offer and calls
 * IOfferLetterTemplateService, whose OfferBizService adds a signing value that the offer row does
 * not set, and prints the preview and the template variables.
 */
package kd.tsc.tsrbd.example;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferFieldsHelper;
import kd.tsc.tsrbd.business.domain.offer.service.modal.AbstractOfferLetterTemplateBizService;
import kd.tsc.tsrbd.business.domain.offer.service.modal.impl.IOfferLetterTemplateService;

/**
 * The caller's part for offer letters: the offer fields, an offer template, a biz service adding its own values.
 */
public class OfferExample {

    /** The caller's values: the signing date, which the offer itself does not hold. */
    static class OfferBizService extends AbstractOfferLetterTemplateBizService {
        /**
         * Only signdate is added, because it is the one field of the four that the saved offer
         * leaves unset.
         */
        public void getOfferLetterTemplateParams(Map<String, String> offerTemplateMap, DynamicObject... dys) {
            offerTemplateMap.put("signdate", "2026-01-05");
        }

        /**
         * Adds nothing to poolMap.
         */
        public void getOtherFieldVariables(Map<String, String> poolMap, Object obj) {
        }
    }

    public static void run() {
        String[][] fields = {{"candidatename", "候选人"}, {"salary", "薪资"}, {"city", "城市"}, {"signdate", "签约日期"}};
        for (String[] field : fields) {
            // Every field gets the same bizrange, ",0,".
            save("tsrbd_offerfield", "bizfield", field[0], "name", field[1], "bizrange", ",0,");
        }
        String content = OfferFieldsHelper.zhSwitchEn("{候选人}，您好：月薪{薪资}元，工作地{城市}，签约日期{签约日期}。");
        DynamicObject template = save("tsrbd_offertemplate", "number", "OT01", "content_tag", content);
        // The city is a saved bd_city row rather than text, and the salary is a BigDecimal.
        DynamicObject offer = save("tso_offerletter", "candidatename", "张三", "salary", new BigDecimal("18000"),
                "city", save("bd_city", "name", "深圳"));

        IOfferLetterTemplateService service = new IOfferLetterTemplateService(new OfferBizService());
        System.out.println("Offer template: " + content);
        System.out.println("Offer letter: " + service.previewOfferLetterTemplate(template.getPkValue(), offer));
        // The variables are requested with a null argument.
        System.out.println("Template variables: " + service.getOfferLetterTemplateVariables(null));
    }

    private static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }
}
