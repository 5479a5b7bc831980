/*
 * Supports the recruitment channel form and list with org-based permission checks, id and
 * selection filters, a data-range list column and unsaved-change detection. Change detection
 * relies on a JSON snapshot of the key fields kept in the page cache under "preinfo_data_cache".
 * checkCacheChangeName compares the model against that snapshot, showDataChangeForm turns any
 * difference into a save-or-quit confirm, and resetPreInfo writes the snapshot back into the model
 * and drops it. getCommonBaseDataFilterColumn and setFilter also work as a pair: the column yields
 * a "datarange" filter, and setFilter swaps it for a creator condition.
 */
package kd.tsc.tsrbd.business.domain.channel.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.constants.ChannelConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class RecruchnlnmService {
  private static final HRBaseServiceHelper REC_ADD_SERVICE_HELPER = new HRBaseServiceHelper("tsrbd_recruchnlnm_add");
  /**
   * Regex matching the literal text backslash-r-backslash-n inside the loaded confirm message;
   * showDataChangeForm replaces it with a real CR LF.
   */
  private static final String LINEFEED = "\\\\r\\\\n";
  private static final String LINEFEED_REPLACE = "\r\n";

  /**
   * 验证当前登录人员是否有对应实体的某操作权限
   * @param entityNum 实体编码
   * @param permissionStatus 权限点
   */
  public static boolean checkOpPermission(String entityNum, String permissionStatus) {
    Long userId = TSCRequestContext.getUserId();
    HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userId, "tsrbd", entityNum, permissionStatus);
    // Fails only when the user has neither permission for all orgs nor any single permitted org;
    // permission in any one org is enough.
    if (!hasPermOrgResult.hasAllOrgPerm() && hasPermOrgResult.getHasPermOrgs().isEmpty()) {
      // 如果“没有分配组织的全局权限”和“有权限的组织集合”都不符合，提示
      return false;
    }
    return true;
  }


  public static boolean checkOpPermission(String entityNum, String permissionStatus, Long orgId) {
    Long userId = TSCRequestContext.getUserId();
    HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userId, "tsrbd", entityNum, permissionStatus);
    // Unlike the one-argument overload, a per-org grant counts here only when orgId is among the
    // permitted orgs.
    if (hasPermOrgResult.hasAllOrgPerm()) {
      return true;
    } else if (!hasPermOrgResult.getHasPermOrgs().isEmpty() && hasPermOrgResult.getHasPermOrgs().contains(orgId)) {
      return true;
    }
    return false;
  }

  public static String getEditFailPermissionError() {
    return ResManager.loadKDString("您没有“招聘渠道”的“修改”操作的功能权限。", "RecruchnlnmList_1", "tsc-tsrbd-formplugin", new Object[0]);
  }

  public static String getAddFailPermissionError() {
    return ResManager.loadKDString("您没有“招聘渠道”的“新增”操作的功能权限。", "RecruchnlnmList_2", "tsc-tsrbd-formplugin", new Object[0]);
  }

  /**
   * id数据范围过滤
   * @param idList 招聘渠道id列表
   */
  public static QFilter getQFilterRecruchnlnm(List<Long> idList) {
    // id列表为空时按默认渠道id过滤
    if (idList == null || idList.size() == 0) {
      // Reassigning the parameter leaves the caller's list untouched; a null or empty input
      // filters to this single id.
      idList = Collections.singletonList(1160L);
    }
    return new QFilter("id", "in", idList);
  }

  /**
   * 通过缓存检测，提示是否有表单内容被修改
   * @param view 视图
   * @param parentView 父视图
   * @param cacheKey 缓存key
   * @param confirmCallBacks 确认回调
   * @return 是否处理
   */
  public static boolean showDataChangeForm(IFormView view, IFormView parentView, String cacheKey, ConfirmCallBackListener confirmCallBacks) {
    // An empty message means there is no snapshot or no key field differs from it, and then
    // nothing is shown and false is returned.
    String changeDataMessage = checkCacheChangeName(view);
    if (HRStringUtils.isNotEmpty(changeDataMessage)) {
      String changeDataMessagePrefix = RecruchnlnmService.billIsChange();
      Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
      btnNameMaps.put(MessageBoxResult.Cancel.getValue(), returnUpdate());
      btnNameMaps.put(MessageBoxResult.Yes.getValue(), directQuit());
      MessageBoxOptions options = MessageBoxOptions.OKCancel;
      String msg = RecruchnlnmService.confirmSaveChange();
      // The loaded text holds the escaped \r\n as plain characters, so it is turned into a real
      // line break before display.
      msg = msg.replaceAll(LINEFEED, LINEFEED_REPLACE);
      IFormView viewForm;
      if (parentView != null) {
        viewForm = parentView;
      } else {
        viewForm = view;
      }
      viewForm.showConfirm(msg,
          changeDataMessagePrefix + changeDataMessage, options,
          ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
      // true means a confirm is now open and its outcome arrives through confirmCallBacks.
      return true;
    }
    return false;
  }

  /**
   * 补充校验单据内容变动字段名称
   * @param view 视图
   * @return 返回字符串
   */
  public static String checkCacheChangeName(IFormView view) {
    StringBuilder changeDataMessage = new StringBuilder();
    String cachePreInfoStr = view.getPageCache().get("preinfo_data_cache");
    if (HRStringUtils.isEmpty(cachePreInfoStr)) {
      return changeDataMessage.toString();
    }
    JSONObject preInfoJson = JSON.parseObject(cachePreInfoStr);
    if (preInfoJson.size() == 0) {
      return changeDataMessage.toString();
    }

    // Each current value is first normalized to the form the snapshot holds: a Date becomes
    // formatted text and a referenced object becomes its id. For a multilingual value, the
    // snapshot's "GLang" entry is used instead. Both sides are then compared as strings, with a
    // null current value read as "". For example, snapshot "A" against model "B" reports the
    // field. A field absent from the snapshot is never reported.
    for (String keyField : ChannelConstants.KEY_RECRUCHNM_FIELDS) {
      Object value = view.getModel().getValue(keyField);
      Object filedValue = preInfoJson.get(keyField);
      if (value instanceof Date) {
        value = HRInteDateTimeUtil.formatDate("tsirm_empcv", "createtime", (Date)value);
      } else if (value instanceof DynamicObject) {
        value = ((DynamicObject) value).get("id");
      }
      if (value instanceof OrmLocaleValue) { // 多语言字段
        filedValue = preInfoJson.getJSONObject(keyField).getString("GLang");
      }
      if (filedValue != null && !filedValue.toString().equals(value == null ? "" : value.toString())) {
        // A comma goes before every name except the first, so two changed fields give
        // "Name1,Name2".
        if (!"".equals(changeDataMessage.toString())) {
          changeDataMessage.append(',');
        }
        changeDataMessage.append(view.getModel().getDataEntityType().findProperty(keyField).getDisplayName());
      }
    }
    return changeDataMessage.toString();
  }

  /**
   * 重置页面缓存中的原始数据和更新页面表单数据
   * @param view 视图
   */
  public static void resetPreInfo(IFormView view) {
    IPageCache pageCache = view.getPageCache();
    String cachePreInfoStr = pageCache.get("preinfo_data_cache");
    if (HRStringUtils.isNotEmpty(cachePreInfoStr)) {
      JSONObject preInfoJson = JSON.parseObject(cachePreInfoStr);
      IDataModel model = view.getModel();
      // The restore is bracketed by beginInit and endInit. Fields are written in
      // KEY_RECRUCHNM_FIELDS order, and each control is refreshed right after its value is set.
      model.beginInit();
      for (String field : ChannelConstants.KEY_RECRUCHNM_FIELDS) {
        Object ov = preInfoJson.get(field);
        // An empty string in the snapshot is written as null, so the field is cleared rather than
        // set to "".
        if ("".equals(ov)) {
          model.setValue(field, null);
        } else {
          model.setValue(field, ov);
        }
        view.updateView(field);
      }
      model.endInit();
      // Once the snapshot is removed, checkCacheChangeName returns "" until a new snapshot is
      // cached.
      pageCache.remove("preinfo_data_cache");
    }
  }

  public static String billIsChange() {
    return ResManager.loadKDString("单据头变动字段：", "tsrbd_bussiness_30", "tsrbd_recruchnlnm", new Object[0]);
  }

  public static String returnUpdate() {
    return ResManager.loadKDString("返回编辑", "tsrbd_bussiness_31", "tsrbd_recruchnlnm", new Object[0]);
  }

  public static String directQuit() {
    return ResManager.loadKDString("直接退出", "tsrbd_bussiness_32", "tsrbd_recruchnlnm", new Object[0]);
  }

  public static String confirmSaveChange() {
    return ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\\r\\n若不保存，将丢失这些更改。", "tsrbd_bussiness_33", "tsrbd_recruchnlnm", new Object[0]);
  }

  /**
   * 招聘渠道内容，有效的自动匹配广告渠道
   */
  public static QFilter getAdvertSelectQFilter() {
    // The result is (advertisement "D" and enabled and acquisition method not among the three
    // listed ids) or id equal to INTRECO_CHANNEL_ID. Because of the OR, that channel matches even
    // when it fails the other conditions.
    QFilter idFilter = new QFilter("id", "=", ChannelConstants.INTRECO_CHANNEL_ID);
    QFilter enableFilter = new QFilter("enable", "=", "1");
    QFilter typeFilter = new QFilter("advertisement", "=", "D");
    QFilter channelType = new QFilter("resacqmthd.id", "not in", Lists.newArrayList(1050L, 1060L, 1080L));
    QFilter andFilter = typeFilter.and(enableFilter).and(channelType);
    return andFilter.or(idFilter);
  }

  /**
   * 已启用且资源获取方式id为1050的招聘渠道
   */
  public static QFilter getTsirmAdvertSelectQFilter() {
    QFilter enableFilter = new QFilter("enable", "=", "1");
    QFilter channelType = new QFilter("resacqmthd.id", "=", 1050L);
    return enableFilter.and(channelType);
  }

  public static DynamicObject[] getTsirmAdvertChannel() {
    return REC_ADD_SERVICE_HELPER.query(new QFilter[] {getTsirmAdvertSelectQFilter()});
  }


  /**
   * 根据id 获取招聘渠道的信息
   */
  public static DynamicObject getChannelById(Long pkId) {
    return REC_ADD_SERVICE_HELPER.queryOne(pkId);
  }

  public static CommonBaseDataFilterColumn getCommonBaseDataFilterColumn() {
    CommonBaseDataFilterColumn dataRangeColumn = new CommonBaseDataFilterColumn();
    dataRangeColumn
      .setCaption(new LocaleString(ResManager.loadKDString("数据范围", "AppFileSearchList_3", "tsc-tsrbd-formplugin", new Object[0])));
    dataRangeColumn.setFieldName("datarange");
    dataRangeColumn.setEntityField(false);
    // The column is not an entity field; the "datarange" filter it produces is rewritten by
    // setFilter before the query runs.
    dataRangeColumn.setDefaultValue("");
    dataRangeColumn.setEntityType(EntityMetadataCache.getDataEntityType("tsrbd_recruchnlnm"));
    List<ComboItem> combos = new ArrayList<>(16);
    ComboItem item = new ComboItem();
    String val = ResManager.loadKDString("我创建的", "AppFileSearchList_2", "tsc-tsrbd-formplugin", new Object[0]);
    item.setCaption(new LocaleString(val));
    // Caption and value are the same localized text; setFilter checks only the property name, so
    // this value is never read.
    item.setValue(val);
    combos.add(item);
    dataRangeColumn.setComboItems(combos);
    dataRangeColumn.setType("enum");
    return dataRangeColumn;
  }

  /**
   * 根据不同不同情况，过滤招聘渠道查询条件
   * @param event 过滤
   */
  public static void setFilter(String parentFormId, SetFilterEvent event) {
    List<QFilter> qFilters = event.getQFilters();
    QFilter qFilterData = null;
    for (final QFilter qFilter : qFilters) {
      if (qFilter != null && "datarange".equals(qFilter.getProperty())) {
        qFilterData = qFilter;
      }
    }
    // Whatever value was chosen, the data-range filter is replaced by creator = current user,
    // which limits the list to records the user created.
    if (qFilterData != null) { // 如果是数据范围
      qFilters.remove(qFilterData);
      qFilters.add(new QFilter("creator", "=", TSCRequestContext.getUserId()));
    }

    // This exclusion applies only when the parent is the channel list or its F7 form; other parent
    // forms still see that record.
    if (parentFormId.equals("tsrbd_recruchnlnm") || parentFormId.equals("tsrbd_recruchnlnmf7ad")) {
      // 招聘渠道列表及其F7中不显示该渠道
      QFilter qFilter = new QFilter("id", "!=", 1180L);
      event.getQFilters().add(qFilter);
    }
    // 设置排序规则 系统预置 逆序 创建时间 逆序
    event.setOrderBy("issyspreset desc,createtime desc");
  }


}
