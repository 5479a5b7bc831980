/*
 * Checks OfferTemplateHelper's lookups for watermarks, templates, recruitment scenes and
 * administrative divisions. It also provides the save helper that the other offer tests import.
 * save fills an empty row of any entity from alternating key and value arguments and stores it, so
 * callers pass an even number of values with a String at each even position.
 */
package kd.tsc.tsrbd.business.domain.offer.service.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OfferTemplateHelperTest {

    private final OfferTemplateHelper helper = new OfferTemplateHelper();

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        RequestContext.set(new RequestContext());
    }

    /** Saves a row of the entity with the given field values. */
    public static DynamicObject save(String entity, Object... keyValues) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entity);
        DynamicObject row = serviceHelper.generateEmptyDynamicObject();
        // i steps by two, so keyValues[i] is a field name and keyValues[i + 1] its value; for
        // example, ("number", "T1") sets number to T1.
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        // Saving gives the row its id, which callers read right after this returns.
        serviceHelper.saveOne(row);
        return row;
    }

    @Test
    void watermarkFoundAtEachLevelNearestFirst() {
        // The business cloud's id is one of the levels a watermark can be attached to.
        String cloudId = save("bos_devportal_bizcloud", "number", "TSC").getString("id");
        // With no watermark rows the lookup returns null and the system watermark is judged to
        // apply.
        assertNull(helper.getWaterMark("tsrbd_offertemplate"));
        assertTrue(helper.judgeSysWatermark("tsrbd_offertemplate"));
        // Levels are added from broadest to narrowest, and after each save the newest level's text
        // wins, so the lookup prefers entity over app over cloud over root.
        for (String level : new String[]{"rootNode", cloudId, "tsrbd", "tsrbd_offertemplate"}) {
            save("bos_watermark", "objectid", level, "text", "mark-" + level, "globalalpha", 30);
            assertEquals("mark-" + level, helper.getWaterMark("tsrbd_offertemplate").getText());
        }
        // globalalpha carries through to the returned watermark.
        assertEquals(30, helper.getWaterMark("tsrbd_offertemplate").getGlobalAlpha());
        // Once watermark rows exist for this entity's levels, judgeSysWatermark returns false.
        assertFalse(helper.judgeSysWatermark("tsrbd_offertemplate"));
    }

    @Test
    void templateAndSceneLookups() {
        DynamicObject template = save("tsrbd_offertemplate", "number", "T1", "iswatermark", true);
        assertTrue(helper.isWatermark(template.getLong("id")));
        // An id with no template row yields false.
        assertFalse(helper.isWatermark(123L));
        assertEquals(template.getPkValue(), helper.querySelectPropertiesByFilter("id", new QFilter("number", "=", "T1").toArray()).getPkValue());
        DynamicObject scene = new HRBaseServiceHelper("tsrbd_recruscene").generateEmptyDynamicObject();
        // The scene links recruitment types through a multi-basedata entry whose fbasedataid holds
        // the type row.
        scene.getDynamicObjectCollection("recruitmentcategory").addNew().set("fbasedataid", save("tsrbd_recrutyp"));
        new HRBaseServiceHelper("tsrbd_recruscene").saveOne(scene);
        long typeId = scene.getDynamicObjectCollection("recruitmentcategory").get(0).getLong("fbasedataid.id");
        assertTrue(helper.judgeRecTypWithScene(typeId, scene.getLong("id")));
        // A type id that is not in the scene's entry gives false.
        assertFalse(helper.judgeRecTypWithScene(typeId + 1, scene.getLong("id")));
    }

    @Test
    void divisionsOfACountry() {
        DynamicObject china = save("bd_country", "number", "CN");
        DynamicObject japan = save("bd_country", "number", "JP");
        DynamicObject guangdong = save("bd_admindivision", "name", "广东",
                "basedatafield", save("bd_admindivisionlevel", "number", "CN-1", "country", china));
        save("bd_admindivision", "name", "东京", "basedatafield", save("bd_admindivisionlevel", "number", "JP-1", "country", japan));
        // The filter keeps divisions whose level row points at the given country, so 东京 under
        // Japan is left out.
        DynamicObject[] divisions = new HRBaseServiceHelper("bd_admindivision").query(helper.getLeaveFilter(china).toArray());
        assertEquals(Arrays.asList(guangdong.getPkValue()), Arrays.asList(divisions[0].getPkValue()));
        assertEquals(1, divisions.length);
        assertTrue(helper.judgeAdminBelongCountry(china.getLong("id"), guangdong));
        assertFalse(helper.judgeAdminBelongCountry(japan.getLong("id"), guangdong));
    }
}
