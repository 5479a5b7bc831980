/*
 * Checks the form-side work OfferTemplateBizHelper does on an offer template view. That covers
 * opening the preview form, caching chosen fields and adding their controls, inserting text into
 * the rich text editor, keeping country and administrative division consistent, and naming
 * required fields that are empty. Each test gets an empty store and a fresh FormView, whose model
 * is what the helper reads and writes.
 */
package kd.tsc.tsrbd.business.domain.offer.service.helper;

import static kd.tsc.tsrbd.business.domain.offer.service.helper.OfferTemplateHelperTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;

class OfferTemplateBizHelperTest {

    private final OfferTemplateBizHelper helper = new OfferTemplateBizHelper();
    private FormView view;
    private IDataModel model;

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        RequestContext.set(new RequestContext());
        view = new FormView("tsrbd_offertemplate");
        model = view.getModel();
    }

    @Test
    void previewFormFieldLabelsAndInsertedText() {
        // The preview form opens 800 wide and carries the template content in its content_tag
        // parameter.
        FormShowParameter parameter = helper.getPreviewOfferTemplateForm("<p>{name}</p>");
        assertEquals("tsrbd_offertempreview,800,<p>{name}</p>", parameter.getFormId() + ","
                + parameter.getOpenStyle().getInlineStyleCss().getWidth() + "," + parameter.getCustomParam("content_tag"));
        Container container = new Container("commonfield");
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("salary", "薪资");
        fields.put("city", "城市");
        // The cache value is each field key followed by a comma, in the map's insertion order,
        // hence the LinkedHashMap; each field also becomes a control named by its label.
        helper.savePageCache(view.getPageCache(), fields, container);
        assertEquals("salary,city,", view.getPageCache().get("TSRBD_OFFER_CACHE_CHOICE_FIELD_KEY"));
        assertEquals("薪资", container.getAddedControls().get(0).get("name"));
        // Deleting removes the added controls and the cache entry together.
        helper.deletePageCache(container, view.getPageCache());
        assertEquals(0, container.getAddedControls().size());
        assertNull(view.getPageCache().get("TSRBD_OFFER_CACHE_CHOICE_FIELD_KEY"));
        helper.dynamicInsertText(view, "{salary}");
        // The first client action's payload is read as control key, method name and argument
        // array.
        Object[] call = (Object[]) view.clientActions.get(0)[1];
        assertEquals("richtexteditorap.insertText({salary})", call[0] + "." + call[1] + "(" + ((Object[]) call[2])[0] + ")");
    }

    private AfterF7SelectEvent selected(Object... ids) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        Arrays.stream(ids).forEach(id -> rows.add(new ListSelectedRow(id)));
        return new AfterF7SelectEvent(view, rows);
    }

    @Test
    void countryAndDivisionStayConsistent() {
        DynamicObject china = save("bd_country", "number", "CN");
        // The division's level row points at the country, which is how the helper finds a
        // division's country.
        DynamicObject guangdong = save("bd_admindivision", "basedatafield", save("bd_admindivisionlevel", "country", china));
        model.setValue("admindivision", guangdong);
        helper.adminDivisionSelect(model);
        assertEquals(china.getPkValue(), model.getDataEntity().getDynamicObject("country").getPkValue());
        // Selecting the division's own country keeps the division, while any other country id
        // clears it.
        helper.countrySelect(selected(china.getLong("id")), model);
        assertEquals(guangdong, model.getValue("admindivision"));
        helper.countrySelect(selected(china.getLong("id") + 1), model);
        assertNull(model.getValue("admindivision"));
        model.setValue("admindivision", guangdong);
        // After an empty selection and batchSetElementNull on country, both country and division
        // are expected to be null.
        helper.countrySelect(selected(), model);
        helper.batchSetElementNull(model, "country");
        assertNull(model.getValue("admindivision"));
        assertNull(model.getValue("country"));
    }

    @Test
    void requiredFieldsNamedFromMetadata() {
        DynamicObject template = model.getDataEntity();
        template.set("name", "校招模板");
        // An empty number counts as missing, the same as a field that was never set.
        template.set("number", "");
        List<FieldTip> tips = OfferTemplateBizHelper.judgeRequire(template, OfferTemplateBizHelper.getJudgeRequire());
        // Missing fields come back in the order getJudgeRequire lists them, and each tip's delete
        // rule names its field.
        assertEquals(Arrays.asList("createorg", "number", "recrutyp", "ctrlstrategy"),
                tips.stream().map(FieldTip::getFieldKey).collect(Collectors.toList()));
        assertEquals("值不能为空[createorg]", tips.get(0).getContent() + tips.get(0).getDeleteRule().getFields());
        // The message joins the missing fields' display names with commas.
        assertEquals("创建组织,编码,招聘类型,控制策略",
                OfferTemplateBizHelper.judgeRequireMessage(template, OfferTemplateBizHelper.getJudgeRequire()));
        // When no listed field is empty, the message is null.
        assertNull(OfferTemplateBizHelper.judgeRequireMessage(template, Arrays.asList("name")));
    }
}
