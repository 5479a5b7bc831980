/*
 * Persists the results of resume-recovery runs and reports how many resumes were recovered per
 * mailbox and channel. saveTask writes task rows to tsrbd_recycletask and then record rows to
 * tsrbd_recyclerecord. The records point back to their task through taskinfoid.
 * getMailRecycleCount reads the successful records, optionally keeping only those whose task was
 * created on or after a date, and limits non-superusers to mailboxes they have permission for. It
 * then counts the records per mailbox and channel name and returns the counts sorted by mailbox
 * id, then by source.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.MailInfoService;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.MailRecycleCount;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.RecycleResumeRecord;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.RecycleTaskInfo;

/**
 * 回收简历落表
 */
public class RecycleTaskServiceHelper {

    private static final Log logger = LogFactory.getLog(RecycleTaskServiceHelper.class);

    /**
     * 保存任务信息与简历回收记录
     * @param taskInfoList 任务信息（可能为空）
     * @param recordList 简历回收记录（可能为空）
     */
    public static void saveTask(List<RecycleTaskInfo> taskInfoList,List<RecycleResumeRecord> recordList){

        // Only sizes are computed here, so a null list logs as 0 instead of failing. Each save
        // method below checks for null again.
        logger.info("taskInfoList size is {}",taskInfoList == null ? 0 : taskInfoList.size());

        logger.info("recordList size is {}",recordList == null ? 0 : recordList.size());

        logger.info("recordList is {}",recordList);

        // Tasks are saved before records because each record's taskinfoid holds the id that
        // saveRecycleTaskInfo stores as the task row id.
        saveRecycleTaskInfo(taskInfoList);

        saveRecycleResumeRecord(recordList);
    }

    /**
     * 存简历找回任务明细，taskStatus 1 --  成功  0 -- 失败
     * @param taskInfoList
     */
    public static void saveRecycleTaskInfo(List<RecycleTaskInfo> taskInfoList){

        // Returns on a null or empty list before any service helper is created, so nothing is
        // written.
        if(taskInfoList == null || taskInfoList.size() == 0){

            return;
        }

        List<DynamicObject> taskInfoDynList = Lists.newArrayListWithExpectedSize(taskInfoList.size());

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_recycletask");

        taskInfoList.forEach(taskInfo -> {
            DynamicObject taskInfoDyn = serviceHelper.generateEmptyDynamicObject();

            // The row id is the caller's task id rather than a generated one. Record rows and
            // getRecycleTaskIds depend on this same id.
            taskInfoDyn.set("id",taskInfo.getTaskId());

            taskInfoDyn.set("startdate",taskInfo.getStartDate());

            taskInfoDyn.set("enddate",taskInfo.getEndDate());

            taskInfoDyn.set("sumcunt",taskInfo.getSumCunt());

            taskInfoDyn.set("successcunt",taskInfo.getSuccessCunt());

            taskInfoDyn.set("faildcunt",taskInfo.getFaildCunt());

            taskInfoDyn.set("mailinfo",taskInfo.getMainInfoId());

            taskInfoDyn.set("taskstatus",taskInfo.getTaskStatus());

            // The save time is stamped here, not taken from the task. getRecycleTaskIds filters
            // tasks by this createtime.
            taskInfoDyn.set("createtime",new Date());

            taskInfoDynList.add(taskInfoDyn);

        });

        // All tasks are written in one batch save.
        serviceHelper.save(taskInfoDynList.toArray(new DynamicObject[0]));

    }

    /**
     * 存简历找回记录明细
     * @param recordList
     */
    public static void saveRecycleResumeRecord(List<RecycleResumeRecord> recordList){

        if(recordList == null || recordList.size() == 0){

            return;
        }

        List<DynamicObject> recordDynList = Lists.newArrayListWithExpectedSize(recordList.size());

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_recyclerecord");

        recordList.forEach(record -> {

            // Only a status exactly equal to "-1" is dropped. Every other value is stored as
            // given.
            String recycleStatus = record.getRecycleStatus();

            logger.info("record status is {}",recycleStatus);

            logger.info("record tittle is {}",record.getTitle());
            // 保存 1 已找回 0 找回失败  false 简历已存在
            // -1 表示简历列表没有值，不做保存
            if(! HRStringUtils.equals("-1",recycleStatus)){

                DynamicObject recordDyn = serviceHelper.generateEmptyDynamicObject();

                recordDyn.set("taskinfoid",record.getTaskInfoId());

                recordDyn.set("uid",record.getUid());

                recordDyn.set("url",record.getUrl());

                recordDyn.set("title",record.getTitle());

                recordDyn.set("recyclestatus",recycleStatus);

                recordDyn.set("mailinfo",record.getMailInfo());

                recordDyn.set("channel",record.getChannelId());

                // 这里保存简历管理函ID值
                recordDyn.set("rsmid",record.getRsmId());

                recordDynList.add(recordDyn);

            }

        });

        // If every record had status "-1", the list stays empty and an empty array is passed to
        // save.
        serviceHelper.save(recordDynList.toArray(new DynamicObject[0]));
    }

    /**
     * Returns id, uid and recyclestatus of every record for one mailbox, whatever its status.
     */
    public static DynamicObject[] getRecordByMailInfo(Long mailInfoId){

        QFilter mailInfoFilter = new QFilter("mailinfo","=",mailInfoId);

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_recyclerecord");

        return serviceHelper.queryOriginalArray("id, uid, recyclestatus",new QFilter[]{mailInfoFilter});
    }

    /**
     * 通过邮箱列表获取邮箱找回简历数
     * @param rsmIdList
     * @return
     */
    public List<MailRecycleCount> getMailRecycleCount(List<Long> rsmIdList,LocalDate startDate) {

        // Builds one filter, queries the matching records, counts them under the key
        // "mailId-channelName", and then turns each key back into a MailRecycleCount.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_recyclerecord");

        // 只统计 "找回成功"的数据
        QFilter statusFilter = new QFilter("recyclestatus","=", "1");

        if (startDate != null) {
            // This keeps only records whose task was created on or after startDate. Without a
            // startDate, records from all tasks are counted.
            List<Long> recycleTaskIds = getRecycleTaskIds(startDate);
            statusFilter.and(new QFilter("taskinfoid","in",recycleTaskIds));
        }
        logger.info("RecycleTaskServiceHelper.getMailRecycleCount.startDate:{}", startDate);
        logger.info("RecycleTaskServiceHelper.getMailRecycleCount.statusFilter:{}", statusFilter);

        long currUserId = RequestContext.get().getCurrUserId();

        // Superusers see every mailbox. Everyone else is further limited to the mailbox ids that
        // MailInfoService returns for the current user.
        boolean superUser = PermissionServiceHelper.isSuperUser(currUserId);

        if (!superUser) {
            // 只过滤出有权限的邮箱
            List<Long> hasPermMailIds = MailInfoService.getInstance().getHasPermMailIds(currUserId);
            QFilter mailFilter = new QFilter("mailinfo","in", hasPermMailIds);
            statusFilter.and(mailFilter);
        }
        // The query's ordering by mailbox and channel does not fix the output order, because the
        // result list is sorted again at the end.
        DynamicObject[] dys = serviceHelper.query("mailinfo,channel",
                new QFilter[]{statusFilter},
                "mailinfo.id,channel");

        // 结果存在这里，key（邮箱id-渠道名称），value（简历数）
        Map<String, Integer> resumeCountMap = Maps.newHashMapWithExpectedSize(dys.length);

        //记录下邮箱信息，用于做结果返回
        Map<Long, DynamicObject> mailInfoMap = Maps.newHashMapWithExpectedSize(dys.length);

        Map<Long, String> channelNameMap = getChannelNameMap();

        // Each row adds one to its key's count. For example, three rows for mailbox 7, two on
        // channel A and one on channel B, give "7-A"=2 and "7-B"=1.
        for (DynamicObject dyn : dys) {
            long mailInfoId = dyn.getLong("mailinfo.id");

            Long channel = HistoryEntityUtils.getDynamicObjectFieldId(dyn, "channel");
            // A channel that is not among the enabled names gives null here. The key then ends in
            // the text "null", which becomes the source.
            String channelName = channelNameMap.get(channel);

            // Only the latest mailbox object per id is kept. It supplies the address and status
            // for every channel count of that mailbox.
            mailInfoMap.put(mailInfoId,dyn.getDynamicObject("mailinfo"));//组装下邮箱信息

            String key = mailInfoId + "-"+channelName;

            Integer count = resumeCountMap.get(key);

            if (count == null) {
                count = 0;
            }

            count += 1;

            resumeCountMap.put(key,count);
        }

        List<MailRecycleCount> mailRecycleCounts = Lists.newArrayListWithExpectedSize(
                resumeCountMap.size());

        for (Map.Entry<String, Integer> entry : resumeCountMap.entrySet()) {
            String key = entry.getKey();
            // The split limit of 2 cuts only at the first hyphen. A channel name that contains
            // hyphens therefore stays whole, and the text before the hyphen is the mailbox id.
            String[] split = key.split("-", 2);

            Long mailId = Long.parseLong(split[0]);
            String channelName = split[1];

            DynamicObject mailInfo = mailInfoMap.get(mailId);
            if(mailInfo == null){
                continue;
            }
            Integer count = entry.getValue();

            MailRecycleCount mailRecycleCount = new MailRecycleCount();
            mailRecycleCount.setMailId(mailId);
            mailRecycleCount.setResumeCount(count);
            mailRecycleCount.setMailAddress(mailInfo.getString("emailaddr"));
            mailRecycleCount.setMailStatus(mailInfo.getString("mailstatus"));
            mailRecycleCount.setSource(channelName);

            mailRecycleCounts.add(mailRecycleCount);
        }
        // 先按照来源排序，再按照邮箱id排序
        mailRecycleCounts.sort(Comparator.comparing(MailRecycleCount::getSource));
        // List.sort is stable, so sorting by id after sorting by source orders by id and then by
        // source. For example, (2,B),(1,C),(1,A) becomes (1,A),(2,B),(1,C) and then
        // (1,A),(1,C),(2,B).
        mailRecycleCounts.sort(Comparator.comparing(MailRecycleCount::getMailId));
        return mailRecycleCounts;
    }

    /**
     * Returns the ids of tasks whose createtime is on or after startDate. If none match, the list
     * is empty.
     */
    public static List<Long> getRecycleTaskIds(LocalDate startDate){
        // 用于查询的过滤条件
        QFilter qFilter = new QFilter("createtime", ">=", startDate);

        DynamicObjectCollection recycleTask = QueryServiceHelper.query(
                "tsrbd_recycletask",
                "id",
                new QFilter[]{ qFilter });

        List<Long> recycleTaskIds = new ArrayList<>(16);
        // A null query result also produces an empty list rather than null.
        if (recycleTask != null) {
            for (DynamicObject dynObj : recycleTask) {
                recycleTaskIds.add(dynObj.getLong("id"));
            }
        }
        return recycleTaskIds;
    }

    /**
     * Maps each enabled channel-name row's id to its name. getMailRecycleCount uses it to label
     * counts by source.
     */
    private Map<Long, String> getChannelNameMap() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_recruchnlnm");
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("enable","=","1")});
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getString("name")));
    }

}
