package kd.tsc.tsrbd.business.domain.offer.service.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class FieldPoolHelperTest {

    private DynamicObject block;
    private DynamicObject salaryPool;

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        RequestContext.set(new RequestContext());
        block = save("tsrbd_fieldblock", "number", "pay", "simplename", "payentry");
        salaryPool = save("tsrbd_fieldpool", "number", "P1", "fieldkey", "salary");
        DynamicObject namePool = save("tsrbd_fieldpool", "number", "P2", "fieldkey", "candidatename");
        save("tsrbd_offerfield", "number", "F1", "name", "薪资", "fieldpool", salaryPool, "bizfield", "pay",
                "bizrange", ",0,1,", "group", block, "enable", "1");
        save("tsrbd_offerfield", "number", "F2", "name", "候选人", "fieldpool", namePool, "bizrange", ",0,",
                "group", block, "enable", "1");
        save("tsrbd_offerfield", "number", "F3", "name", "HR", "bizfield", "hrname", "bizrange", ",1,");
    }

    private static DynamicObject save(String entity, Object... keyValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        helper.saveOne(row);
        return row;
    }

    private static List<String> numbers(DynamicObject[] rows) {
        return Arrays.stream(rows).map(row -> row.getString("number")).sorted().collect(Collectors.toList());
    }

    @Test
    void catalogueByRangeKeyAndGroup() {
        assertEquals(Arrays.asList("F1", "F2"), numbers(FieldPoolHelper.getTotalMsgFields("0")));
        assertEquals(Collections.singletonMap("pay", "salary"), FieldPoolHelper.getOfferFieldMappingMap("0"));
        assertEquals(Collections.singletonMap("payentry", Arrays.asList("pay", "candidatename")),
                FieldPoolHelper.getEntryField("0"));
        assertEquals(Arrays.asList("P1"), numbers(FieldPoolHelper.getFieldPoolByFieldKey(Collections.singleton("salary"))));
        assertEquals(Arrays.asList("P1", "P2"), numbers(OfferFieldsHelper.getFieldPoolByMsgFieldNumber(Arrays.asList("F1", "F2"))));
        Map<String, Long> blocks = FieldPoolHelper.isExistFieldBlock(Arrays.asList("pay", "none"));
        assertEquals(block.getLong("id"), blocks.get("pay").longValue());
        assertEquals(0L, blocks.get("none").longValue());
    }

    @Test
    void moreFilterLeavesOutChosenFields() {
        DynamicObject[] rest = new HRBaseServiceHelper("tsrbd_offerfield")
                .query(new OfferTemplateHelper().getMoreFilter(new HashSet<>(Arrays.asList("salary", "hrname"))).toArray());
        assertEquals(Arrays.asList("F2"), numbers(rest));
    }

    @Test
    void groupFieldsEnabledByNumber() {
        FieldPoolHelper.updateEnableStatus(OfferFieldsHelper.getFieldpoolsByGroup(block.getLong("id")), Arrays.asList("F2"));
        Map<String, String> enable = Arrays.stream(new HRBaseServiceHelper("tsrbd_offerfield").query(null))
                .collect(Collectors.toMap(row -> row.getString("number"), row -> String.valueOf(row.get("enable"))));
        assertEquals("0", enable.get("F1"));
        assertEquals("1", enable.get("F2"));
        assertEquals("null", enable.get("F3"));
        assertEquals("薪资", new HRBaseServiceHelper("tsrbd_offerfield").loadDynamicObject(
                new kd.bos.orm.query.QFilter("number", "=", "F1")).getString("name"));
    }
}
