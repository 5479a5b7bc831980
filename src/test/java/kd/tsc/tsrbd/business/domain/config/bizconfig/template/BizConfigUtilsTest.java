/*
 * Tests BizConfigUtils on the tsrbd_offerconfig form. It saves the form model as business-config
 * parameters, reads them back through BizConfigParamHelper, and rebuilds the model. It also builds
 * a JSON ObjectNode of visible fields, lists required empty fields, maps containers to their
 * config forms, and checks view and edit permissions. setUp empties the store and the distributed
 * sessionless cache, so cached parameters from an earlier test cannot be read. It sets user 7 and
 * account acct1 and fills six fields of different value types.
 */
package kd.tsc.tsrbd.business.domain.config.bizconfig.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EnumSet;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDException;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrbd.business.domain.config.service.BizConfigParamHelper;
import kd.tsc.tsrbd.common.enums.ShowList;

class BizConfigUtilsTest {

    private static final String FORM = "tsrbd_offerconfig";
    private FormView view;

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        context.setAccountId("acct1");
        RequestContext.set(context);
        view = new FormView(FORM);
        IDataModel model = view.getModel();
        // The values cover int, long, BigDecimal, Date, an array of ids and text, so each type's
        // save and read path is exercised.
        model.setValue("validdays", 30);
        model.setValue("sendlimit", 2L);
        model.setValue("salarylimit", new BigDecimal("8000.5"));
        model.setValue("effectdate", new Date(0L));
        model.setValue("offertemplates", new Object[]{11L, 12L});
        model.setValue("remindtext", "call");
    }

    @Test
    void savedViewIsWhatTheParametersReadNextAndWhatBindDataShows() {
        BizConfigUtils utils = new BizConfigUtils();
        // After a save the value is readable both by key and from the whole map.
        utils.save(view);
        BizConfigParamHelper params = new BizConfigParamHelper();
        assertEquals(30, params.get(FORM, "validdays"));
        assertEquals(30, params.get(FORM).get("validdays"));

        view.getModel().setValue("validdays", 60);
        // The same helper instance sees 60 after the second save, so saving makes the earlier read
        // not return stale values.
        utils.save(view);
        assertEquals(60, params.get(FORM).get("validdays"));

        // clearData empties the model. bindData reloads it from the saved data: 60, the exact
        // BigDecimal, and offertemplates as a collection of two.
        utils.clearData(view);
        assertEquals(null, view.getModel().getValue("validdays"));
        utils.bindData(view);
        assertEquals(60, view.getModel().getValue("validdays"));
        assertEquals(new BigDecimal("8000.5"), view.getModel().getValue("salarylimit"));
        assertEquals(2, ((DynamicObjectCollection) view.getModel().getValue("offertemplates")).size());
    }

    @Test
    void emptyOptionalDateReadsBackAbsent() {
        // A null date is not written, so the key is absent on read while the other fields are
        // kept.
        view.getModel().setValue("effectdate", null);
        new BizConfigUtils().save(view);

        Map<String, Object> params = new BizConfigParamHelper().get(FORM);

        assertFalse(params.containsKey("effectdate"));
        assertEquals(30, params.get("validdays"));
    }

    @Test
    void saveByKeyDropsTheCachedParameters() {
        BizConfigUtils utils = new BizConfigUtils();
        // This overload takes the form key and a JSON string. The second save's 45 is seen through
        // the same helper that read 30.
        utils.save(FORM, "{\"validdays\":30}");
        BizConfigParamHelper params = new BizConfigParamHelper();
        assertEquals(30, params.get(FORM).get("validdays"));

        utils.save(FORM, "{\"validdays\":45}");

        assertEquals(45, params.get(FORM).get("validdays"));
    }

    @Test
    void objectNodeHoldsVisibleFieldsByType() {
        // Marking remindtext invisible in the page cache with PAGE_CACHE_FALSE leaves it out of
        // the node. Five of the six fields remain, each stored with its own JSON type.
        view.getPageCache().put(BizConfigUtils.getVisibleKey("remindtext"), BizConfigUtils.PAGE_CACHE_FALSE);

        ObjectNode node = BizConfigUtils.getObjectNode(view);

        assertEquals(30, node.get("validdays").intValue());
        assertTrue(node.get("sendlimit").isLong());
        assertEquals(new BigDecimal("8000.5"), node.get("salarylimit").decimalValue());
        assertEquals(11L, node.get("offertemplates").get(0).longValue());
        assertEquals(5, node.size());
        assertFalse(node.has("remindtext"));
    }

    @Test
    void oversizedDataIsRefused() {
        // A 5000-character text makes save throw KDException, and no tsrbd_businessconfigdata row
        // is written.
        view.getModel().setValue("remindtext", "x".repeat(5000));

        assertThrows(KDException.class, () -> new BizConfigUtils().save(view));
        assertTrue(MemoryStore.load("tsrbd_businessconfigdata", null, null, -1).length == 0);
    }

    @Test
    void mustInputEmptyFieldsFollowConditionAndVisibility() {
        // 0 and a blank string both count as empty. The names of empty required fields are joined
        // with "、".
        view.getModel().setValue("validdays", 0);
        view.getModel().setValue("remindtext", " ");
        assertEquals("Offer有效天数、提醒内容", BizConfigUtils.getMustInputEmptyFields(view));

        // With sendlimit at 0, remindtext is no longer listed, so whether it is required depends
        // on sendlimit.
        view.getModel().setValue("sendlimit", 0L);
        assertEquals("Offer有效天数", BizConfigUtils.getMustInputEmptyFields(view));

        // A hidden field is skipped, and no empty required field gives "". isMustInput still
        // reports remindtext's property as required.
        view.getPageCache().put(BizConfigUtils.getVisibleKey("validdays"), BizConfigUtils.PAGE_CACHE_FALSE);
        assertEquals("", BizConfigUtils.getMustInputEmptyFields(view));
        assertTrue(BizConfigUtils.isMustInput(view.getModel().getDataEntityType().getProperties().get("remindtext")));
    }

    @Test
    void showMapNamesTheConfigFormOfEachContainerAndItsItems() {
        // the page lacks the last container, workaddr: it is skipped
        for (Enum<?> constant : EnumSet.range(ShowList.RQMTPROC, ShowList.OFFERTEMPLATE)) {
            // Each container key is the lower-cased enum constant name, so RQMTPROC becomes
            // rqmtproc.
            view.addControl(new Container(constant.name().toLowerCase()));
        }
        Container container = view.addControl(new Container("offerconfig"));
        container.getItems().add(new Control("offercard"));

        // cacheForms is called before getShowMap, which then maps each container and its child
        // controls to a form key.
        BizConfigUtils.cacheForms(view);
        Map<String, String> map = BizConfigUtils.getShowMap(view);

        assertEquals(FORM, map.get("offerconfig"));
        assertEquals(FORM, map.get("offercard"));
        assertEquals("tsrbd_rqmtproc", map.get("rqmtproc"));
        // workaddr still maps to tsrbd_workaddr even though no such container was added.
        assertEquals("tsrbd_workaddr", map.get("workaddr"));
        assertEquals(FORM, BizConfigUtils.getShowMap(BizConfigUtils.SHOW_FORM, view).get("offercard"));
    }

    @Test
    void permissionsAreOnlyWhatIsGranted() {
        // Without a grant there is no view permission. Granting this item in org 0 gives view, but
        // not edit.
        assertFalse(BizConfigPermissionHelper.hasView());
        PermissionServiceHelper.grant(7L, 0L, "tsrbd_businessconfig", "47150e89000000ac");

        assertTrue(BizConfigPermissionHelper.hasView());
        assertFalse(BizConfigPermissionHelper.hasEdit());
    }
}
