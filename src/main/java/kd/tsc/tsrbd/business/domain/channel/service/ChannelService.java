/*
 * Decides which channel accounts the current user may act on, and supplies the localized messages
 * shown when an edit or a delete is refused. checkOpChannelAccount loads the accounts by id and
 * keeps only those whose creator is someone else, so the list it returns is the set to reject.
 */
package kd.tsc.tsrbd.business.domain.channel.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class ChannelService {

  private static final HRBaseServiceHelper CHANNEL_SERVICE_HELPER =
      new HRBaseServiceHelper("tsrbd_channelaccount");

  /**
   * 校验操作权限
   *
   * @param idList 渠道账号id列表
   * @return 非当前用户创建的数据id
   */
  public static List<Long> checkOpChannelAccount(List<Long> idList) {
    final QFilter[] filters = {new QFilter("id", "in", idList)};
    final DynamicObject[] result = CHANNEL_SERVICE_HELPER.loadDynamicObjectArray(filters);
    final Long userId = TSCRequestContext.getUserId();
    List<Long> failResult = Lists.newArrayListWithExpectedSize(idList.size());
    // Only loaded records are checked, so an id with no matching account never appears in the
    // result. An empty result means every account found was created by the current user.
    for (DynamicObject dynamicObject : result) {
      long creatorId = dynamicObject.getDynamicObject("creator").getLong("id");
      if (creatorId != userId) { // 仅自己创建可操作
        failResult.add(dynamicObject.getLong("id"));
      }
    }
    return failResult;
  }

  public static String getEditFailChannelPermissionError() {
    return ResManager.loadKDString("无“渠道账号”的“修改“权限，请联系管理员。", "ChannelAccountList_1",
        "tsc-tsrbd-formplugin", new Object[0]);
  }

  public static String getDeleteChannelPermissionError() {
    return ResManager.loadKDString("仅能删除自己创建的数据", "ChannelAccountList_2",
        "tsc-tsrbd-opplugin", new Object[0]);
  }
}
