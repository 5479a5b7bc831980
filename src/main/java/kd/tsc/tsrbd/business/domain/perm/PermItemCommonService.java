/*
 * Checks operation permissions for permission items registered per page in PermItemOpRegister, and
 * hides or locks the parts of the page the user may not use. On load, loadDataHandleViewPerm
 * checks each permission id once and may switch the page to view status. It stores the results as
 * JSON in the page cache under "perm_checked_map". afterBindDataHandleViewPerm must run later on
 * the same view: it reads that cache, hides controls and entry children, trims the assessment
 * combo, and then deletes the cache. The checkPermItemOp overloads check one operation on demand
 * and show an error notification when it is denied. Entity and pk for every check come from
 * searching the view and its ancestors for an entity listed in the item.
 */
package kd.tsc.tsrbd.business.domain.perm;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.base.BaseView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.constants.perm.PermItemOpRegister;
import kd.tsc.tsrbd.common.entity.perm.OpPermItemEntity;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 权限项逻辑处理
 *
 */
public class PermItemCommonService {

    private static final Log logger = LogFactory.getLog(PermItemCommonService.class);

    /**
     * Created eagerly; besides the logger the class holds no fields, so one instance serves all
     * callers.
     */
    private static PermItemCommonService permItemCommonService = new PermItemCommonService();

    public static PermItemCommonService getInstance() {
        return permItemCommonService;
    }

    /**
     * 校验指定权限id，操作权限
     */
    public boolean checkPermItemOp(String key, String opKey, IFormView formView) {

        // Starts as granted: any path where the target entity or permission cannot be resolved
        // lets the operation through.
        boolean hasOpPerm = true;
        OpPermItemEntity opPermItemEntity = getOpPermItem(key, formView);
        IFormView parentView = formView.getParentView();
        // Without a parent view the method returns true before any check, even when a registered
        // item matches the key.
        if (parentView == null) {
            return hasOpPerm;
        }

        // 父页面为BaseView时，再取其父页面，即业务页面
        if (parentView instanceof BaseView) {
            parentView = parentView.getParentView();
        }

        // The message is filled with the parent page caption first and the operation name second.
        String tip = ResManager.loadKDString("无“%s”的“%s”权限，请联系管理员。", "PermItemCommonService_1", "tsc-tsrbd-business",
                new Object[0]);
        String entityId = null;
        Object pkId = null;
        String permission = null;
        String opName = null;
        // Registered item: entity and pk come from the view chain. The name is read from the
        // perm_permitem record and falls back to the operation's name in the current view's entity
        // metadata.
        if (opPermItemEntity != null) {
            Tuple<String, Object> tuple = getPermItemEntityId(opPermItemEntity, formView);
            if (tuple == null) {
                return hasOpPerm;
            }
            entityId = tuple.item1;
            pkId = tuple.item2;
            permission = opPermItemEntity.getPermissionId();
            opName = getPermName(permission);
            if (StringUtils.isEmpty(opName)) {
                Map<String, Object> opInfo = EntityMetadataCache.getDataEntityOperate(getEntityId(formView).item1, opKey);
                opName = LocaleString.fromMap((Map) opInfo.get("name")).getLocaleValue();
            }
        } else {
            // Unregistered key: the current view's entity is used with the permission configured
            // on opKey. If that operation has no metadata, permission stays null and the check
            // below is skipped.
            Tuple<String, Object> tuple = getEntityId(formView);
            entityId = tuple.item1;
            pkId = tuple.item2;
            Map<String, Object> opInfo = EntityMetadataCache.getDataEntityOperate(entityId, opKey);
            if (opInfo != null && !opInfo.isEmpty()) {
                permission = (String) opInfo.get("permission");
                opName = LocaleString.fromMap((Map) opInfo.get("name")).getLocaleValue();
            }
        }

        if (HRStringUtils.isNotEmpty(entityId) && HRStringUtils.isNotEmpty(permission)) {
            hasOpPerm = PermissionHelper.hasOpPerm(entityId, permission, pkId);
            if (!hasOpPerm) {
                // Locale.ROOT keeps the formatting independent of the server locale.
                formView.showErrorNotification(String.format(Locale.ROOT, tip, parentView.getFormShowParameter().getCaption(), opName));
            }
        }
        return hasOpPerm;
    }

    /**
     * 校验指定权限项，操作权限
     *
     * @param opPermItemEntity 操作权限项
     * @param name             权限项名称
     */
    public boolean checkPermItemOp(OpPermItemEntity opPermItemEntity, LocaleString name, IFormView formView) {

        boolean hasOpPerm = true;
        // A null item or an entity that cannot be resolved counts as granted; the denial message
        // uses the caller's name rather than a looked-up one.
        if (opPermItemEntity != null) {
            Tuple<String, Object> tuple = getPermItemEntityId(opPermItemEntity, formView);
            if (tuple == null) {
                return hasOpPerm;
            }
            hasOpPerm = PermissionHelper.hasOpPerm(tuple.item1, opPermItemEntity.getPermissionId(), tuple.item2);
            if (!hasOpPerm) {
                String tip = ResManager.loadKDString("您暂无%s权限", "PermItemCommonService_0", "tsc-tsrbd-business",
                        new Object[0]);
                formView.showErrorNotification(String.format(Locale.ROOT, tip, name.getLocaleValue()));
            }
        }
        return hasOpPerm;
    }

    /**
     * 页面数据加载时，加载权限项数据，同时处理权限项，进行界面操作按钮显隐处理
     */
    public void loadDataHandleViewPerm(IFormView formView) {
        Set<OpPermItemEntity> opPermItemEntities = getPermItemOpList(formView);
        // With nothing registered, no cache is written, so the later bind step does nothing.
        if (opPermItemEntities == null || opPermItemEntities.isEmpty()) {
            return;
        }
        Set<String> hideKey = new HashSet<>(opPermItemEntities.size());
        Map<String, Boolean> checkedPermMap = new HashMap<>(opPermItemEntities.size());
        for (OpPermItemEntity opPermItemEntity : opPermItemEntities) {
            // Results are keyed by permission id, so items sharing one id are checked once.
            // Example: items A and B both with id P cause one hasOpPerm call, and B reuses A's
            // answer.
            Boolean hasPerm = checkedPermMap.get(opPermItemEntity.getPermissionId());
            if (hasPerm == null) {
                Tuple<String, Object> tuple = getPermItemEntityId(opPermItemEntity, formView);
                if (tuple == null) {
                    // An item whose entity cannot be resolved is recorded as granted, so it is
                    // never hidden.
                    checkedPermMap.put(opPermItemEntity.getPermissionId(), true);
                    continue;
                }
                hasPerm = PermissionHelper.hasOpPerm(tuple.item1, opPermItemEntity.getPermissionId(), tuple.item2);
                checkedPermMap.put(opPermItemEntity.getPermissionId(), hasPerm);
            }
            if (!hasPerm) {
                hideKey.add(opPermItemEntity.getKey());
            }
        }

        // 所有权限项均无权限时，页面设为查看状态
        if (hideKey.size() == opPermItemEntities.size()) {
            formView.getFormShowParameter().setStatus(OperationStatus.VIEW);
            formView.getFormShowParameter().setCustomParam("perm_check_custom_param", OperationStatus.VIEW.getValue());
        } else {
            // 标识未设置界面状态
            formView.getFormShowParameter().setCustomParam("perm_check_custom_param", -1);
        }
        // Stored as a JSON string because the page cache holds strings. Every registered item's
        // permission id is written here, either with its result or with true.
        formView.getPageCache().put("perm_checked_map", JSON.toJSONString(checkedPermMap));
    }

    /**
     * 页面绑定数据后，根据加载时缓存的权限结果隐藏无权限的控件
     */
    public void afterBindDataHandleViewPerm(IFormView formView) {

        // An absent cache means the load step found no items or has not run on this view.
        String permCheckedStr = formView.getPageCache().get("perm_checked_map");
        if (HRStringUtils.isEmpty(permCheckedStr)) {
            return;
        }
        // Parsed as a raw Map; JSON booleans come back as Boolean values.
        Map<String, Boolean> checkedPermMap = JSON.parseObject(permCheckedStr, Map.class);
        Set<OpPermItemEntity> opPermItemEntities = getPermItemOpList(formView);
        if (opPermItemEntities != null && !opPermItemEntities.isEmpty()) {
            Set<String> hideKey = new HashSet<>(opPermItemEntities.size());
            for (OpPermItemEntity opPermItemEntity : opPermItemEntities) {
                // The lookup expects every item registered now to have been recorded during load.
                Boolean hasPerm = checkedPermMap.get(opPermItemEntity.getPermissionId());
                if (!hasPerm) {
                    // Items with a parent key sit inside an entry or list and are hidden per row
                    // or by style. Top-level items are hidden together with one setVisible call.
                    if (HRStringUtils.isNotEmpty(opPermItemEntity.getParentKey())) {
                        hideEntryEntityControl(opPermItemEntity, formView);
                    } else {
                        hideKey.add(opPermItemEntity.getKey());
                    }
                }
            }

            if (hideKey.size() > 0) {
                formView.setVisible(Boolean.FALSE, hideKey.toArray(new String[hideKey.size()]));
            }
        }

        // Only the assessment page trims its combo options by permission.
        if ("tssrm_assessment".equals(formView.getEntityId())) {
            handleComboEdit(formView, checkedPermMap);
        }

        // The cache is one-shot: a later bind without a fresh load leaves the controls as they
        // are.
        formView.getPageCache().remove("perm_checked_map");
    }

    /**
     * Keeps only combo options whose value equals a permitted property-change item's key. Results
     * come from the cached map, and missing ids are checked and added to this local copy. Items
     * whose entity cannot be resolved are skipped, so their option is dropped. If nothing remains,
     * combofield is hidden in every row of its card entry; otherwise the option list is replaced.
     */
    private void handleComboEdit(IFormView formView, Map<String, Boolean> checkedPermMap) {
        Set<OpPermItemEntity> opPermItemEntities = PermItemCommonService.getInstance().getPermItemPropChangeOpList(formView);
        if (opPermItemEntities == null || opPermItemEntities.isEmpty()) {
            return;
        }
        List<ComboItem> comboItems = Lists.newArrayList();
        ComboEdit comboEdit = formView.getControl("combofield");
        ComboProp comboProp = (ComboProp)comboEdit.getProperty();
        List<ValueMapItem> valueMapItems = comboProp.getComboItems();

        for (OpPermItemEntity opPermItemEntity : opPermItemEntities) {
            Boolean hasOpPerm = checkedPermMap.get(opPermItemEntity.getPermissionId());
            if (hasOpPerm == null) {
                Tuple<String, Object> tuple = getPermItemEntityId(opPermItemEntity, formView);
                if (tuple == null) {
                    continue;
                }
                hasOpPerm = PermissionHelper.hasOpPerm(tuple.item1, opPermItemEntity.getPermissionId(), tuple.item2);
                checkedPermMap.put(opPermItemEntity.getPermissionId(), hasOpPerm);
            }

            if (hasOpPerm) {
                for (ValueMapItem valueMapItem : valueMapItems) {
                    // The first option whose value matches the item key is taken; options are
                    // added in item iteration order.
                    if (valueMapItem.getValue().equals(opPermItemEntity.getKey())) {
                        comboItems.add(new ComboItem(valueMapItem.getName(), valueMapItem.getValue()));
                        break;
                    }
                }
            }
        }

        if (comboItems.isEmpty()) {
            CardEntry cardEntry = formView.getControl(comboEdit.getEntryControlKey());
            if (cardEntry != null) {
                DynamicObject[] dynamicObjects = cardEntry.getEntryData().getDataEntitys();
                if (dynamicObjects.length > 0) {
                    for (int len = 0; len < dynamicObjects.length; len++) {
                        cardEntry.setChildVisible(false, len, new String[]{"combofield"});
                    }
                }
            }
        } else {
            comboEdit.setComboItems(comboItems);
        }
    }

    /***
     *  生成隐藏指定控件的自定义样式（Base64编码）
      */
    private String getCustomeStyle(final String key) {
        // Builds a style entry hiding the element with the given id, then Base64-encodes it for
        // the "cstyles" metadata. Example: key "btn" yields the rule $ [id='btn']{ display:none;
        // }.
        final String customerStyle = String.format(Locale.ROOT,
                "{\"type\":0,\"content\":\"$ [id='%s']{\\n\\t display:none;\\n}\"}", key);
        return new String(Base64.getEncoder().encode(customerStyle.getBytes()));
    }

    private void hideEntryEntityControl(OpPermItemEntity opPermItemEntity, IFormView formView) {
        // List views apply the style to the parent control's metadata. Forms instead hide the
        // child in each row currently loaded in the card entry.
        if (formView instanceof IListView) {
            final String customerStyle = getCustomeStyle(opPermItemEntity.getKey());
            formView.updateControlMetadata(opPermItemEntity.getParentKey(),
                    ImmutableMap.of("cstyles", customerStyle));
        } else {
            CardEntry cardEntry = formView.getControl(opPermItemEntity.getParentKey());
            if (cardEntry != null) {
                DynamicObject[] dynamicObjects = cardEntry.getEntryData().getDataEntitys();
                for (int index = 0; index < dynamicObjects.length; index++) {
                    cardEntry.setChildVisible(false, index, new String[]{opPermItemEntity.getKey()});
                }
            }

        }
    }

    /**
     * 获取权限项信息
     */
    public OpPermItemEntity getOpPermItem(String key, IFormView formView) {
        // Returns the first registered item whose key equals key, or null if there is none.
        OpPermItemEntity selectedOpPermItemEntity = null;
        Set<OpPermItemEntity> opPermItemEntities = getPermItemOpList(formView);
        if (opPermItemEntities == null || opPermItemEntities.isEmpty()) {
            return selectedOpPermItemEntity;
        }

        for (OpPermItemEntity opPermItemEntity : opPermItemEntities) {
            if (HRStringUtils.equals(opPermItemEntity.getKey(), key)) {
                selectedOpPermItemEntity = opPermItemEntity;
                break;
            }
        }
        return selectedOpPermItemEntity;
    }

    public Set<OpPermItemEntity> getPermItemOpList(IFormView formView) {
        String key = getRegisterKey(formView);
        Set<OpPermItemEntity> opPermItemEntities = PermItemOpRegister.getPermItemOp(key);
        // Never returns null: a missing registration becomes a new empty set.
        return opPermItemEntities == null ? new HashSet<>(0) : opPermItemEntities;
    }

    public Set<OpPermItemEntity> getPermItemPropChangeOpList(IFormView formView) {
        String key = getRegisterKey(formView);
        Set<OpPermItemEntity> opPermItemEntities = PermItemOpRegister.getPermItemPropChangeOpList(key);
        return opPermItemEntities == null ? new HashSet<>(0) : opPermItemEntities;
    }

    public Set<String> getPermItemOpToolBarSet(IFormView formView) {
        String key = getRegisterKey(formView);
        Set<String> opToolBarSet = PermItemOpRegister.getPermItemOpToolBar(key);
        return opToolBarSet == null ? new HashSet<>(0) : opToolBarSet;
    }

    /**
     * Checks the current view, then climbs parents. After five failed levels fv is the fifth
     * ancestor, which is checked once more, so at most six views are examined. A null parent makes
     * getEntityId throw; that is caught, logged, and returns null, as does a final mismatch.
     * Callers treat null as granted.
     */
    public Tuple<String, Object> getPermItemEntityId(OpPermItemEntity opPermItemEntity, IFormView formView) {
        try {
            Set<String> permEntityId = opPermItemEntity.getPermEntityId();
            IFormView fv = formView;
            for (int level = 0; level < 5; level++) {
                Tuple<String, Object> tuple = getEntityId(fv);
                if (permEntityId.contains(tuple.item1)) {
                    break;
                }
                fv = fv.getParentView();
            }
            Tuple<String, Object> tuple = getEntityId(fv);
            if (!permEntityId.contains(tuple.item1)) {
                return null;
            }
            return tuple;
        } catch (Exception ex) {
            logger.error("getPermItemEntityId:get perm entityid error:{0}", ex);
            return null;
        }
    }

    private Tuple<String, Object> getEntityId(IFormView formView) {
        Object pkId = null;
        String entityId;
        // Lists carry no single record, so pk stays null and the check is entity-level.
        if (formView instanceof IListView) {
            entityId = ((IListView) formView).getBillFormId();
        } else {
            entityId = formView.getEntityId();
            pkId = getMainFormPkId(formView);
        }
        return new Tuple(entityId, pkId);
    }

    /**
     * 获取表单页面主实体的pkId
     */
    private Object getMainFormPkId(IFormView formView) {
        Object pkId = null;
        try {
            // A pk is taken only from bill pages whose data is loaded; otherwise it stays null.
            if (formView.getFormShowParameter() instanceof BillShowParameter && formView.getModel().isDataLoaded()) {
                pkId = formView.getModel().getDataEntity().getPkValue();
            }
        } catch (Exception ex) {
            logger.error("getMainFormPkId:get perm getMainFormPkId error:{0}", ex);
        }
        return pkId;
    }

    /**
     * 获取权限注册key
     */
    private String getRegisterKey(IFormView formView) {
        String key;
        // The "_list" suffix keeps list and form registrations of the same bill apart. Example:
        // bill "x" shown as a list looks up "x_list".
        if (formView instanceof IListView) {
            key = ((IListView) formView).getBillFormId();
            key = key + "_list";
        } else {
            key = formView.getEntityId();
        }
        return key;
    }

    private String getPermName(String fPermId) {
        // Loads the perm_permitem record by id; an empty name sends checkPermItemOp to its
        // metadata fallback.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("perm_permitem");
        DynamicObject perm = hrBaseServiceHelper.loadSingle(fPermId);
        return ObjectUtils.isEmpty(perm) ? "" : perm.getString("name");
    }
}
