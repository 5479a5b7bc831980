/*
 * Reads, updates and checks interviewer qualification records of the tsrbd_interviewqualify
 * entity, and sends notices about them. Each method builds its own service helper for the entity,
 * so calls share no state. getQualifyErrorMap loads records through selectByIdList and decides
 * which ones may be extended. sendMessages follows each qualification record to its interviewer
 * and that interviewer's user, then hands it to sendMessage, which posts a system notice. The
 * query methods filter by person or user, by the enabled flag '1', and by an expiry time later
 * than the moment of the call.
 */
package kd.tsc.tsrbd.business.domain.interview.service;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 面试官资质表
 */
public class InterviewQualifyService {

    private static final Log logger = LogFactory.getLog(InterviewQualifyService.class);

    public static String getEntityName() {
        return "tsrbd_interviewqualify";
    }

    public static DynamicObject queryOne(Object pkId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(getEntityName());
        return serviceHelper.queryOne(pkId);
    }

    public static void updateDatas(DynamicObject[] dobjs) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(getEntityName());
        serviceHelper.updateDatas(dobjs);
    }

    public static List<DynamicObject> selectByIdList(List<Long> idList) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(getEntityName());
        // Loads the full records for every id in one call; the list is converted to the Long array
        // the helper takes.
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.loadDynamicObjectArray(idList.toArray(new Long[idList.size()]));
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Collections.emptyList();
        }

        List<DynamicObject> list = new ArrayList<>(dynamicObjects.length);
        // Collections.addAll returns true whenever the array has elements, which the check above
        // guarantees, so the filled ArrayList is returned; the empty branch above returns an
        // immutable list.
        return Collections.addAll(list, dynamicObjects) ? list : Collections.emptyList();
    }

    /**
     * 获取面试官资质延期数据非法map
     *
     * @param idList 面试官资质id集合
     * @return 非法map (key:id ; value:错误信息)
     */
    public static Map<Long, String> getQualifyErrorMap(List<Long> idList) {
        List<DynamicObject> list = InterviewQualifyService.selectByIdList(idList);
        // One timestamp is taken before the loop, so every record is judged against the same
        // moment.
        Date now = new Date();
        Map<Long, String> errorMap = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            String errMsg = null;
            DynamicObject interviewQualify = list.get(i);
            Long id = (Long) interviewQualify.getPkValue();
            Date expireTime = interviewQualify.getDate("expiretime");
            String enable = interviewQualify.getString("enable");
            // The checks run in order and only the first matching message is kept, so a disabled
            // record ('0') gets the disabled message even if it has also expired.
            if ("0".equals(enable)) {
                errMsg = ResManager.loadKDString("数据已经禁用，请先启用后再延期。", "InterviewerHelper_7", "tsc-tsrbd-business");
            } else if (expireTime.getTime() < now.getTime()) {
                errMsg = ResManager.loadKDString("数据已过期，延期失败", "InterviewerHelper_2", "tsc-tsrbd-business");
            } else if (DateUtils.addMonths(expireTime, -1).getTime() > now.getTime()) {
                errMsg = ResManager.loadKDString("请距离到期日30天内再操作", "InterviewerHelper_3", "tsc-tsrbd-business");
            }

            if (errMsg != null) {
                errorMap.put(id, errMsg);
            }
        }
        return errorMap;
    }

    public static void sendMessages(List<DynamicObject> list) {
        try {
            if (list != null) {
                for (DynamicObject dynamicObject : list) {
                    //面试官ID
                    Object interivewId = dynamicObject.getDynamicObject("interviewid").getPkValue();
                    DynamicObject interview = InterviewService.queryOne(interivewId);
                    if (interview != null) {
                        DynamicObject user = interview.getDynamicObject("user");
                        Long userId = (Long) user.getPkValue();
                        String userName = user.getString("name");
                        InterviewQualifyService.sendMessage("您的面试官资质已延期", "您的面试官资质已延期！", userId, UserServiceHelper.getCurrentUserId(), "延期通知", userName);
                    }
                }
            }
        } catch (Exception e) {
            // The loop sits inside the try, so an exception on one record is logged and the
            // records after it get no notice.
            logger.error(e);
        }
    }

    public static void sendMessage(String title, String content, Long userId, long senderId, String tag, String userName) {
        MessageInfo message = new MessageInfo();
        message.setType("notice");
        message.setNotifyType("sysnotice");
        message.setTitle(title);

        List<Long> userIds = new ArrayList<>();
        userIds.add(userId);
        message.setUserIds(userIds);

        if (senderId == 0) {
            message.setSenderId(0L);

        } else {
            message.setSenderId(senderId);
        }
        // The later setTag call replaces this value, so the message carries tag.
        message.setTag(title);
        // The content is prefixed with the recipient's name in brackets: name A and content X give
        // 【A】X.
        message.setContent("【" + userName + "】" + content);
        message.setTag(tag);

        Map<String, Object> param = Maps.newHashMapWithExpectedSize(4);
        message.setParams(param);
        MessageCenterServiceHelper.sendMessage(message);
    }

    //启用的资质
    public static DynamicObject[] getInterviewAllQualify(long personId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_interviewqualify");
        QFilter[] qFilters = new QFilter[3];
        qFilters[0] = new QFilter("personid", QCP.equals, personId);
        qFilters[1] = new QFilter("enable", QCP.equals, '1');
        return serviceHelper.loadDynamicObjectArray(qFilters);

    }

    //已启用且在有效期内的资质
    public static DynamicObject[] getInterviewActiveQualify(long personId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_interviewqualify");
        // Active means enabled and expiring strictly after the call time, so a record that expires
        // exactly now is excluded.
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {
                new QFilter("personid", QCP.equals, personId),
                new QFilter("enable", QCP.equals, '1'),
                new QFilter("expiretime", QCP.large_than, new Date())
        });
    }

    //查询资质类型
    public static String getIntvertypeName(DynamicObject dynamicObject) {
        return dynamicObject.getDynamicObject("intvertypeid").getString("name");
    }

    //已启用且在有效期内的资质
    public static DynamicObject[] getInterviewActiveQualifyByUserId(long userid) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_interviewqualify");
        // Applies the same rule as the person-based query, keyed by the user field instead.
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {
                new QFilter("user", QCP.equals, userid),
                new QFilter("enable", QCP.equals, '1'),
                new QFilter("expiretime", QCP.large_than, new Date())
        });
    }

    /**
     * 查询人面试资质
     **/
    public static DynamicObject[] getInterviewQualify(long personId, Long interviewTypeid, Long recrutypid) {

        return getInterviewQualify(personId, interviewTypeid, recrutypid, Boolean.TRUE);
    }

    /**
     * 查询人面试资质
     */
    public static DynamicObject[] getInterviewQualify(long personId, Long interviewTypeid, Long recrutypid, Boolean enable) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_interviewqualify");
        QFilter[] qFilters = new QFilter[5];
        qFilters[0] = new QFilter("personid", QCP.equals, personId);
        qFilters[1] = new QFilter("intvertypeid", QCP.equals, interviewTypeid);
        qFilters[2] = new QFilter("recrutypid", QCP.equals, recrutypid);
        qFilters[3] = new QFilter("expiretime", QCP.large_than, new Date());
        // This compares by reference with Boolean.TRUE, which autoboxed true also yields. The
        // enabled filter is added only for that value, so null or FALSE also returns disabled
        // records, still limited to unexpired ones of this person, interviewer type and recruit
        // type.
        if (Boolean.TRUE == enable) {
            qFilters[4] = new QFilter("enable", QCP.equals, '1');
        }

        return serviceHelper.loadDynamicObjectArray(qFilters);
    }

    /**
     * 查询有效面试资质
     */
    public static DynamicObject[] getInterviewQualify(long personId, String isOverTime) {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_interviewqualify");
        QFilter[] qFilters = new QFilter[3];
        qFilters[0] = new QFilter("personid", QCP.equals, personId);
        qFilters[1] = new QFilter("enable", QCP.equals, '1');
        // A null isOverTime keeps only records that expire after now. Any non-null value, whatever
        // it holds, drops the expiry filter, so expired but enabled records are returned too.
        if (isOverTime == null) {
            qFilters[2] = new QFilter("expiretime", QCP.large_than, new Date());
        }
        return serviceHelper.loadDynamicObjectArray(qFilters);
    }
}
