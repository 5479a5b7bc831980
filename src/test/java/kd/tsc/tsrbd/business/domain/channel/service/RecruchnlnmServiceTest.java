/*
 * Tests RecruchnlnmService over a tsrbd_recruchnlnm FormView: permission checks by org, comparing
 * the model with a JSON snapshot kept in the page cache under preinfo_data_cache, restoring that
 * snapshot, the list filter, and channel queries. setUp puts name "new", resacqmthd 5 and
 * advertisement D in the model. The snapshot holds name "old" with the same other values, so at
 * the start only the name differs.
 */
package kd.tsc.tsrbd.business.domain.channel.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ServiceRegistry;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.constants.ChannelConstants;

class RecruchnlnmServiceTest {

    /**
     * JUnit 5 creates a test instance per test method by default, so each test gets a fresh view.
     */
    private final FormView view = new FormView("tsrbd_recruchnlnm");

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        ServiceRegistry.clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        RequestContext.set(context);
        OrmLocaleValue name = new OrmLocaleValue();
        name.put("zh_CN", "new");
        view.getModel().setValue("name", name);
        view.getModel().setValue("resacqmthd", ref(5L));
        view.getModel().setValue("advertisement", "D");
        // In the snapshot the name is kept under GLang and resacqmthd as the bare id 5.
        // description is an empty string.
        view.getPageCache().put("preinfo_data_cache",
                "{\"name\":{\"GLang\":\"old\"},\"resacqmthd\":5,\"advertisement\":\"D\",\"description\":\"\"}");
    }

    /**
     * Builds an unsaved object with the given id and alternating name/value pairs. It serves both
     * as a reference value and as a row to save.
     */
    static DynamicObject ref(Object id, Object... keyValues) {
        DynamicObject row = new DynamicObject();
        row.set("id", id);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    @Test
    void opPermissionNeedsAGrantForAllOrgsOrTheOrg() {
        // No grant exists yet, so the check fails.
        assertFalse(RecruchnlnmService.checkOpPermission("tsrbd_recruchnlnm", "4715a0df000000ac"));
        PermissionServiceHelper.grant(7L, 100L, "tsrbd_recruchnlnm", "4715a0df000000ac");
        // The context sets no org, yet once user 7 holds the item in org 100 the two-argument form
        // returns true.
        assertTrue(RecruchnlnmService.checkOpPermission("tsrbd_recruchnlnm", "4715a0df000000ac"));
        assertTrue(RecruchnlnmService.checkOpPermission("tsrbd_recruchnlnm", "4715a0df000000ac", 100L));
        // The grant in org 100 does not cover org 200.
        assertFalse(RecruchnlnmService.checkOpPermission("tsrbd_recruchnlnm", "4715a0df000000ac", 200L));
        // A grant in org 0 then also covers org 200.
        PermissionServiceHelper.grant(7L, 0L, "tsrbd_recruchnlnm", "4715a0df000000ac");
        assertTrue(RecruchnlnmService.checkOpPermission("tsrbd_recruchnlnm", "4715a0df000000ac", 200L));
    }

    @Test
    void changedFieldsAreNamedInAConfirmationOnTheParentView() {
        FormView parent = new FormView("tsrbd_recruchnlnm");
        // With only the name changed, the call returns true and adds one confirmation message to
        // the parent view naming that header field.
        assertTrue(RecruchnlnmService.showDataChangeForm(view, parent, "k", null));
        assertEquals(Arrays.asList("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。\n单据头变动字段：名称"),
                parent.messages);
        // Clearing resacqmthd and changing advertisement from D to A add their names after the
        // name, comma-separated.
        view.getModel().setValue("resacqmthd", null);
        view.getModel().setValue("advertisement", "A");
        assertEquals("名称,资源获取方式,广告类型", RecruchnlnmService.checkCacheChangeName(view));
        // Without a snapshot the call returns false and shows nothing, even with a null parent.
        view.getPageCache().remove("preinfo_data_cache");
        assertFalse(RecruchnlnmService.showDataChangeForm(view, null, "k", null));
        assertTrue(view.messages.isEmpty());
    }

    @Test
    void resetRestoresTheSnapshotAndDropsIt() {
        view.getModel().setValue("description", "text");
        // The snapshot's empty description reads back null, advertisement is D again, and the
        // cache entry is removed.
        RecruchnlnmService.resetPreInfo(view);
        assertNull(view.getModel().getValue("description"));
        assertEquals("D", view.getModel().getValue("advertisement"));
        assertNull(view.getPageCache().get("preinfo_data_cache"));
    }

    @Test
    void listFilterReplacesDataRangeWithOwnRowsAndHidesAChannel() {
        // The incoming filter uses the first combo value of the data-range column. setFilter
        // replaces the filter list in the event.
        CommonBaseDataFilterColumn column = RecruchnlnmService.getCommonBaseDataFilterColumn();
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter(column.getFieldName(), "=", column.getComboItems().get(0).getValue()));
        SetFilterEvent event = new SetFilterEvent(filters);
        RecruchnlnmService.setFilter("tsrbd_recruchnlnm", event);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_recruchnlnm");
        // Of rows 1180 and 1190 created by user 7 and 1200 created by user 8, only 1190 matches:
        // the new filters drop 1200 by creator and also exclude 1180.
        helper.saveOne(ref(1180L, "creator", ref(7L)));
        helper.saveOne(ref(1190L, "creator", ref(7L)));
        helper.saveOne(ref(1200L, "creator", ref(8L)));
        DynamicObject[] rows = helper.query(event.getQFilters().toArray(new QFilter[0]));
        assertEquals(1, rows.length);
        assertEquals(1190L, rows[0].getLong("id"));
        assertEquals("issyspreset desc,createtime desc", event.getOrderBy());
    }

    @Test
    void channelQueries() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_recruchnlnm_add");
        // The advert filter matches row 1 (resacqmthd 1010) and the INTRECO_CHANNEL_ID row even
        // though that row is disabled, but not row 2 (resacqmthd 1050). getTsirmAdvertChannel
        // returns only row 2.
        helper.saveOne(ref(1L, "enable", "1", "advertisement", "D", "resacqmthd", ref(1010L)));
        helper.saveOne(ref(2L, "enable", "1", "advertisement", "D", "resacqmthd", ref(1050L)));
        helper.saveOne(ref(ChannelConstants.INTRECO_CHANNEL_ID, "enable", "0"));
        DynamicObject[] adverts = helper.query(RecruchnlnmService.getAdvertSelectQFilter().toArray());
        assertEquals(Arrays.asList(1L, ChannelConstants.INTRECO_CHANNEL_ID),
                Arrays.asList(adverts[0].getLong("id"), adverts[1].getLong("id")));
        DynamicObject[] tsirm = RecruchnlnmService.getTsirmAdvertChannel();
        assertEquals(1, tsirm.length);
        assertEquals(2L, tsirm[0].getLong("id"));
        assertEquals("D", RecruchnlnmService.getChannelById(2L).getString("advertisement"));
        // Of ids 2 and 3 only 2 is stored, so one row matches.
        assertEquals(1, helper.query(RecruchnlnmService.getQFilterRecruchnlnm(Arrays.asList(2L, 3L)).toArray()).length);
    }
}
