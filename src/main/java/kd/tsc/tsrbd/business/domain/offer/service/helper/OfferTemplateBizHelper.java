/*
 * Supports the offer template form. It builds the parameters for the modal preview page. It checks
 * required fields on a data entity and reports the empty ones either as warning tips or as one
 * comma-joined message of display names. It also manages clickable field labels added into a
 * container at runtime. savePageCache records the keys of the labels it adds in the page cache so
 * that deletePageCache can later remove those controls, so the two are meant to be called as a
 * pair on the same cache. The country and administrative-division handlers keep the two fields
 * consistent and hand the lookup of a division's country to a shared OfferTemplateHelper instance.
 */
package kd.tsc.tsrbd.business.domain.offer.service.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Container;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.util.HRStringUtils;

public class OfferTemplateBizHelper {
    private static final String PAGE_OFFER_TEM_PREVIEW = "tsrbd_offertempreview";

    /**
     * Shared lookup helper used by the country and administrative-division handlers below; it
     * holds no state of its own.
     */
    private static final OfferTemplateHelper OFFER_TEMPLATE_HELPER = new OfferTemplateHelper();

    /**
     * Builds, but does not show, the parameters for the tsrbd_offertempreview page as a modal 800
     * by 680 window. The content to preview reaches the page as the custom parameter content_tag.
     */
    public FormShowParameter getPreviewOfferTemplateForm(String content){
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(PAGE_OFFER_TEM_PREVIEW);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss inlineStyleCss = new StyleCss();
        inlineStyleCss.setHeight("680");
        inlineStyleCss.setWidth("800");
        parameter.getOpenStyle().setInlineStyleCss(inlineStyleCss);
        parameter.setCustomParam("content_tag", content);
        return parameter;
    }

    /**
     * Returns one warning tip for each listed field whose value is null or whose string form
     * HRStringUtils treats as empty, in the order of fields. An empty list means every field is
     * filled. The message text is loaded once from the resource bundle and shared by all tips.
     */
    public static List<FieldTip> judgeRequire(DynamicObject dataEntity, List<String> fields) {
        List<FieldTip> fieldTipList = Lists.newArrayListWithExpectedSize(fields.size());
        String message = ResManager.loadKDString("值不能为空", "OfferMsgInfoPlugin_0", "tsc-tso-business", new Object[0]);
        for (String field : fields) {
            Object fvalue = dataEntity.get(field);
            if (null == fvalue || HRStringUtils.isEmpty(fvalue.toString())){
                FieldTip fieldTip = createFieldTip(message, field);
                fieldTipList.add(fieldTip);
            }
        }
        return fieldTipList;
    }

    /**
     * Collects the localized display names of the empty fields, using the same emptiness test as
     * judgeRequire, and joins them with commas. For example, with name and number empty the
     * builder holds "Name,Number," and the substring up to the last comma gives "Name,Number".
     * Returns null, not an empty string, when no field is empty.
     */
    public static String judgeRequireMessage(DynamicObject dataEntity, List<String> fields) {
        Map<String, String> mapping = getFieldNameMappingLocalValue(dataEntity, fields);
        StringBuilder message = new StringBuilder();
        for (String field : fields) {
            Object fvalue = dataEntity.get(field);
            if (null == fvalue || HRStringUtils.isEmpty(fvalue.toString())){
                message.append(mapping.get(field)).append(',');
            }
        }
        if (message.toString().isEmpty()){
            return null;
        }
        return message.substring(0, message.lastIndexOf(","));
    }

    /**
     * Keys of the five fields the offer template requires. A new mutable list is built on each
     * call, so callers may extend it without affecting others.
     */
    public static List<String> getJudgeRequire(){
        List<String> fieldList = Lists.newArrayListWithExpectedSize(16);
        fieldList.add("name");
        fieldList.add("createorg");
        fieldList.add("number");
        fieldList.add("recrutyp");
        fieldList.add("ctrlstrategy");
        return fieldList;
    }

    /**
     * Creates a warning shown in backCard style on the given field. Its delete rule is bound to
     * that same field.
     */
    public static FieldTip createFieldTip(String tips, String fieldKey){
        FieldTip fieldTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, fieldKey, tips);
        fieldTip.setDeleteRule(createDeleteRule(fieldKey));
        return fieldTip;
    }

    /**
     * The varargs keys become the rule's field list, and the action name isChange is passed to the
     * platform unchanged.
     */
    public static DeleteRule createDeleteRule(String... fieldKey) {
        DeleteRule deleteRule = new DeleteRule();
        deleteRule.setAction("isChange");
        deleteRule.setFields(Arrays.asList(fieldKey));
        return deleteRule;
    }

    /**
     * Maps each requested field to the display name, in the current locale, of the entity property
     * with that name. Fields that are not properties of the entity's type get no entry. A field
     * listed twice just writes the same key again.
     */
    public static Map<String, String> getFieldNameMappingLocalValue(DynamicObject dataEntity, List<String> fields){
        Map<String, String> mapping = Maps.newHashMapWithExpectedSize(fields.size());
        DataEntityPropertyCollection collection = dataEntity.getDynamicObjectType().getProperties();
        for (IDataEntityProperty iDataEntityProperty : collection) {
            String name = iDataEntityProperty.getName();
            for (String field : fields) {
                if (name.equals(field)) {
                    LocaleString localeString = iDataEntityProperty.getDisplayName();
                    String localeValue = localeString.getLocaleValue();
                    mapping.put(field, localeValue);
                }
            }
        }
        return mapping;
    }

    /**
     * Adds one clickable label per map entry to the container, using the entry key as control id
     * and the value as caption. It then stores all keys as one comma-terminated string in the page
     * cache. For example, keys a and b are stored as "a,b,", which deletePageCache later splits
     * back into a and b. A second call replaces the cached key list, so labels from the first call
     * are no longer recorded there.
     */
    public void savePageCache(IPageCache pageCache, Map<String, String> map, Container container){
        List<Map<String, Object>> items = Lists.newArrayListWithExpectedSize(16);
        StringBuilder cacheLabelKey = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            cacheLabelKey.append(key).append(',');
            String value = entry.getValue();
            LabelAp labelAp = dynamicBuildLabel(key, value);
            Map<String, Object> control = labelAp.createControl();
            items.add(control);
        }
        container.addControls(items);
        pageCache.put("TSRBD_OFFER_CACHE_CHOICE_FIELD_KEY", cacheLabelKey.toString());
    }

    /**
     * Asks the client to run insertText with the given text on the control richtexteditorap.
     */
    public void dynamicInsertText(IFormView view, String text){
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        proxy.invokeControlMethod("richtexteditorap", "insertText", new Object[]{text});
    }

    /**
     * Id and key are both set to the field key, which lets deletePageCache remove the label by
     * that key. The label is placed under commonfield, clickable, in 14-point text coloured
     * #0E5FD8 with a 10px right margin.
     */
    private LabelAp dynamicBuildLabel(String key, String value){
        LabelAp labelAp = new LabelAp();
        labelAp.setId(key);
        labelAp.setKey(key);
        labelAp.setName(new LocaleString(value));
        labelAp.setParentId("commonfield");
        labelAp.setClickable(true);
        labelAp.setFontSize(14);
        labelAp.setForeColor("#0E5FD8");
        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("10px");
        style.setMargin(margin);
        labelAp.setStyle(style);
        return labelAp;
    }

    /**
     * Removes every control whose key savePageCache recorded, then drops the cache entry.
     * String.split discards the trailing empty piece left by the final comma, so no empty key
     * reaches deleteControls. When nothing is cached, only the removal of the entry runs.
     */
    public void deletePageCache(Container container, IPageCache pageCache){
        String cacheKey = pageCache.get("TSRBD_OFFER_CACHE_CHOICE_FIELD_KEY");
        if (HRStringUtils.isNotEmpty(cacheKey)){
            String[] split = cacheKey.split(",");
            for (String str : split){
                container.deleteControls(new String[]{str});
            }
        }
        pageCache.remove("TSRBD_OFFER_CACHE_CHOICE_FIELD_KEY");
    }

    /**
     * Handles a country F7 selection. An empty selection clears the administrative division.
     * Otherwise an existing division is kept only if its country's id equals the primary key of
     * the first selected row, and a missing division leaves the model untouched.
     */
    public void countrySelect(AfterF7SelectEvent event, IDataModel model){
        ListSelectedRowCollection collection = event.getListSelectedRowCollection();
        if (collection.isEmpty()){
            model.setValue("admindivision", null);
        }else {
            DynamicObject dataEntity = model.getDataEntity();
            DynamicObject adminDivision = dataEntity.getDynamicObject("admindivision");
            if(null == adminDivision){
                return;
            }
            Object primaryKeyValue = collection.get(0).getPrimaryKeyValue();
            boolean judgeAdminBelongCountry = OFFER_TEMPLATE_HELPER.judgeAdminBelongCountry(primaryKeyValue, adminDivision);
            if (!judgeAdminBelongCountry){
                model.setValue("admindivision", null);
            }
        }
    }

    /**
     * Fills the country from the chosen administrative division, but only while country is still
     * empty, so a country already set is not overwritten. When the division is also empty, the
     * Optional yields null and country is set to null again.
     */
    public void adminDivisionSelect(IDataModel model){
        DynamicObject dataEntity = model.getDataEntity();
        DynamicObject country = dataEntity.getDynamicObject("country");
        if (null == country){
            DynamicObject adminDivision = dataEntity.getDynamicObject("admindivision");
            DynamicObject newCountry = Optional.ofNullable(adminDivision)
                    .map(dy -> OFFER_TEMPLATE_HELPER.getCountryByAdminDivision(adminDivision))
                    .orElse(null);
            model.setValue("country", newCountry);
        }
    }

    /**
     * Sets each given field to null in the order passed; with no keys nothing happens.
     */
    public void batchSetElementNull(IDataModel model, String... fieldKeys){
        for(String fieldKey : fieldKeys){
            model.setValue(fieldKey,null);
        }
    }

}
