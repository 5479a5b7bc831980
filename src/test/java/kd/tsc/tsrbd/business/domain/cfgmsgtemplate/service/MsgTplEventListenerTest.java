/*
 * Tests how MsgTplEventListener records the outcome of a sent message. Each test seeds either a
 * message track row or a share record, then calls subSuccessMsgInfo or subFailMsgInfo with a
 * message id and reads back the stored sendstatus. Seeded rows start at "0". Success is expected
 * to set "1", and failure "2" on a track row. When no track row exists, success falls through to
 * the share record, while failure leaves that record at "0".
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.msgtrack.service.MsgTrackHelper;
import kd.tsc.tsrbd.common.entity.msgtrack.MsgTrackDTO;

class MsgTplEventListenerTest {

    private final MsgTplEventListener listener = new MsgTplEventListener();

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(1001L);
        RequestContext.set(context);
    }

    /**
     * Saves a track row with status "0" for the given message id through MsgTrackHelper's batch
     * save, wrapped in a MessageContentDO.
     */
    private static void track(long msgId) {
        MsgTrackDTO dto = new MsgTrackDTO();
        dto.setMsgID(msgId);
        dto.setSendStatus("0");
        MessageContentDO content = new MessageContentDO();
        content.setMsgTrackDTO(dto);
        MsgTrackHelper.batchSaveMsgTrackAndObj(Arrays.asList(content));
    }

    /**
     * msgIds is a comma-separated list. The listener is expected to match a record when the
     * message id is any item in that list, for example 12 in "11,12".
     */
    private static DynamicObject shareRecord(String msgIds) {
        DynamicObject row = new HRBaseServiceHelper("tstpm_sharerecord").generateEmptyDynamicObject();
        row.set("msgid", msgIds);
        row.set("sendstatus", "0");
        new HRBaseServiceHelper("tstpm_sharerecord").saveOne(row);
        return row;
    }

    @Test
    void successMarksTheTrackRowSent() {
        track(11L);
        listener.subSuccessMsgInfo(11L, Map.of());
        assertEquals("1", MsgTrackHelper.queryMsgTrackByMsg(11L).getString("sendstatus"));
    }

    @Test
    void successWithoutTrackRowMarksTheShareRecordSent() {
        DynamicObject record = shareRecord("11,12");
        listener.subSuccessMsgInfo(12L, Map.of());
        DynamicObject row = new HRBaseServiceHelper("tstpm_sharerecord").loadSingle(record.getPkValue());
        assertEquals("1", row.getString("sendstatus"));
        // Success is also expected to stamp validitydate on the share record.
        assertNotNull(row.getDate("validitydate"));
    }

    @Test
    void failureMarksTheTrackRowFailedWithTheChannelLogId() {
        track(11L);
        // The channelMsgId entry of the info map is expected to be stored as msglogid on the track
        // row.
        listener.subFailMsgInfo(11L, Map.of("channelMsgId", 90L));
        DynamicObject row = MsgTrackHelper.queryMsgTrackByMsg(11L);
        assertEquals("2", row.getString("sendstatus"));
        assertEquals(90L, row.getLong("msglogid"));
    }

    @Test
    void failureWithoutTrackRowLeavesTheShareRecordUnsent() {
        DynamicObject record = shareRecord("12");
        listener.subFailMsgInfo(12L, Map.of("channelMsgId", 90L));
        assertEquals("0", new HRBaseServiceHelper("tstpm_sharerecord").loadSingle(record.getPkValue()).getString("sendstatus"));
    }
}
