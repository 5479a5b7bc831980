/*
 * Tests LabelTagObjServiceHelper, which links labels to tagged objects, through adding, querying,
 * batch editing, removing and the recently used list. Each test starts from an empty store and
 * registry and a context for user 7 in org 100, then saves six labels across the individual,
 * public and AI entities. Three of them are expected to stay out of query results: one created by
 * user 8, one from org 200 and one with display F. The static label and bo builders are also used
 * by the other label tests in this package.
 */
package kd.tsc.tsrbd.business.domain.label.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ServiceRegistry;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LabelTagObjServiceHelperTest {

    /**
     * Object type id that every builder label is linked to and that every link in these tests
     * uses.
     */
    private static final Long TYPE = 2L;
    private LabelTagObjServiceHelper helper;
    /**
     * Ids of the six labels saved in setUp; they are reassigned before each test.
     */
    private long mine, others, pub, otherOrgPub, ai, hiddenAi;

    /**
     * Saves a label visible to user 7 in org 100: enabled, displayed and linked to TYPE through
     * one tagobjtype row. keyValues pairs are applied last, so they override any default. Returns
     * the generated id.
     */
    static long label(String entity, String name, String category, Object... keyValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        row.set("name", name);
        row.set("labelcategory", category);
        row.set("enable", "1");
        row.set("creator", 7L);
        row.set("createorg", 100L);
        row.set("display", "T");
        // The tagobjtype row stores the linked type id in fbasedataid.
        row.getDynamicObjectCollection("tagobjtype").addNew().set("fbasedataid", TYPE);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return (Long) row.getPkValue();
    }

    static LabelBO bo(long id, String category) {
        LabelBO bo = new LabelBO();
        bo.setId(id);
        bo.setLabelCategory(category);
        return bo;
    }

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        ServiceRegistry.clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        context.setOrgId(100L);
        RequestContext.set(context);
        // A fresh helper per test, built with null; the link rows it writes are the
        // tspr_labeltagobj rows loaded below.
        helper = new LabelTagObjServiceHelper(null);
        mine = label("tsrbd_individuallabel", "mine", "A");
        others = label("tsrbd_individuallabel", "others", "A", "creator", 8L);
        pub = label("tsrbd_publiclabel", "pub", "B");
        otherOrgPub = label("tsrbd_publiclabel", "far", "B", "createorg", 200L);
        ai = label("tsrbd_label", "ai", "C");
        hiddenAi = label("tsrbd_label", "hidden", "C", "display", "F");
    }

    private List<String> names(List<LabelBO> labels) {
        return labels.stream().map(LabelBO::getName).collect(Collectors.toList());
    }

    @Test
    void queryReturnsVisibleLabelsOfEachCategory() {
        for (long label : new long[]{mine, others, pub, otherOrgPub}) {
            // Every add of the A and B labels reports true, hidden ones included; visibility
            // filtering shows up only when querying.
            assertTrue(helper.add(TYPE, 55L, label == pub || label == otherOrgPub ? "B" : "A", label));
        }
        helper.add(TYPE, 55L, "C", ai);
        helper.add(TYPE, 55L, "C", hiddenAi);
        // mine is linked a second time, yet query still lists it once.
        helper.add(TYPE, 55L, "A", mine);

        // Query for object 55 in org 100 drops others (creator 8), far (org 200) and hidden
        // (display F), and returns the rest ordered by category A, B, C.
        List<LabelBO> labels = helper.query(TYPE, 55L, 100L);
        assertEquals(Arrays.asList("mine", "pub", "ai"), names(labels));
        assertNotNull(labels.get(0).getLabelTagObjId());
        assertEquals(Arrays.asList("A", "B", "C"), labels.stream().map(LabelBO::getLabelCategory).collect(Collectors.toList()));
        // With category C excluded, batchQuery over objects 55 and 56 returns mine and pub; object
        // 56 has no links.
        assertEquals(Arrays.asList("mine", "pub"), names(helper.batchQuery(
                Arrays.asList(Pair.of(TYPE, 55L), Pair.of(TYPE, 56L)), 100L, Arrays.asList("C"))));
        // With null exclusions the result carries the link creation time.
        assertNotNull(helper.batchQuery(Arrays.asList(Pair.of(TYPE, 55L)), 100L, null).get(0).getCreateTime());
    }

    @Test
    void batchEditAddsAndRemovesTheDifference() {
        long second = label("tsrbd_individuallabel", "second", "A");
        helper.add(TYPE, 55L, "A", mine);
        helper.add(TYPE, 55L, "B", pub);
        helper.add(TYPE, 55L, "C", ai);

        // The target list keeps pub and adds second, so mine is unlinked and second linked; ai in
        // category C survives although the list omits it.
        assertTrue(helper.batchEdit(TYPE, 55L, Arrays.asList(bo(pub, "B"), bo(second, "A")), 100L).getSuccess());

        assertEquals(Arrays.asList("second", "pub", "ai"), names(helper.query(TYPE, 55L, 100L)));
        // Null labels and org make batchEdit report failure instead of throwing.
        assertEquals(false, helper.batchEdit(TYPE, 55L, null, null).getSuccess());
    }

    @Test
    void removeVariantsDeleteOnlyTheirLinks() {
        // Two objects times two labels gives four links; the second batchAdd of mine on 55 adds
        // none, so the count stays at four.
        helper.batchAdd(TYPE, Arrays.asList(55L, 56L), Arrays.asList(bo(mine, "A"), bo(pub, "B")));
        helper.batchAdd(TYPE, Arrays.asList(55L), Arrays.asList(bo(mine, "A")));
        assertEquals(4, MemoryStore.load("tspr_labeltagobj", null, null, -1).length);

        helper.batchRemove(TYPE, Arrays.asList(56L), Arrays.asList(mine, pub));
        assertTrue(helper.query(TYPE, 56L, 100L).isEmpty());
        // remove by object and label drops pub from 55; removeById then drops mine through its
        // link id, leaving 55 with no labels.
        assertTrue(helper.remove(TYPE, 55L, pub));
        assertTrue(helper.removeById(helper.query(TYPE, 55L, 100L).get(0).getLabelTagObjId()));
        assertTrue(helper.query(TYPE, 55L, 100L).isEmpty());
        // A null object id makes remove return false.
        assertEquals(false, helper.remove(TYPE, null, pub));
    }

    @Test
    void recentUseIsMyPersonalAndPublicLabelsOfTheLastMonth() {
        long old = label("tsrbd_individuallabel", "old", "A");
        helper.add(TYPE, 55L, "A", mine);
        helper.add(TYPE, 55L, "B", pub);
        helper.add(TYPE, 55L, "C", ai);
        // old is linked through a row from getInitLabelTagObj whose createtime is set two months
        // back before saving.
        DynamicObject oldLink = helper.getInitLabelTagObj(TYPE, 57L, "A", old);
        oldLink.set("createtime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now().minusMonths(2)));
        SaveServiceHelper.save(new DynamicObject[]{oldLink});
        // others is linked while user 8 is current, so that link belongs to user 8.
        RequestContext.get().setCurrUserId(8L);
        new LabelTagObjServiceHelper(null).add(TYPE, 58L, "A", others);
        RequestContext.get().setCurrUserId(7L);

        // Recent use for user 7 lists pub then mine: ai (category C), the two-month-old link and
        // user 8's link are all left out.
        assertEquals(Arrays.asList("pub", "mine"), names(helper.queryRecentUse(TYPE)));
    }
}
