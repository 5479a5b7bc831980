/*
 * Turns offer data and templates with {field} placeholders into display text, and switches
 * placeholders between field keys and field names. getTemplateFields splits a template into a flat
 * list of text pieces with the braces dropped, so field names are told apart from literal text
 * only by lookup. getOfferTemplateMap turns entry values into display strings, which
 * getTemplateContent can take as its param map and place, wrapped in span tags, where known fields
 * appear. The key-to-name pool comes from FieldPoolHelper.getFieldKeyMappingName and is filled
 * again on each call. Other methods load offer field and field pool records by number or group.
 */
package kd.tsc.tsrbd.business.domain.offer.service.helper;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.enums.PostAssignModeEnum;

public class OfferFieldsHelper {

    private static Log logger = LogFactory.getLog(OfferFieldsHelper.class);

    private static final String LEFT_SPAN = "<span>";
    private static final String RIGHT_SPAN = "</span>";
    /**
     * These braces mark placeholders, both when templates are split and when addCharForValue
     * rebuilds "{x}".
     */
    private static final char CHAR_LEFT_BRACKETS = '{';
    private static final char CHAR_RIGHT_BRACKETS = '}';

    /**
     * A token is wrapped as <span>{token}</span> when it equals one of param's values, not its
     * keys; otherwise it is appended bare. For example, "Dear {Name}," with a value "Name" gives
     * "Dear <span>{Name}</span>,".
     */
    public static String getTemplatePreviewContent(String template, Map<String, String> param) {
        List<String> paramList = getTemplateFields(template);
        StringBuilder buffer = new StringBuilder();
        Collection<String> values = param.values();
        for (String field : paramList) {
            if(values.contains(field)){
                buffer.append(LEFT_SPAN).append(CHAR_LEFT_BRACKETS).append(field).append(CHAR_RIGHT_BRACKETS).append(RIGHT_SPAN);
            } else {
                buffer.append(field);
            }
        }
        return buffer.toString();
    }

    /**
     * 函数描述：将分录中各字段的值转换为模板显示用的文本
     *
     * @param offerEntry
     * @return java.util.Map<java.lang.String,java.lang.String>
     */
    public static Map<String, String> getOfferTemplateMap(List<DynamicObject> offerEntry) {
        // Keys are property names shared across all entries. The put branches let a later entry
        // overwrite an earlier one, while the putIfAbsent branches (locale text and numbers) keep
        // the first value.
        Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(16);

        for (DynamicObject dy : offerEntry) {
            DataEntityPropertyCollection properties = dy.getDynamicObjectType().getProperties();
            for (IDataEntityProperty property : properties) {
                String name = property.getName();
                Object prop = dy.get(name);
                // Null values are skipped, so such a property gets no key at all.
                if (Objects.isNull(prop)) {
                    continue;
                }
                if(property instanceof ComboProp) {
                    List<ValueMapItem> comboItems = ((ComboProp) property).getComboItems();
                    if(Objects.isNull(comboItems)){
                        continue;
                    }
                    for (ValueMapItem comboItem : comboItems) {
                        // The stored combo value is compared as a string to each item's value;
                        // with no match, no entry is written.
                        if(HRStringUtils.equals(prop.toString(), comboItem.getValue())){
                            String value = comboItem.getName().getLocaleValue();
                            resultMap.put(name, value);
                            break;
                        }
                    }
                } else if (property instanceof MulQueryProp) {
                    MulBasedataDynamicObjectCollection mulBaseData = (MulBasedataDynamicObjectCollection) dy.get(name);
                    // Each selected record's fbasedataid.name is joined with ", "; an empty
                    // collection maps to "".
                    String mulBaseNames = mulBaseData.stream().map(dynamicObject -> dynamicObject.getString("fbasedataid.name"))
                            .collect(Collectors.joining(", "));
                    resultMap.put(name, mulBaseNames);
                } else if (prop instanceof OrmLocaleValue) {
                    OrmLocaleValue localeValue = (OrmLocaleValue) prop;
                    String value = localeValue.getLocaleValue();
                    resultMap.putIfAbsent(name, value);
                } else if (prop instanceof Number) {
                    Number num = (Number) prop;
                    NumberFormat numFormat = NumberFormat.getNumberInstance();
                    // The number format uses the default locale and allows any number of fraction
                    // digits, so 1234.5 becomes "1,234.5" under a locale that groups with commas.
                    numFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
                    resultMap.putIfAbsent(name, numFormat.format(num));
                } else if (prop instanceof DynamicObject) {
                    DynamicObject temDy = (DynamicObject) prop;
                    String fields = HRDynamicObjectUtils.getQueryFields(temDy);
                    // Wrapping the field list in commas matches only a whole "name" field:
                    // "id,name" becomes ",id,name," and matches, while ",fullname," does not;
                    // without a name field, no entry is written.
                    fields = "," + fields + ",";
                    if(fields.contains(",name,")){
                        resultMap.put(name, temDy.getString("name"));
                    }

                } else if (prop instanceof Date) {
                    Date temDate = (Date) prop;
                    // lastreplytime is formatted with the tso_offerletter settings, other dates on
                    // bill entities with their own entity's settings, and all remaining dates as
                    // yyyy-MM-dd.
                    if("lastreplytime".equals(name)){
                        resultMap.put(name, HRInteDateTimeUtil.formatDate("tso_offerletter", name, temDate));
                    } else if (dy.getDataEntityType() instanceof BillEntityType) {
                        resultMap.put(name, HRInteDateTimeUtil.formatDate(dy.getDataEntityType().getName(), name, temDate));
                    } else {
                        resultMap.put(name, HRDateTimeUtils.format(temDate, "yyyy-MM-dd"));
                    }
                } else {
                    resultMap.put(name, prop.toString());
                }
            }
        }
        return resultMap;
    }

    /**
     * Tokens that have no non-empty name in the pool are kept as literal text. A known field with
     * a non-empty param value is replaced by <span>value</span>, and a known field with an empty
     * or missing value is dropped.
     */
    public static String getTemplateContent(String template, Map<String, String> param) {
        List<String> paramList = getTemplateFields(template);
        Map<String, String> poolMap = Maps.newHashMapWithExpectedSize(16);
        FieldPoolHelper.getFieldKeyMappingName(poolMap, "0");
        StringBuilder buffer = new StringBuilder();
        for(String tmpField : paramList){
            String defaultValue = poolMap.getOrDefault(tmpField, null);
            if(HRStringUtils.isEmpty(defaultValue)){
                buffer.append(tmpField);
            } else {
                if("peposition".equals(tmpField)){
                    // "peposition" is looked up under the field that PostAssignModeEnum picks from
                    // the postassignmode value.
                    tmpField = PostAssignModeEnum.getPostFieldForId(param.get("postassignmode"));
                }
                String bizValue = param.get(tmpField);
                if(HRStringUtils.isNotEmpty(bizValue)){
                    buffer.append(addSpanForValue(bizValue));
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Like getTemplateContent, except that a known field whose key is absent from param is kept as
     * "{field}" when isShowEmptyFields is true. A present key with an empty value is still
     * dropped. isShowEmptyFields is unboxed only in that case, so a null there throws.
     */
    public static String getTemplateContent(String template, Map<String, String> param, Boolean isShowEmptyFields) {
        List<String> paramList = getTemplateFields(template);
        Map<String, String> poolMap = Maps.newHashMapWithExpectedSize(16);
        FieldPoolHelper.getFieldKeyMappingName(poolMap, "0");
        StringBuilder buffer = new StringBuilder();
        for(String tmpField : paramList){
            String defaultValue = poolMap.getOrDefault(tmpField, null);
            if(HRStringUtils.isEmpty(defaultValue)){
                buffer.append(tmpField);
            } else {
                if("peposition".equals(tmpField)){
                    tmpField = PostAssignModeEnum.getPostFieldForId(param.get("postassignmode"));
                }
                String bizValue = param.get(tmpField);
                if(HRStringUtils.isNotEmpty(bizValue)){
                    buffer.append(addSpanForValue(bizValue));
                } else {
                    if(isShowEmptyFields && !param.containsKey(tmpField)){
                        buffer.append(addCharForValue(tmpField));
                    }
                }
            }
        }
        return buffer.toString();
    }

    public static DynamicObject[] getFieldPoolByMsgFieldNumber(List<String> numbers) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_offerfield");
        // Each loaded offer field must reference a fieldpool, because its number is read without a
        // null check.
        DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(new QFilter[]{getNumberFilter(numbers)});
        List<String> poolNumbers = Arrays.stream(dys).map(dy -> dy.getDynamicObject("fieldpool").getString("number"))
                .collect(Collectors.toList());

        return getFieldPoolByNumberList(poolNumbers);
    }

    public static DynamicObject[] getFieldPoolByNumberList(List<String> numbers) {
        HRBaseServiceHelper poolHelper = new HRBaseServiceHelper("tsrbd_fieldpool");
        return poolHelper.loadDynamicObjectArray(new QFilter[]{getNumberFilter(numbers)});
    }

    /**
     * Both mapping sets "0" and "1" go into one map, where a key in the second set overwrites the
     * same key from the first. Each "{name}" is replaced by "{key}".
     */
    public static String zhSwitchEn(String content) {
        Map<String, String> poolMap = Maps.newHashMapWithExpectedSize(16);
        FieldPoolHelper.getFieldKeyMappingName(poolMap, "0");
        FieldPoolHelper.getFieldKeyMappingName(poolMap, "1");

        for (Map.Entry<String, String> entry : poolMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            content = content.replace(addCharForValue(value), addCharForValue(key));
        }
        return content;
    }

    /**
     * Same replacement as the overload above, but with a map the caller provides, so no pool is
     * loaded.
     */
    public static String zhSwitchEn(Map<String, String> poolMap, String content) {
        for (Map.Entry<String, String> entry : poolMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            content = content.replace(addCharForValue(value), addCharForValue(key));
        }
        return content;
    }

    public static String enSwitchZh(String content) {
        // The reverse-ordered TreeMap visits keys in descending order, for example "b" before "a".
        // The replacements therefore run in a fixed order, unlike the HashMap iteration in
        // zhSwitchEn.
        Map<String, String> poolMap = new TreeMap<>(Comparator.reverseOrder());
        FieldPoolHelper.getFieldKeyMappingName(poolMap, "0");

        for (Map.Entry<String, String> entry : poolMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            content = content.replace(addCharForValue(key), addCharForValue(value));
        }
        return content;
    }

    private static QFilter getNumberFilter(List<String> numbers){
        return new QFilter("number", QCP.in, numbers);
    }

    public static List<String> getTemplateFields(String template) {
        // Splits on '{' and then each piece on '}', so "Hi {name}!" gives ["Hi ", "name", "!"]. A
        // leading or trailing brace yields an empty string piece.
        Iterable<String> split = Splitter.on(CHAR_LEFT_BRACKETS).split(template);
        List<String> paramList = Lists.newArrayListWithExpectedSize(16);
        for(String str: split){
            Iterable<String> split1 = Splitter.on(CHAR_RIGHT_BRACKETS).split(str);
            for (String field : split1) {
                paramList.add(field);
            }
        }
        return paramList;
    }

    private static String addCharForValue(String bizValue){
        return CHAR_LEFT_BRACKETS+bizValue+CHAR_RIGHT_BRACKETS;
    }

    private static String addSpanForValue(String bizValue){
        return LEFT_SPAN+bizValue+RIGHT_SPAN;
    }

    public static DynamicObject[] getFieldpoolsByGroup(Long groupId){
        HRBaseServiceHelper msgFieldHelper=new HRBaseServiceHelper("tsrbd_offerfield");
        // Only the number and enable fields of offer fields in the given group are queried.
        return msgFieldHelper.query("number,enable",new QFilter("group","=",groupId).toArray());
    }

}
