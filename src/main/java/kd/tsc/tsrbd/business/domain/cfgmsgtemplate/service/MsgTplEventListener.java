/*
 * Records the outcome of message-center send callbacks for messages from configured templates. A
 * message counts as a share record when no message-track row exists for its id. On success, a
 * share record gets its send and end dates set through ShareRecordSendService, and a tracked
 * message is marked sendstatus "1". On failure, only tracked messages are updated, to sendstatus
 * "2" with a localized generic reason and the channel message id. Share records are left as they
 * were.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.IMsgEventListener;
import kd.tsc.tsrbd.business.domain.msgtrack.service.MsgTrackHelper;
import kd.tsc.tsrbd.business.domain.sharerecord.service.ShareRecordSendService;
import kd.tsc.tsrbd.common.utils.DateUtils;

public class MsgTplEventListener implements IMsgEventListener {

    private static Log logger = LogFactory.getLog(MsgTplEventListener.class);
    private static final String CHANNEL_MSG_ID = "channelMsgId";
    private static final String STATE = "state";
    private static final String ERROR_INFO = "errorinfo";
    private static final String RETRIES = "retries";

    @Override
    public void subSuccessMsgInfo(Long msgId, Map<String, Object> data) {
        logger.info("MsgTplEventListener.subSuccessMsgInfo:data[{}]", data);
        // A null track lookup is the only test that tells a share record apart from a tracked
        // message.
        Boolean isShare = MsgTrackHelper.queryMsgTrackByMsg(msgId) ==null;
        if(isShare){//更新共享记录发送结果
            Date sendDate = DateUtils.nowDateTime();
            // The end date is the current time shifted by an offset of 7 through DateUtils, and
            // the start is now.
            Date endDate = DateUtils.afterNowDateTime(7);
            ShareRecordSendService.getInstance().changeSendStatus(msgId, sendDate, endDate);
        }else{
            HashMap<String, Object> paramMap = Maps.newHashMapWithExpectedSize(2);
            paramMap.put("msgid", msgId);
            paramMap.put("sendstatus", "1");
            // The failure reason is written as a single space, not null or an empty string.
            paramMap.put("faireason", " ");
            MsgTrackHelper.updateMsgTrackByResult(paramMap);
        }
    }

    @Override
    public void subFailMsgInfo(Long msgId, Map<String, Object> data) {
        logger.info("MsgTplEventListener.subFailMsgInfo:data[{}]", data);
        updateResult(msgId, data);
    }
    /**
     * 更新消息跟踪表
     *
     * @param msgId
     * @param data
     */
    private void updateResult(Long msgId, Map<String, Object> data) {
        if (MsgTrackHelper.queryMsgTrackByMsg(msgId) == null) {
            return; // 共享记录: 发送失败时保持未外发
        }
        // The cast needs the callback to put a Long under channelMsgId, or nothing at all. Any
        // other numeric type throws ClassCastException, and a missing key stores a null msglogid.
        Long channelMsgId = (Long) data.get(CHANNEL_MSG_ID);

        // 更新消息跟踪表
        HashMap<String, Object> paramMap = Maps.newHashMapWithExpectedSize(4);
        paramMap.put("msgid", msgId);
        paramMap.put("sendstatus", "2");
        // The reason is not taken from the callback data but loaded as the localized resource
        // MsgTrack_6 of tsc-tsrbd-formplugin.
        paramMap.put("faireason", ResManager.loadKDString("其他原因","MsgTrack_6","tsc-tsrbd-formplugin"));
        paramMap.put("msglogid", channelMsgId);
        MsgTrackHelper.updateMsgTrackByResult(paramMap);
    }
}
