package kd.tsc.tsrbd.business.domain.offer.service.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class OfferTemplateHelperTest {

    private final OfferTemplateHelper helper = new OfferTemplateHelper();
    private DynamicObject cloud;

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        RequestContext.set(new RequestContext());
        cloud = save("bos_devportal_bizcloud", "number", "TSC");
    }

    static DynamicObject save(String entity, Object... keyValues) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entity);
        DynamicObject row = serviceHelper.generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        serviceHelper.saveOne(row);
        return row;
    }

    @Test
    void watermarkFoundAtEachLevelNearestFirst() {
        assertNull(helper.getWaterMark("tsrbd_offertemplate"));
        assertTrue(helper.judgeSysWatermark("tsrbd_offertemplate"));
        String[] levels = {"rootNode", cloud.getString("id"), "tsrbd", "tsrbd_offertemplate"};
        for (String level : levels) {
            save("bos_watermark", "objectid", level, "text", "mark-" + level, "type", "text", "globalalpha", 30);
            assertEquals("mark-" + level, helper.getWaterMark("tsrbd_offertemplate").getText());
        }
        assertEquals(30, helper.getWaterMark("tsrbd_offertemplate").getGlobalAlpha());
        assertFalse(helper.judgeSysWatermark("tsrbd_offertemplate"));
    }

    @Test
    void templateLookups() {
        DynamicObject template = save("tsrbd_offertemplate", "number", "T1", "iswatermark", true);
        assertTrue(helper.isWatermark(template.getLong("id")));
        assertFalse(helper.isWatermark(123L));
        assertNull(helper.getOfferTemplate(123L));
        assertEquals(template.getPkValue(), helper.querySelectPropertiesByFilter("id,number",
                new QFilter("number", "=", "T1").toArray()).getPkValue());
    }

    @Test
    void recruitmentTypeInScene() {
        DynamicObject scene = new HRBaseServiceHelper("tsrbd_recruscene").generateEmptyDynamicObject();
        DynamicObject type = new DynamicObject();
        type.set("id", 7L);
        scene.getDynamicObjectCollection("recruitmentcategory").addNew().set("fbasedataid", type);
        new HRBaseServiceHelper("tsrbd_recruscene").saveOne(scene);
        assertTrue(helper.judgeRecTypWithScene(7L, scene.getLong("id")));
        assertFalse(helper.judgeRecTypWithScene(8L, scene.getLong("id")));
    }

    @Test
    void divisionsOfACountry() {
        DynamicObject china = save("bd_country", "number", "CN", "name", "中国");
        DynamicObject japan = save("bd_country", "number", "JP", "name", "日本");
        DynamicObject province = save("bd_admindivisionlevel", "number", "CN-1", "country", china);
        DynamicObject prefecture = save("bd_admindivisionlevel", "number", "JP-1", "country", japan);
        DynamicObject guangdong = save("bd_admindivision", "name", "广东", "basedatafield", province);
        save("bd_admindivision", "name", "东京", "basedatafield", prefecture);
        DynamicObject[] divisions = new HRBaseServiceHelper("bd_admindivision").query(helper.getLeaveFilter(china).toArray());
        assertEquals(Arrays.asList("广东"), Arrays.stream(divisions).map(d -> d.getString("name")).collect(Collectors.toList()));
        assertEquals(china.getPkValue(), helper.getCountryByAdminDivision(guangdong).getPkValue());
        assertTrue(helper.judgeAdminBelongCountry(china.getLong("id"), guangdong));
        assertFalse(helper.judgeAdminBelongCountry(japan.getLong("id"), guangdong));
    }
}
