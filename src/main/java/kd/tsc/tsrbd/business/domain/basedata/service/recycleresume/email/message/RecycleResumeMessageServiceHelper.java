/*
 * Notifies a user through the platform message center that mailboxes used to collect résumés have
 * failed. sendMailLoginErrorMessage posts an in-app message carrying a count supplied by the
 * caller and a list link, while sendMailLoginErrorEmail emails an HTML report to the user's own
 * address. getMailContent assembles that report from the MailErrorMessageHtmlTag pieces in HEADER,
 * BODY, TABLE, END order, with one row per record from EmailInfoServiceHelper.getErrorMailInfo, so
 * its count comes from those records rather than from a caller.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.message;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.lang.Lang;
import kd.bos.message.api.MessageChannels;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.EmailInfoServiceHelper;

//简历收取消息服务
public class RecycleResumeMessageServiceHelper {
    /**
     * The count argument is only substituted into the text; it is not compared with the stored
     * error records.
     */
    public static void sendMailLoginErrorMessage(Long userId, int errorCunt){
        MessageInfo message = new MessageInfo();
        message.setType("message");
        message.setTitle(ResManager.loadKDString("收取简历邮箱异常提醒","RecycleResumeMessageServiceHelper_0","tsc-tsrbd-business"));
        List<Long> userIds = Lists.newArrayListWithExpectedSize(16);
        userIds.add(userId);
        message.setUserIds(userIds);
        HashMap<String,Object> parms = Maps.newHashMapWithExpectedSize(16);
        // The email channel key maps to an empty recipient list here, whereas the email method
        // below maps it to the user's address.
        parms.put(MessageChannels.EMAIL.getNumber(), Collections.EMPTY_LIST);
        message.setParams(parms);
        message.setSenderName(ResManager.loadKDString("人才供应云","RecycleResumeMessageServiceHelper_1","tsc-tsrbd-business"));
        // The sender is whichever user is current in the calling context, not the recipient.
        message.setSenderId(UserServiceHelper.getCurrentUserId());
        message.setTag(ResManager.loadKDString("邮箱账号异常","RecycleResumeMessageServiceHelper_2","tsc-tsrbd-business"));
        // The localized text carries one %s that receives the count, so a count of 3 makes the
        // message begin with 3.
        message.setContent(String.format(Locale.ROOT,ResManager.loadKDString("%s个收取简历的邮箱异常，招聘网站的候选人简历无法自动进入系统，请尽快去处理！","RecycleResumeMessageServiceHelper_3","tsc-tsrbd-business"),errorCunt));
        // Opens form tsrbd_cfgerrormail in list mode under the current domain context URL; the
        // email report builds its own link with a different query shape.
        String contentUrl = UrlService.getDomainContextUrl() + "/?formId=tsrbd_cfgerrormail&type=list&list_formId=bos_list";
        message.setContentUrl(contentUrl);
        MessageCenterServiceHelper.sendMessage(message);
    }

    /**
     * Returns without sending when no user info is found or the map is empty.
     */
    public static void sendMailLoginErrorEmail(Long userId){
        Map<String, Object> userInfoMap = UserServiceHelper.getUserInfoByID(userId);
        if (userInfoMap == null || userInfoMap.isEmpty()){
            return;
        }
        // The cast assumes the stored email value is a String or null.
        String mailAddress = (String)userInfoMap.get("email");
        MessageInfo message = new MessageInfo();
        message.setNotifyType(MessageChannels.EMAIL.getNumber());
        HashMap<String,Object> parms = Maps.newHashMapWithExpectedSize(16);
        parms.put(MessageChannels.EMAIL.getNumber(), Collections.singletonList(mailAddress));
        message.setParams(parms);
        // The title is stored only under the zh_CN language key.
        message.setMessageTitle(LocaleString.fromMap(ImmutableMap.of(Lang.zh_CN.toString(),ResManager.loadKDString("【示例平台】收取简历邮箱异常提醒","RecycleResumeMessageServiceHelper_4","tsc-tsrbd-business"))));
        message.setMessageContent(new LocaleString(getMailContent(userId)));
        MessageCenterServiceHelper.sendMessage(message);
    }

    /**
     * With no error records, BODY shows a count of 0 and no rows are added, but the frame and the
     * action button are still produced.
     */
    private static String getMailContent(Long userId){
        StringBuilder htmlSB = new StringBuilder();
        DynamicObject[] errorMailInfos = EmailInfoServiceHelper.getErrorMailInfo(userId);
        htmlSB.append(MailErrorMessageHtmlTag.getHtml(MailErrorMessageHtmlTag.HEADER));
        htmlSB.append(MailErrorMessageHtmlTag.getHtml(MailErrorMessageHtmlTag.BODY,errorMailInfos.length));
        for (DynamicObject errorMailInfo : errorMailInfos) {
            // Every row shows the same fixed reason text, whatever the record holds; only
            // emailaddr varies from row to row.
            htmlSB.append(MailErrorMessageHtmlTag.getHtml(MailErrorMessageHtmlTag.TABLE, errorMailInfo.getString("emailaddr"), ResManager.loadKDString("邮箱账号或密码错误","RecycleResumeMessageServiceHelper_5","tsc-tsrbd-business")));
        }
        // This link opens bos_list with billFormId and isIgnoreLicense parameters, unlike the link
        // in the in-app message.
        String contentUrl = UrlService.getDomainContextUrl() + "/?formId=bos_list&type=list&billFormId=tsrbd_cfgerrormail&isIgnoreLicense=true";
        // The formatter is local to the call, so no formatter state is shared between threads; the
        // date is written as year-month-day digits in the JVM default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        htmlSB.append(MailErrorMessageHtmlTag.getHtml(MailErrorMessageHtmlTag.END, contentUrl,format.format(new Date())));
        return htmlSB.toString();
    }
}
