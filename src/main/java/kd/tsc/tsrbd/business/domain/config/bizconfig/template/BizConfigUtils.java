/*
 * Moves business configuration values between a form view, their JSON form and the
 * tsrbd_businessconfigdata table, where each form's record is found by a number equal to its form
 * id. getObjectNode turns visible field values into JSON and save stores it, while getFormData
 * turns stored JSON back into typed values that bindData writes into the view. cacheForms records
 * which form backs each container and item in the page cache, and the single-argument getShowMap
 * reads that back. Saving removes the form's cache entry so BizConfigCache.loadParametersFromCache
 * reloads it.
 */
package kd.tsc.tsrbd.business.domain.config.bizconfig.template;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.coderule.util.CodeRuleInfoUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.enums.ShowForm;
import kd.tsc.tsrbd.common.enums.ShowList;

public class BizConfigUtils {

    private static final Log logger = LogFactory.getLog(BizConfigUtils.class);
    /**
     * Maximum length in characters of the serialized JSON accepted by save(IFormView).
     */
    private static final int FIELD_DATA_LENGTH = 5000;
    private static final String FIELD_NUMBER = "number";
    private static final String FIELD_DATA = "data";
    private static final String FIELD_NAME = "formId";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final HRBaseServiceHelper dataHelper = new HRBaseServiceHelper("tsrbd_businessconfigdata");
    /**
     * Used only to remove cache entries after a save; it is built with the no-argument
     * constructor.
     */
    private final BizConfigCache bizConfigCache = new BizConfigCache();

    public static final String BIZ_CONFIG_FORM_ID = "tsrbd_businessconfig";
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String PAGE_CACHE_TRUE = "1";
    /**
     * Page-cache values for a field's visibility flag; only "0" hides a field from JSON export and
     * from the required check, so a missing flag counts as visible.
     */
    public static final String PAGE_CACHE_FALSE = "0";
    public static final String SHOW_LIST = "showList";
    public static final String SHOW_FORM = "showForm";

    /**
     * 缓存配置中显示的表单信息
     *
     * @param view 单据界面
     */
    public static void cacheForms(IFormView view)  {
        // Both maps are stored as JSON strings; the single-argument getShowMap depends on this
        // having run first on the same view.
        try {
            view.getPageCache().put(SHOW_LIST,
                MAPPER.writeValueAsString(getShowMap(ShowList.class, view)));
            view.getPageCache().put(SHOW_FORM,
                    MAPPER.writeValueAsString(getShowMap(ShowForm.class, view)));
        } catch (JsonProcessingException ex) {
            logger.error("cacheForms error", ex);
            // A serialization failure is rethrown unchecked, so the caller sees it instead of
            // finding no page-cache entry later.
            throw new IllegalStateException(ex);
        }
    }

    public static Map<String, String> getShowMap(IFormView view) {
        // List entries are loaded first, so on a duplicate key the entry from SHOW_FORM wins.
        Map<String, String> map = getShowMap(SHOW_LIST, view);
        map.putAll(getShowMap(SHOW_FORM, view));
        return map;
    }

    /**
     * Expects an enum type with a formId field; a missing or inaccessible field is logged and
     * rethrown as IllegalStateException.
     */
    public static <T> Map<String, String> getShowMap(Class<T> type, IFormView view) {
        try {
            Map<String, String> map = Maps.newHashMapWithExpectedSize(type.getEnumConstants().length);
            Field field = type.getDeclaredField(FIELD_NAME);
            for (T cons : type.getEnumConstants()) {
                // Example: a constant FOO whose formId is x maps foo to x, and if the view has a
                // container keyed foo, each child item key also maps to x.
                String containerKey = ((Enum) cons).name().toLowerCase();
                String formId = (String) field.get(cons);
                map.put(containerKey, formId);
                // Controls absent from the view are skipped; a control that is present is cast to
                // Container, so it must be one.
                Optional.ofNullable(view.getControl(containerKey)).map(con -> ((Container) con).getItems())
                        .ifPresent(items -> items.forEach(item -> {
                            map.put(item.getKey(), formId);
                        }));
            }
            return map;
        } catch (NoSuchFieldException | IllegalAccessException ex) {
            logger.error("getShowMap error", ex);
            throw new IllegalStateException(ex);
        }
    }

    public static Map<String, String> getShowMap(String key, IFormView view) {
        try {
            // Parse failures are logged and answered with an empty map, so a caller sees no
            // mapping instead of an error.
            return MAPPER.readValue(view.getPageCache().get(key),
                    new TypeReference<Map<String, String>>() {
                    });
        } catch (JsonProcessingException e) {
            logger.error("getShowMap(String, IFormView) error", e);
            return new HashMap<>();
        }
    }

    public static String getMustInputEmptyFields(IFormView view) {
        Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType(view.getFormShowParameter().getFormId()).getAllFields();
        DynamicObject dataEntity = view.getModel().getDataEntity();
        Set<String> mustInputFields = getViewMustInputFields(view);
        // A property is listed only when its visibility flag is not "0", it is required under
        // getViewMustInputFields, and it is empty in the data entity; for two such fields A and B
        // the result is "A、B", and an empty string means nothing is missing.
        return fields.values().stream().filter(prop -> !PAGE_CACHE_FALSE.equals(view.getPageCache().get(getVisibleKey(prop.getName()))) &&
                        mustInputFields.contains(prop.getName()) &&
                        prop.isEmpty(dataEntity))
                .map(data -> data.getDisplayName().getLocaleValue())
                .collect(Collectors.joining("、"));
    }

    /**
     * Page-cache key holding a field's visibility flag, e.g. name becomes name.visible.
     */
    public static String getVisibleKey(String key) {
        return key + ".visible";
    }

    /**
     * Reports only the static must-input flag, ignoring any must-input condition that
     * getViewMustInputFields evaluates; other property kinds are never required.
     */
    public static boolean isMustInput(IDataEntityProperty property) {
        if (property instanceof FieldProp) {
            return ((FieldProp) property).isMustInput();
        } else if (property instanceof BasedataProp) {
            return ((BasedataProp) property).isMustInput();
        } else if (property instanceof MulBasedataProp) {
            return ((MulBasedataProp) property).isMustInput();
        }
        return false;
    }

    public static Set<String> getViewMustInputFields(IFormView formView) {
        Set<String> mustInputFields = new HashSet<>();
        DynamicObject dynamicObjectPage = formView.getModel().getDataEntity();
        DataEntityPropertyCollection properties = dynamicObjectPage.getDataEntityType().getProperties();
        for (IDataEntityProperty property : properties) {
            boolean isMustInput = false;
            String mustInputCondition = null;
            if (property instanceof FieldProp) {
                FieldProp fieldProp = (FieldProp) property;
                isMustInput = fieldProp.isMustInput();
                mustInputCondition = fieldProp.getMustInputCondition();
            } else if (property instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp) property;
                isMustInput = basedataProp.isMustInput();
                mustInputCondition = basedataProp.getMustInputCondition();
            } else if (property instanceof MulBasedataProp) {
                MulBasedataProp mulBasedataProp = (MulBasedataProp) property;
                isMustInput = mulBasedataProp.isMustInput();
                mustInputCondition = mulBasedataProp.getMustInputCondition();
            } else if (property instanceof EntryProp) {
                EntryProp entryProp = (EntryProp) property;
                // Entry properties carry no condition here, so only their entry-level must-input
                // flag decides.
                isMustInput = entryProp.isEntryMustInput();
            }
            // A non-empty condition can only clear the flag: it is checked against the current
            // page data through the code-rule enable-condition matcher, and a field without the
            // static flag is never required.
            if (isMustInput && HRStringUtils.isNotEmpty(mustInputCondition)) {
                CodeRuleInfo codeRuleInfo = new CodeRuleInfo();
                codeRuleInfo.setEnableCondition(mustInputCondition);
                isMustInput = CodeRuleInfoUtil.isMatchConditions(codeRuleInfo, dynamicObjectPage);
            }
            if (isMustInput) {
                mustInputFields.add(property.getName());
            }
        }
        return mustInputFields;
    }

    /**
     * 将单据视图中可见字段的值转换为JSON节点
     *
     * @param view 单据视图
     * @return 字段值JSON节点
     */
    public static ObjectNode getObjectNode(IFormView view) {
        Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType(view.getFormShowParameter().getFormId()).getAllFields();
        DynamicObject dataEntity = view.getModel().getDataEntity();
        ObjectNode node = new ObjectNode(JsonNodeFactory.instance);
        // A fresh formatter per call keeps this static method free of shared SimpleDateFormat
        // state, which is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        for (Map.Entry<String, IDataEntityProperty> entry : fields.entrySet()) {
            String key = entry.getKey();
            // Fields hidden through the page cache are left out of the JSON entirely, so they are
            // missing from the stored data and getFormData skips them on load.
            if (PAGE_CACHE_FALSE.equals(view.getPageCache().get(getVisibleKey(key)))) {
                continue;
            }
            IDataEntityProperty property = entry.getValue();
            Object val = property.getValue(dataEntity);
            // A null value matches no branch and writes no key, so on load it is indistinguishable
            // from a field that was never saved; base data primary keys are cast to Long.
            if (val instanceof Integer) {
                // 数值型
                node.put(key, (Integer) val);
            } else if (val instanceof Long) {
                // Long型
                node.put(key, (Long) val);
            } else if (val instanceof BigDecimal) {
                // Decimal型
                node.put(key, (BigDecimal) val);
            } else if (val instanceof Date) {
                // 日期类型
                node.put(key, format.format(val));
            } else if (val instanceof DynamicObject) {
                // 基础资料（单选）
                node.put(key, (Long) (((DynamicObject) val).getPkValue()));
            } else if (val instanceof DynamicObjectCollection) {
                // 基础资料（多选）
                ArrayNode array = node.putArray(key);
                ((DynamicObjectCollection) val).forEach(dy ->
                        array.add((Long) dy.getDynamicObject("fbasedataid").getPkValue()));
            } else if (val != null) {
                // 其它类型按照文本处理
                node.put(key, String.valueOf(val));
            }
        }
        return node;
    }

    /**
     * 根据表单ID和数据库字段值加载表单中的类型数据
     *
     * @param formId 表单ID
     * @param json   数据库字段值
     * @return 转换结果Map
     */
    public static Map<String, Object> getFormData(String formId, String json) {
        // Any failure, from malformed JSON to an unknown form id or a bad date, is logged and
        // rethrown as IllegalStateException keeping the original message.
        try {
            Map<String, Object> map = new HashMap<>(1);
            ObjectMapper mapper = new ObjectMapper();
            JsonNode jsonNode = mapper.readTree(json);
            Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType(formId).getAllFields();
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
            // Iteration is driven by the form's current fields, so JSON keys no longer in the
            // metadata are dropped, and fields absent from the JSON are left out of the map rather
            // than set to null.
            for (Map.Entry<String, IDataEntityProperty> entry : fields.entrySet()) {
                JsonNode val = jsonNode.get(entry.getKey());
                if (val == null) {
                    continue;
                }
                map.put(entry.getKey(), getValue(val, format, entry));
            }
            return map;
        } catch (Exception ex) {
            logger.error("getFormData error", ex);
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    private static Object getValue(JsonNode val, SimpleDateFormat format, Map.Entry<String, IDataEntityProperty> entry)
            throws ParseException {
        // The converter is chosen by the declared property type: e.g. "12.50" becomes BigDecimal
        // 12.50 with its scale kept, and a date string must match DATE_FORMAT or parsing throws
        // ParseException.
        Class<?> type = entry.getValue().getPropertyType();
        if (type == Integer.class) {
            return val.asInt();
        } else if (type == Long.class) {
            return val.asLong();
        } else if (type == BigDecimal.class) {
            return new BigDecimal(val.asText());
        } else if (type == Date.class) {
            return format.parse(val.asText());
        } else if (entry.getValue() instanceof MulBasedataProp) {
            return mulBasedataIds(val);
        }
        return val.asText();
    }

    private static Object[] mulBasedataIds(JsonNode node) {
        // Example: [3, 7] gives {3L, 7L}; a non-array node gives an empty array rather than null.
        if (node.isArray()) {
            Object[] ids = new Object[node.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = node.get(i).asLong();
            }
            return ids;
        }
        return new Object[0];
    }


    /**
     * 清空单据视图的所有字段
     *
     * @param view 单据视图
     */
    public void clearData(IFormView view) {
        // Every field known to the form's metadata, including hidden ones, is set to null through
        // the model.
        EntityMetadataCache.getDataEntityType(view.getFormShowParameter().getFormId()).getAllFields().keySet()
                .forEach(field -> view.getModel().setValue(field, null));
    }

    /**
     * 将业务配置的数据绑定到对应的字段上
     *
     * @param view 单据视图
     */
    public void bindData(IFormView view) {
        String formId = view.getFormShowParameter().getFormId();
        // Reads the database directly rather than BizConfigCache, so the view shows the stored
        // record; with no record the view is left unchanged.
        DynamicObject bizData = queryBusinessData(formId);
        if (bizData == null) {
            return;
        }
        Map<String, Object> map = getFormData(formId, bizData.getString(FIELD_DATA));
        // Only fields present in the stored JSON are set; all others keep their current values.
        map.forEach((key, value) -> view.getModel().setValue(key, map.get(key)));
    }


    /**
     * 保存配置方案
     *
     * @param key  配置编号
     * @param json 配置方案
     */
    public void save(String key, String json) {
        // The transaction handle is closed in finally; any failure marks it for rollback and is
        // wrapped in a KDException with a generic save-failed code.
        TXHandle tx = TX.required();
        try {
            // Upsert by number: an existing record is updated, otherwise a new one is created with
            // its number set to key.
            DynamicObject data = queryBusinessData(key);
            if (data == null) {
                data = dataHelper.generateEmptyDynamicObject();
                data.set(FIELD_NUMBER, key);
            }
            data.set(FIELD_DATA, json);
            dataHelper.saveOne(data);
            // The cache entry is dropped after the row is saved so the next
            // loadParametersFromCache reads the new JSON from the database.
            bizConfigCache.remove(key);
            tx.commit();
        } catch (Exception ex) {
            tx.markRollback();
            logger.error("save error", ex);
            throw new KDException(ex, new ErrorCode("", "Save failed!"), new Object[0]);
        } finally {
            tx.close();
        }
    }

    /**
     * 将单据视图中的内容（根据注册的字段）保存到业务单据配置中
     *
     * @param view 单据视图
     * @exception KDException 如果操作中出现异常，则抛出KDException异常
     */
    public void save(IFormView view) {
        TXHandle tx = TX.required();
        try {
            String json = new ObjectMapper().writeValueAsString(getObjectNode(view));
            // Example: a 5001-character JSON string is rejected before any database access, while
            // exactly 5000 characters is accepted.
            if (json.length() > FIELD_DATA_LENGTH) {
                throw new KDException(new ErrorCode("", "Data size is over the limit"), new Object[0]);
            }
            HRBaseServiceHelper dataHelper = new HRBaseServiceHelper("tsrbd_businessconfigdata");
            DynamicObject data = queryBusinessData(view.getFormShowParameter().getFormId());
            if (data == null) {
                data = dataHelper.generateEmptyDynamicObject();
                data.set(FIELD_NUMBER, view.getFormShowParameter().getFormId());
            }
            data.set(FIELD_DATA, json);
            dataHelper.saveOne(data);
            //清除存于缓存的参数
            bizConfigCache.remove(view.getFormShowParameter().getFormId());
        } catch (KDException ex) {
            // KDExceptions, including the size-limit one, are rethrown unchanged after marking
            // rollback; anything else is logged and wrapped.
            tx.markRollback();
            throw ex;
        } catch (Exception ex) {
            tx.markRollback();
            logger.error("save error", ex);
            throw new KDException(ex, new ErrorCode("", "Save failed!"), new Object[0]);
        } finally {
            tx.close();
        }
    }

    /**
     * 查询业务单据配置里面该单据的配置数据
     *
     * @param formId 表单ID
     * @return 配置数据
     */
    public DynamicObject queryBusinessData(String formId) {
        // Selects only the data column of the record whose number equals formId; null means the
        // form has no stored configuration.
        return dataHelper.queryOne(FIELD_DATA, new QFilter(FIELD_NUMBER, "=", formId));
    }
}
