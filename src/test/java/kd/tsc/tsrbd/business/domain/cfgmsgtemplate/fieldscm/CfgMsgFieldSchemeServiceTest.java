/*
 * Tests the offer-field scheme service. It syncs offer fields from field services registered for a
 * message template type, and it reads a scheme's fields by group and caches their status. Rows are
 * written to the in-memory store, which is cleared with the service registry before each test;
 * entry collections are built from unsaved objects made by ref.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.fieldscm;

import static kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelperTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.cache.AppCache;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ServiceRegistry;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class CfgMsgFieldSchemeServiceTest {

    /**
     * Id of the salary field block, so offer fields can refer to it as their group before the sync
     * runs.
     */
    private static final long SALARY_GROUP = 1564605693112209408L;

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        ServiceRegistry.clear();
    }

    /**
     * Registered under the app and service names that a template-type entry refers to; fields() is
     * the method that entry names, returning field numbers mapped to display names in insertion
     * order.
     */
    public static class SalaryFieldService {
        public Map<String, String> fields() {
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("base", "基本工资");
            fields.put("bonus", "奖金");
            return fields;
        }
    }

    /**
     * Builds an unsaved object from field and value pairs, used both as entry rows and as nested
     * references inside them.
     */
    private static DynamicObject ref(Object... keyValues) {
        DynamicObject ref = new DynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            ref.set((String) keyValues[i], keyValues[i + 1]);
        }
        return ref;
    }

    /**
     * Reads the enable flag of the offer field with the given number, so assertions can check what
     * the sync did to it.
     */
    private static String enable(String number) {
        return new HRBaseServiceHelper("tsrbd_offerfield").queryOne("enable", new QFilter("number", "=", number)).getString("enable");
    }

    @Test
    void syncCreatesTheServicesFieldsAndResetsEnableInTheGroup() {
        row("tsrbd_fieldblock", "id", SALARY_GROUP, "number", "salary");
        // An enabled field in the salary group that the service does not return; the sync must
        // disable it.
        row("tsrbd_offerfield", "number", "old", "bizfield", "old", "group", SALARY_GROUP, "enable", "1");
        // Returned by the service but disabled now; the sync must enable it again.
        row("tsrbd_offerfield", "number", "bonus", "bizfield", "bonus", "group", SALARY_GROUP, "enable", "0");
        DynamicObjectCollection services = new DynamicObjectCollection(Arrays.asList(
                ref("fieldcloud", "swc", "fieldapp", "hsas", "fieldservice", "SalaryFieldService", "fieldmethod", "fields",
                        "groupkey", "salary", "groupname", "薪酬"),
                ref("fieldcloud", "hr", "fieldapp", "hbss", "fieldservice", "MissingService", "fieldmethod", "fields",
                        "groupkey", "other", "groupname", "其他")));
        DynamicObject type = row("tsrbd_msgtemptype", "entryentity", services);
        ServiceRegistry.register("hsas", "SalaryFieldService", new SalaryFieldService());

        CfgMsgFieldSchemeService.getInstance().syncOfferField((Long) type.getPkValue());

        DynamicObject base = new HRBaseServiceHelper("tsrbd_offerfield").loadDynamicObject(new QFilter("number", "=", "base"));
        // base is a new field created in the salary block whose number matches the entry's
        // groupkey, with its name kept in the field pool.
        assertEquals(SALARY_GROUP, base.getLong("group"));
        assertEquals("基本工资", base.getString("fieldpool.name"));
        // One pool row per field the service returned, base and bonus, so two rows.
        assertEquals(2, new HRBaseServiceHelper("tsrbd_fieldpool").query(new QFilter[0]).length);
        assertEquals("其他", new HRBaseServiceHelper("tsrbd_fieldblock").queryOne("name", new QFilter("number", "=", "other")).getString("name"));
        assertEquals("1", enable("base"));
        assertEquals("1", enable("bonus"));
        // After the sync the group's enable flags match the service result: base and bonus are
        // "1", and old, no longer returned, is "0".
        assertEquals("0", enable("old"));
    }

    @Test
    void schemeFieldsByGroupAndTheirStatusInTheAppCache() {
        DynamicObject salary = ref("id", 1L, "number", "salary");
        DynamicObjectCollection entries = new DynamicObjectCollection(Arrays.asList(
                ref("offerfield", ref("name", "基本工资", "bizfield", "base", "group", salary), "fieldstatus", "1"),
                ref("offerfield", ref("name", "职位", "bizfield", "position", "group", ref("number", "job")), "fieldstatus", "0")));
        DynamicObject scheme = row("tsrbd_msgtempfldscm", "entryentity", entries);
        // Two offer fields in the salary group: one whose bizfield is numeric and one whose
        // bizfield is base.
        row("tsrbd_offerfield", "bizfield", "1001", "group", salary);
        row("tsrbd_offerfield", "bizfield", "base", "group", salary);
        CfgMsgFieldSchemeService service = CfgMsgFieldSchemeService.getInstance();

        Map<String, String> fields = service.getMsgTempFieldMap((Long) scheme.getPkValue());

        // The map goes from bizfield to field name in entry order.
        assertEquals("{base=基本工资, position=职位}", fields.toString());
        // Each field's status is cached in the app cache "offerFieldStatus" under its bizfield.
        assertEquals("0", AppCache.get("offerFieldStatus").get("position", String.class));
        // Only entries whose group number is "salary" are returned, by bizfield.
        assertEquals(Collections.singletonList("base"), service.getMsgTempFieldNumberByGroup((Long) scheme.getPkValue(), "salary"));
        // For the group "salary" only the field with the numeric bizfield comes back, as the Long
        // 1001; the base row does not.
        assertEquals(Collections.singletonList(1001L), service.getMsgTempFields("salary"));
    }
}
