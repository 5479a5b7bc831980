/*
 * Tests BizConfigParamHelper against an in-memory store and a cleared distributed cache. A JSON
 * text is saved under the offer-config form number and read back as a map of typed values.
 * saveConfig upserts the one "tsrbd_businessconfigdata" row for that number, so each call replaces
 * the previous JSON. The tests show that get keeps the first non-empty result it loads for each
 * account, while the two-argument get rereads the stored row.
 */
package kd.tsc.tsrbd.business.domain.config.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class BizConfigParamHelperTest {

    private static final String FORM = "tsrbd_offerconfig";
    private final HRBaseServiceHelper dataHelper = new HRBaseServiceHelper("tsrbd_businessconfigdata");

    @BeforeEach
    void setUp() {
        // Both the store and the cache are cleared before each test because get caches its parsed
        // map. A map left by an earlier test would otherwise be returned instead of the row saved
        // here.
        MemoryStore.clear();
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().clear();
        RequestContext context = new RequestContext();
        context.setAccountId("acct1");
        RequestContext.set(context);
    }

    private void saveConfig(String json) {
        // Looking the row up first makes a second call update it, instead of adding another row
        // with the same number.
        DynamicObject row = dataHelper.queryOne("data", new QFilter("number", "=", FORM));
        if (row == null) {
            row = dataHelper.generateEmptyDynamicObject();
            row.set("number", FORM);
        }
        row.set("data", json);
        dataHelper.saveOne(row);
    }

    @Test
    void getTypesEachValueFromTheFormsFields() throws Exception {
        saveConfig("{\"validdays\":30,\"sendlimit\":\"5\",\"salarylimit\":12000.50,\"effectdate\":\"2026-01-02 08:30:00\","
                + "\"offertemplates\":[11,12],\"remindtext\":\"call\",\"notafield\":1}");

        Map<String, Object> params = new BizConfigParamHelper().get(FORM);

        assertEquals(30, params.get("validdays"));
        // The string "5" comes back as a Long and the number 12000.50 as a BigDecimal, so each
        // type follows the field rather than the JSON. BigDecimal.equals compares scale, so the
        // value must come back as 12000.5, not 12000.50.
        assertEquals(5L, params.get("sendlimit"));
        assertEquals(new BigDecimal("12000.5"), params.get("salarylimit"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-01-02 08:30:00"), params.get("effectdate"));
        assertArrayEquals(new Object[]{11L, 12L}, (Object[]) params.get("offertemplates"));
        assertEquals("call", params.get("remindtext"));
        // The unknown key "notafield" is dropped: seven keys go in and six come out.
        assertEquals(6, params.size());
    }

    @Test
    void getIsServedFromTheCacheButOfferConfigByKeyReadsTheRow() {
        // After the row is saved, a later read returns 30, so this empty result does not stay in
        // the cache.
        assertTrue(new BizConfigParamHelper().get(FORM).isEmpty());
        saveConfig("{\"validdays\":30}");
        BizConfigParamHelper helper = new BizConfigParamHelper();
        assertEquals(30, helper.get(FORM).get("validdays"));

        saveConfig("{\"validdays\":45}");

        // The row now holds 45, but get still returns the cached 30 while the keyed lookup reads
        // 45 from the row.
        assertEquals(30, helper.get(FORM).get("validdays"));
        assertEquals(45, helper.get(FORM, "validdays"));
    }

    @Test
    void eachAccountReadsItsOwnCachedParameters() {
        saveConfig("{\"validdays\":30}");
        assertEquals(30, new BizConfigParamHelper().get(FORM).get("validdays"));
        // The row is shared, but the new account id in the current RequestContext gets its own
        // cache entry, so 45 is read instead of acct1's cached 30.
        RequestContext.get().setAccountId("acct2");
        saveConfig("{\"validdays\":45}");
        assertEquals(45, new BizConfigParamHelper().get(FORM).get("validdays"));
    }
}
