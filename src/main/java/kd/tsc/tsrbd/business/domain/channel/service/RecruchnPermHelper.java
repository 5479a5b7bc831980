/*
 * Checks the current user's function permissions on the recruitment channel entities and builds
 * the localized "no permission" tips. One shared instance is reached through getInstance. Each
 * entity-specific verify method passes its entity number and the request's current org to
 * verifyHasPerm. verifyHasPerm turns an operation code ("view" or "edit") into a permission item
 * through PERM_MAP and asks the platform permission service. Each tip method pairs an entity name
 * with an action name and passes them to getVerifyTip's format string.
 */
package kd.tsc.tsrbd.business.domain.channel.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 招聘渠道下的实体权限
 */
public class RecruchnPermHelper {

  /**
   * Holder idiom: the instance is created when this nested class is first loaded, which happens on
   * the first getInstance call, and class initialization runs that creation only once.
   */
  private static class RecruchnPermHelperHolder {
    private static final RecruchnPermHelper ADVERT_PERM_HELPER = new RecruchnPermHelper();
  }

  public static RecruchnPermHelper getInstance() {
    return RecruchnPermHelperHolder.ADVERT_PERM_HELPER;
  }

  /**
   * Only the static block below writes to this map, and it puts exactly two entries in it.
   */
  private static final Map<String, String> PERM_MAP = new HashMap<>(16);
  /**
   * 渠道查询
   */
  public static final String QUERY_PERM = "47150e89000000ac";
  /**
   * 渠道修改
   */
  public static final String MODIFY_PERM = "4715a0df000000ac";
  static {
    // view 查看 edit 编辑
    PERM_MAP.put("view", QUERY_PERM);
    PERM_MAP.put("edit", MODIFY_PERM);
  }

  private RecruchnPermHelper() {
  }

  public boolean verifyHasPerm(String entityId, String operateCode, long useOrgId) {
    // An operation code other than "view" or "edit", including null, finds no entry here, and the
    // method then grants it without asking the permission service.
    String permCode = PERM_MAP.get(operateCode);
    if (HRStringUtils.isEmpty(permCode)) {
      return true;
    }
    String appId = AppMetadataCache.getAppInfo("tsrbd").getId();
    int perm = PermissionServiceHelper.checkPermission(TSCRequestContext.getUserId(),
        useOrgId, appId, entityId, permCode);
    // Only a result of 1 counts as granted; every other value returns false.
    return perm == 1;
  }

  public boolean verifyChannelContactPerm(String operateCode) {
    return verifyHasPerm("tsrbd_channelcontact", operateCode, TSCRequestContext.getOrgId());
  }

  public boolean verifyChannelAccountPerm(String operateCode) {
    return verifyHasPerm("tsrbd_channelaccount", operateCode, TSCRequestContext.getOrgId());
  }

  public boolean verifyChannelContractPerm(String operateCode) {
    return verifyHasPerm("tsrbd_channelcontract", operateCode, TSCRequestContext.getOrgId());
  }

  public boolean verifyChannelPerm(String operateCode) {
    return verifyHasPerm("tsrbd_recruchnlnm", operateCode, TSCRequestContext.getOrgId());
  }

  /**
   * Both arguments are inserted in order into the localized template, so entity "渠道账号" and action
   * "查看" give 无“渠道账号”的“查看”权限，请联系管理员。
   */
  public String getVerifyTip(String entityName, String permName) {
    return String.format(
        ResManager.loadKDString("无“%s”的“%s”权限，请联系管理员。", "RecruchnPermHelper_6", "tsc-tsrbd-business", new Object[0]),
        entityName, permName);
  }

  public String getRecruitChnEditTip() {
    return getVerifyTip(
      ResManager.loadKDString("招聘渠道", "RecruchnPermHelper_0", "tsc-tsrbd-business", new Object[0]),
      ResManager.loadKDString("编辑", "RecruchnPermHelper_4", "tsc-tsrbd-business", new Object[0])
    );
  }

  public String getChannelAccountViewTip() {
    return getVerifyTip(
        ResManager.loadKDString("渠道账号", "RecruchnPermHelper_1", "tsc-tsrbd-business", new Object[0]),
        ResManager.loadKDString("查看", "RecruchnPermHelper_5", "tsc-tsrbd-business", new Object[0])
    );
  }

  public String getChannelAccountEditTip() {
    return getVerifyTip(
        ResManager.loadKDString("渠道账号", "RecruchnPermHelper_1", "tsc-tsrbd-business", new Object[0]),
        ResManager.loadKDString("修改", "RecruchnPermHelper_4", "tsc-tsrbd-business", new Object[0])
    );
  }

  public String getChannelContractViewTip() {
    return getVerifyTip(
        ResManager.loadKDString("渠道合同", "RecruchnPermHelper_3", "tsc-tsrbd-business", new Object[0]),
        ResManager.loadKDString("查看", "RecruchnPermHelper_5", "tsc-tsrbd-business", new Object[0])
    );
  }

  public String getChannelContractEditTip() {
    return getVerifyTip(
        ResManager.loadKDString("渠道合同", "RecruchnPermHelper_3", "tsc-tsrbd-business", new Object[0]),
        ResManager.loadKDString("修改", "RecruchnPermHelper_4", "tsc-tsrbd-business", new Object[0])
    );
  }

  public String getChannelContactViewTip() {
    return getVerifyTip(
        ResManager.loadKDString("渠道联系人", "RecruchnPermHelper_2", "tsc-tsrbd-business", new Object[0]),
        ResManager.loadKDString("查看", "RecruchnPermHelper_5", "tsc-tsrbd-business", new Object[0])
    );
  }


  public String getChannelContactEditTip() {
    return getVerifyTip(
        ResManager.loadKDString("渠道联系人", "RecruchnPermHelper_2", "tsc-tsrbd-business", new Object[0]),
        ResManager.loadKDString("修改", "RecruchnPermHelper_4", "tsc-tsrbd-business", new Object[0])
    );
  }

}
