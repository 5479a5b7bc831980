/*
 * Checks how IOfferLetterTemplateService replaces a template's {key} placeholders with an offer's
 * values, and how it lists the variables a template may use. Setup saves offer fields for business
 * range 0, one through a field-pool key and the rest through bizfield, plus hrname for range 1. It
 * then saves an offer letter with name, salary, salary type, two welfare items, entry date and
 * city, and reloads it so its references are full rows. The OfferBizService subclass supplies the
 * caller's extra parameters and variable edits, which the service applies on top of its own.
 */
package kd.tsc.tsrbd.business.domain.offer.service.modal.impl;

import static kd.tsc.tsrbd.business.domain.offer.service.helper.OfferTemplateHelperTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferFieldsHelper;
import kd.tsc.tsrbd.business.domain.offer.service.modal.AbstractOfferLetterTemplateBizService;

class IOfferLetterTemplateServiceTest {

    /** A caller's biz service: adds the signing date, hides the salary variable and adds one of its own. */
    static class OfferBizService extends AbstractOfferLetterTemplateBizService {
        /**
         * Adds signdate to every rendered template, so {signdate} becomes 2026-01-05 even though
         * the offer has no such field.
         */
        public void getOfferLetterTemplateParams(Map<String, String> offerTemplateMap, DynamicObject... dys) {
            offerTemplateMap.put("signdate", "2026-01-05");
        }

        /**
         * Edits the variable map: salary is removed and extra is set from the passed object, so 7
         * becomes "7".
         */
        public void getOtherFieldVariables(Map<String, String> poolMap, Object obj) {
            poolMap.remove("salary");
            poolMap.put("extra", String.valueOf(obj));
        }
    }

    private final IOfferLetterTemplateService service = new IOfferLetterTemplateService(new OfferBizService());
    private DynamicObject offer;

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        RequestContext.set(new RequestContext());
        save("tsrbd_offerfield", "name", "候选人", "bizrange", ",0,",
                "fieldpool", save("tsrbd_fieldpool", "fieldkey", "candidatename"));
        // Each listed field is saved with bizfield equal to its key and a name made of the key
        // plus 名.
        for (String field : "salary,salarytype,welfare,entrydate,city,signdate,pperiodterm,missing,peposition".split(",")) {
            save("tsrbd_offerfield", "bizfield", field, "name", field + "名", "bizrange", ",0,");
        }
        save("tsrbd_offerfield", "bizfield", "hrname", "name", "HR姓名", "bizrange", ",1,");
        MulBasedataDynamicObjectCollection welfare = new MulBasedataDynamicObjectCollection();
        welfare.addNew().set("fbasedataid", save("bd_welfare", "name", "餐补"));
        welfare.addNew().set("fbasedataid", save("bd_welfare", "name", "房补"));
        DynamicObject saved = save("tso_offerletter", "candidatename", new OrmLocaleValue("张三"),
                "salary", new BigDecimal("800.50"), "salarytype", "2", "welfare", welfare,
                "entrydate", HRDateTimeUtils.localDateTime2Date(java.time.LocalDateTime.of(2026, 3, 1, 9, 0)),
                "city", save("bd_city", "name", "深圳"));
        // Reloading turns saved references such as city into rows the service can read names from.
        offer = BusinessDataServiceHelper.loadSingle(saved.getPkValue(), "tso_offerletter");
    }

    @Test
    void rendersFieldValuesAsDisplayText() {
        String content = "{candidatename}：{salary}（{salarytype}），{welfare}，{entrydate}，{city}，{signdate}{other}";
        // Each value is wrapped in a span: 800.50 loses its trailing zero, salary type 2 shows as
        // 年薪, welfare items join with a comma and space, the date prints with seconds, and
        // {other}, which is not an offer field, loses only its braces.
        String letter = "<span>张三</span>：<span>800.5</span>（<span>年薪</span>），<span>餐补, 房补</span>，"
                + "<span>2026-03-01 09:00:00</span>，<span>深圳</span>，<span>2026-01-05</span>other";
        assertEquals(letter, service.previewOfferLetterTemplate(content, offer));
        DynamicObject template = save("tsrbd_offertemplate", "content_tag", content);
        // The template can also be passed by id, in which case its content_tag is rendered the
        // same way.
        assertEquals(letter, service.previewOfferLetterTemplate(template.getPkValue(), offer));
        // An id with no template row gives an empty string.
        assertEquals("", service.previewOfferLetterTemplate((Object) 42L, offer));
    }

    @Test
    void showsEmptyVariablesOnlyWhenAsked() {
        String content = "{candidatename}{pperiodterm}{missing}";
        // With true, the unmapped {missing} stays as written while the empty pperiodterm vanishes;
        // with false, {missing} is dropped too.
        assertEquals("<span>张三</span>{missing}", service.previewOfferLetterTemplate(content, true, offer));
        assertEquals("<span>张三</span>", service.previewOfferLetterTemplate(content, false, offer));
        // pperiodterm is shown once ishaveperiodterm is "1" and a value is set.
        offer.set("ishaveperiodterm", "1");
        offer.set("pperiodterm", 3);
        assertEquals("<span>张三</span><span>3</span>", service.previewOfferLetterTemplate(content, false, offer));
    }

    @Test
    void valueMapAndPostModeChooseTheShownValue() {
        // With post assign mode 3, the peposition placeholder shows pejob's value, and the passed
        // map overrides salary with 面议.
        offer.set("postassignmode", "3");
        offer.set("peposition", "岗位A");
        offer.set("pejob", "工程师");
        assertEquals("<span>面议</span>-<span>工程师</span>", service.previewOfferLetterTemplate("{salary}-{peposition}",
                Collections.singletonMap("salary", "面议"), offer));
    }

    @Test
    void variablesAndNameSwitching() {
        // Variables map keys to field names for range 0, and OfferBizService's edits then remove
        // salary and add extra as 7; hrname, being in range 1, is absent.
        Map<String, String> variables = service.getOfferLetterTemplateVariables(7L);
        assertEquals("候选人", variables.get("candidatename"));
        assertEquals("7", variables.get("extra"));
        assertNull(variables.get("salary"));
        assertNull(variables.get("hrname"));
        // Name switching swaps known names and keys inside braces only; unknown ones such as
        // {HR姓名} in enSwitchZh stay, and unbraced text such as candidatename： is left alone.
        assertEquals("{candidatename}，{hrname}", OfferFieldsHelper.zhSwitchEn("{候选人}，{HR姓名}"));
        assertEquals("{候选人}，{HR姓名}", OfferFieldsHelper.enSwitchZh("{candidatename}，{HR姓名}"));
        assertEquals("candidatename：{候选人}", OfferFieldsHelper.enSwitchZh("candidatename：{candidatename}"));
        // Preview content wraps each braced display name found among the variables' values in a
        // span and leaves the rest of the text unchanged.
        assertEquals("<span>{候选人}</span>，x", OfferFieldsHelper.getTemplatePreviewContent("{候选人}，x", variables));
    }
}
