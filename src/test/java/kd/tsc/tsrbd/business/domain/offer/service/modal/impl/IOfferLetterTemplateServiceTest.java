package kd.tsc.tsrbd.business.domain.offer.service.modal.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ServiceRegistry;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sdk.tsc.tsrbd.extpoint.message.IMessageCustomParamService;
import kd.sdk.tsc.common.vo.CustomMessageParamBo;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferFieldsHelper;
import kd.tsc.tsrbd.business.domain.offer.service.modal.AbstractOfferLetterTemplateBizService;

class IOfferLetterTemplateServiceTest {

    /** A caller's biz service: adds the signing date, hides the salary variable and adds one of its own. */
    static class OfferBizService extends AbstractOfferLetterTemplateBizService {
        public void getOfferLetterTemplateParams(Map<String, String> offerTemplateMap, DynamicObject... dys) {
            offerTemplateMap.put("signdate", "2026-01-05");
        }

        public void getOtherFieldVariables(Map<String, String> poolMap, Object obj) {
            poolMap.remove("salary");
            poolMap.put("extra", String.valueOf(obj));
        }
    }

    private final IOfferLetterTemplateService service = new IOfferLetterTemplateService(new OfferBizService());

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        ServiceRegistry.clear();
        HRPlugInProxyFactory.clear();
        RequestContext.set(new RequestContext());
        DynamicObject pool = BusinessDataServiceHelper.newDynamicObject("tsrbd_fieldpool");
        pool.set("fieldkey", "candidatename");
        SaveServiceHelper.save(new DynamicObject[]{pool});
        saveField(null, "候选人", pool, ",0,");
        String[][] fields = {{"salary", "薪资"}, {"salarytype", "薪资类型"}, {"welfare", "福利"}, {"entrydate", "入职日期"},
                {"city", "城市"}, {"signdate", "签约日期"}, {"pperiodterm", "试用期"}, {"missing", "缺省"}, {"peposition", "岗位"}};
        for (String[] field : fields) {
            saveField(field[0], field[1], null, ",0,");
        }
        saveField("hrname", "HR姓名", null, ",1,");
    }

    private static void saveField(String bizField, String name, DynamicObject pool, String bizRange) {
        DynamicObject field = BusinessDataServiceHelper.newDynamicObject("tsrbd_offerfield");
        field.set("bizfield", bizField);
        field.set("name", name);
        field.set("fieldpool", pool);
        field.set("bizrange", bizRange);
        SaveServiceHelper.save(new DynamicObject[]{field});
    }

    private static DynamicObject offer() {
        DynamicObject offer = BusinessDataServiceHelper.newDynamicObject("tso_offerletter");
        offer.set("candidatename", new OrmLocaleValue("张三"));
        offer.set("salary", new BigDecimal("800.50"));
        offer.set("salarytype", "2");
        MulBasedataDynamicObjectCollection welfare = new MulBasedataDynamicObjectCollection();
        for (String name : new String[]{"餐补", "房补"}) {
            DynamicObject item = new DynamicObject();
            item.set("name", name);
            welfare.addNew().set("fbasedataid", item);
        }
        offer.set("welfare", welfare);
        offer.set("entrydate", new Date(HRDateTimeUtils.localDateTime2Date(java.time.LocalDateTime.of(2026, 3, 1, 9, 0)).getTime()));
        DynamicObject city = BusinessDataServiceHelper.newDynamicObject("bd_city");
        city.set("name", "深圳");
        offer.set("city", city);
        SaveServiceHelper.save(new DynamicObject[]{offer});
        return BusinessDataServiceHelper.loadSingle(offer.getPkValue(), "tso_offerletter");
    }

    @Test
    void rendersFieldValuesAsDisplayText() {
        String content = "尊敬的{candidatename}：{salary}（{salarytype}），{welfare}，{entrydate}，{city}，{signdate}{other}";
        assertEquals("尊敬的<span>张三</span>：<span>800.5</span>（<span>年薪</span>），<span>餐补, 房补</span>，"
                + "<span>2026-03-01 09:00:00</span>，<span>深圳</span>，<span>2026-01-05</span>other",
                service.previewOfferLetterTemplate(content, offer()));
    }

    @Test
    void showsEmptyVariablesOnlyWhenAsked() {
        DynamicObject offer = offer();
        String content = "{candidatename}{pperiodterm}{missing}";
        assertEquals("<span>张三</span>{missing}", service.previewOfferLetterTemplate(content, true, offer));
        assertEquals("<span>张三</span>", service.previewOfferLetterTemplate(content, false, offer));
        offer.set("ishaveperiodterm", "1");
        offer.set("pperiodterm", 3);
        assertEquals("<span>张三</span><span>3</span>", service.previewOfferLetterTemplate(content, false, offer));
    }

    @Test
    void valueMapAndPostModeChooseTheShownValue() {
        DynamicObject offer = offer();
        offer.set("postassignmode", "3");
        offer.set("peposition", "岗位A");
        offer.set("pejob", "工程师");
        Map<String, String> values = new HashMap<>();
        values.put("salary", "面议");
        assertEquals("<span>面议</span>-<span>工程师</span>",
                service.previewOfferLetterTemplate("{salary}-{peposition}", values, offer));
    }

    @Test
    void rendersTheSavedTemplateById() {
        DynamicObject template = BusinessDataServiceHelper.newDynamicObject("tsrbd_offertemplate");
        template.set("content_tag", "{candidatename}，欢迎");
        SaveServiceHelper.save(new DynamicObject[]{template});
        DynamicObject offer = offer();
        assertEquals("<span>张三</span>，欢迎", service.previewOfferLetterTemplate(template.getPkValue(), offer));
        assertEquals("", service.previewOfferLetterTemplate((Object) 42L, offer));
    }

    @Test
    void pluginValuesReachTheLetter() {
        HRPlugInProxyFactory.register(IMessageCustomParamService.class.getName(), new IMessageCustomParamService() {
            public void setMessageCustomParamForPreview(CustomMessageParamBo bo) {
                bo.getParamList().get(0).put("signdate", "ignored by the biz service");
                bo.getParamList().get(0).put("city", "广州");
            }
        });
        assertEquals("<span>广州</span>", service.previewOfferLetterTemplate("{city}", new HashMap<>(), offer()));
    }

    @Test
    void variablesAndNameSwitching() {
        Map<String, String> variables = service.getOfferLetterTemplateVariables(7L);
        assertEquals("候选人", variables.get("candidatename"));
        assertEquals(null, variables.get("salary"));
        assertEquals("7", variables.get("extra"));
        assertEquals(null, variables.get("hrname"));
        assertEquals("{candidatename}，{hrname}", OfferFieldsHelper.zhSwitchEn("{候选人}，{HR姓名}"));
        assertEquals("{候选人}，{HR姓名}", OfferFieldsHelper.enSwitchZh("{candidatename}，{HR姓名}"));
        assertEquals("<span>{候选人}</span>，x", OfferFieldsHelper.getTemplatePreviewContent("{候选人}，x", variables));
    }
}
