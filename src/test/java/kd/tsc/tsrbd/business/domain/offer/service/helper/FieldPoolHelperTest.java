/*
 * Checks FieldPoolHelper and related helpers that look up offer fields by business range,
 * field-pool key and field group, and that switch fields on or off within a group. Setup saves
 * field group pay with entry key payentry. F1 and F2 sit in that group and link to pools keyed
 * salary and name, while F3 has no group and only range 1.
 */
package kd.tsc.tsrbd.business.domain.offer.service.helper;

import static kd.tsc.tsrbd.business.domain.offer.service.helper.OfferTemplateHelperTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class FieldPoolHelperTest {

    private DynamicObject block;

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        RequestContext.set(new RequestContext());
        block = save("tsrbd_fieldblock", "number", "pay", "simplename", "payentry");
        save("tsrbd_offerfield", "number", "F1", "fieldpool", save("tsrbd_fieldpool", "number", "P1", "fieldkey", "salary"),
                "bizfield", "pay", "bizrange", ",0,1,", "group", block, "enable", "1");
        save("tsrbd_offerfield", "number", "F2", "fieldpool", save("tsrbd_fieldpool", "number", "P2", "fieldkey", "name"),
                "bizrange", ",0,", "group", block, "enable", "1");
        save("tsrbd_offerfield", "number", "F3", "bizfield", "hrname", "bizrange", ",1,");
    }

    private static List<String> numbers(DynamicObject[] rows) {
        // Appending enable shows the flag as well, so enabled F1 gives F11 and a pool row with no
        // enable value gives P1null.
        return Arrays.stream(rows).map(row -> row.getString("number") + row.get("enable")).collect(Collectors.toList());
    }

    @Test
    void catalogueByRangeKeyAndGroup() {
        // Range 0 selects F1 and F2 but not F3.
        assertEquals(Arrays.asList("F11", "F21"), numbers(FieldPoolHelper.getTotalMsgFields("0")));
        // Only F1 has both a bizfield and a pool key, so the mapping is pay to salary.
        assertEquals(Collections.singletonMap("pay", "salary"), FieldPoolHelper.getOfferFieldMappingMap("0"));
        // The group's entry key maps to the list pay, name, in the order of F1 and F2.
        assertEquals(Collections.singletonMap("payentry", Arrays.asList("pay", "name")), FieldPoolHelper.getEntryField("0"));
        assertEquals(Arrays.asList("P1null"), numbers(FieldPoolHelper.getFieldPoolByFieldKey(Collections.singleton("salary"))));
        assertEquals(Arrays.asList("P1null", "P2null"), numbers(OfferFieldsHelper.getFieldPoolByMsgFieldNumber(Arrays.asList("F1", "F2"))));
        // A known group number maps to that group's id, and an unknown number maps to 0.
        assertEquals(block.getLong("id") + ",0", FieldPoolHelper.isExistFieldBlock(Arrays.asList("pay", "none")).get("pay")
                + "," + FieldPoolHelper.isExistFieldBlock(Arrays.asList("pay", "none")).get("none"));
        // Given the keys salary and hrname, the filter keeps only F2; F1 uses pool key salary and
        // F3 uses bizfield hrname.
        assertEquals(Arrays.asList("F21"), numbers(new HRBaseServiceHelper("tsrbd_offerfield")
                .query(new OfferTemplateHelper().getMoreFilter(new HashSet<>(Arrays.asList("salary", "hrname"))).toArray())));
    }

    @Test
    void groupFieldsEnabledByNumber() {
        // Only numbers in the list stay enabled: F1 in the group is set to 0, F2 stays 1, and F3,
        // outside the group, keeps no enable value.
        FieldPoolHelper.updateEnableStatus(OfferFieldsHelper.getFieldpoolsByGroup(block.getLong("id")), Arrays.asList("F2"));
        assertEquals(Arrays.asList("F10", "F21", "F3null"), numbers(new HRBaseServiceHelper("tsrbd_offerfield").query(null)));
    }
}
