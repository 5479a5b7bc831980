/*
 * Marks share records tied to one message as sent out. It loads each tstpm_sharerecord row whose
 * msgid matches the id, sets the send status, share date and validity date, and saves them in one
 * batch. One lazily built instance holds the data helper.
 */
package kd.tsc.tsrbd.business.domain.sharerecord.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ShareRecordSendService {

    private static Log logger = LogFactory.getLog(ShareRecordSendService.class);

    /**
     * Returns the shared instance; the JVM initializes the nested holder class only on the first
     * call, so the instance is built once, lazily.
     */
    public static ShareRecordSendService getInstance() {
        return ShareRecordSendService.Instance.RECORD_INSTANCE;
    }

    private static class Instance {
        private static final ShareRecordSendService RECORD_INSTANCE = new ShareRecordSendService();
    }

    private ShareRecordSendService(){

    }

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_sharerecord");
    /**
     * 修改分享记录状态为外发
     * @param msgId 消息id
     * @param sendDate 发送时间
     * @param endDate 过期时间
     */
    public void changeSendStatus(Long msgId, Date sendDate, Date endDate) {
        // The like pattern is %<id>% and matches every msgid whose text contains the id, e.g. 42
        // gives %42%.
        String flag = "%" + msgId + "%";
        QFilter qFilter = new QFilter("msgid","like",flag);
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(qFilter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("sendstatus","1");
            dynamicObject.set("sharedate",sendDate);
            dynamicObject.set("validitydate",endDate);
        }
        logger.info("changeSendStatus.dys:{}" , dynamicObjects.length );
        serviceHelper.save(dynamicObjects);
    }
}
