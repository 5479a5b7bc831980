/*
 * Tests the first-open markers. queryUserIfFirstOpen stays true until addUserFirstOpen records the
 * same user and function, and a marker for one pair leaves other pairs unaffected. A second test
 * checks that CfgIsFirstOpenHelper.showGuide sends one "showGuide" client action. Its "guideItems"
 * list names five controls in a fixed order.
 */
package kd.tsc.tsrbd.business.domain.config.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;

class FuncIsFirstOpenHelperTest {

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
    }

    @Test
    void firstOpenIsRecordedPerUserAndFunction() {
        assertTrue(FuncIsFirstOpenHelper.queryUserIfFirstOpen(7L, "bizconfig"));

        FuncIsFirstOpenHelper.addUserFirstOpen(7L, "bizconfig");
        // User 0 is recorded as well, yet the query for user 0 afterwards still reports a first
        // open.
        FuncIsFirstOpenHelper.addUserFirstOpen(0L, "bizconfig");

        assertFalse(FuncIsFirstOpenHelper.queryUserIfFirstOpen(7L, "bizconfig"));
        // The same user with another function key is still a first open, so markers are kept per
        // user and function.
        assertTrue(FuncIsFirstOpenHelper.queryUserIfFirstOpen(7L, "other"));
        assertTrue(FuncIsFirstOpenHelper.queryUserIfFirstOpen(0L, "bizconfig"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void showGuideHandsTheStepsToTheClient() {
        FormView view = new FormView("tsrbd_businessconfig");

        CfgIsFirstOpenHelper.showGuide(view);

        assertEquals("showGuide", view.clientActions.get(0)[0]);
        List<Map<String, Object>> items = (List<Map<String, Object>>)
                ((Map<String, Object>) view.clientActions.get(0)[1]).get("guideItems");
        // The keys must come in this exact order, since the list is compared element by element.
        assertEquals(List.of("rqmtpmainflex", "reqposmainflex", "admainflex", "key4", "baseconfigmainflex"),
                items.stream().map(item -> item.get("key")).collect(Collectors.toList()));
        // The first item carries the view's page id, which ties the guide to this page.
        assertEquals(view.getPageId(), items.get(0).get("pageId"));
        // The fifth item carries step "6", so step numbers are not the item positions.
        assertEquals("6", ((Map<String, Object>) items.get(4).get("tip")).get("step"));
    }
}
