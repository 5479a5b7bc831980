/*
 * Exercises MsgTrackHelper's save, query and update calls against an in-memory store, and
 * MessageTrackService's push of resume activation data to a registered talent-pool service. Each
 * test starts with an empty store, an empty service registry and a request context whose current
 * user is 1001; the resend test expects that user to become the track's sender. The track helper
 * saves through batchSaveMsgTrackAndObj and then reads the new track id back through the object
 * query, so later calls can look the row up by id.
 */
package kd.tsc.tsrbd.business.domain.msgtrack.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ServiceRegistry;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.MessageContentDO;
import kd.tsc.tsrbd.common.entity.msgtrack.MsgTrackDTO;

class MsgTrackHelperTest {

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        ServiceRegistry.clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(1001L);
        RequestContext.set(context);
    }

    /** Saves one track row for message msgId about resume bizObj, in push scene pushScene; returns its id. */
    static long track(long msgId, long bizObj, long pushScene) {
        MsgTrackDTO dto = new MsgTrackDTO();
        dto.setMsgID(msgId);
        dto.setBizObj(bizObj);
        dto.setPushScene(pushScene);
        // This notify method id equals the msg_channel id saved in the channel test, so
        // judgeNotmethod can find that channel for the track.
        dto.setNotMethod(475773782250774528L);
        dto.setSendStatus("0");
        dto.setSender(2002L);
        MessageContentDO content = new MessageContentDO();
        content.setMsgTrackDTO(dto);
        // The batch also holds a content with no track DTO, so the helper runs on a mix of filled
        // and empty entries.
        MsgTrackHelper.batchSaveMsgTrackAndObj(Arrays.asList(content, new MessageContentDO()));
        // Every call in these tests uses a different bizObj, so the first object row for it
        // belongs to the track just saved.
        return MsgTrackHelper.queryMsgTrackObjList(bizObj)[0].getLong("msgtrackid");
    }

    @Test
    void savesTrackWithNumberAndObjectAndQueriesThem() {
        long first = track(11L, 501L, 1090L);
        long second = track(12L, 502L, 1090L);

        DynamicObject row = MsgTrackHelper.queryMsgTrack(first);
        assertEquals(11L, row.getLong("msgid"));
        // Two saved tracks must get different numbers, and a new track starts with repeatcount 0.
        assertFalse(row.getString("number").equals(MsgTrackHelper.queryMsgTrack(second).getString("number")));
        assertEquals(0, row.getInt("repeatcount"));
        assertEquals(2, MsgTrackHelper.queryMsgTrackList(Arrays.asList(first, second)).length);
        assertEquals(502L, MsgTrackHelper.queryMsgTrackObjLists(Collections.singletonList(second))[0].getLong("bizobj"));
        assertEquals(first, MsgTrackHelper.queryMsgTrackByMsg(11L).getLong("id"));
    }

    @Test
    void resendCountsUpAndResetsStatusAndResultUpdatesFields() {
        long id = track(11L, 501L, 1090L);
        DynamicObject row = MsgTrackHelper.queryMsgTrack(id);
        // Status 2 and log id 77 are set by hand, so the test can see the resend reset the status
        // and the log id query return 77.
        row.set("sendstatus", "2");
        row.set("msglogid", 77L);
        SaveServiceHelper.save(new DynamicObject[]{row});

        // The resend raises repeatcount from 0 to 1, sets sendstatus back to "0" and puts current
        // user 1001 as sender in place of 2002.
        MsgTrackHelper.updateMsgTrackByResend(Collections.singletonList(id));

        row = MsgTrackHelper.queryMsgTrack(id);
        assertEquals(1, row.getInt("repeatcount"));
        assertEquals("0", row.getString("sendstatus"));
        assertEquals(1001L, row.getLong("sender"));
        assertEquals(Collections.singletonList(77L), MsgTrackHelper.queryMsgLogIdById(Collections.singletonList(id)));

        // Result updates find the track by msgid rather than by track id; here the track with
        // msgid 11 gets status "1".
        MsgTrackHelper.updateMsgTrackByResult(Map.of("msgid", 11L, "sendstatus", "1"));
        assertEquals("1", MsgTrackHelper.queryMsgTrack(id).getString("sendstatus"));
    }

    @Test
    void notifyMethodCountsAsOnOnlyWhenItsChannelIsEnabled() {
        // The channel id matches the notify method set in track, so toggling the channel's enable
        // flag flips judgeNotmethod's answer for the same track row.
        DynamicObject channel = BusinessDataServiceHelper.newDynamicObject("msg_channel");
        channel.set("id", 475773782250774528L);
        channel.set("enable", true);
        SaveServiceHelper.save(new DynamicObject[]{channel});
        DynamicObject row = MsgTrackHelper.queryMsgTrack(track(11L, 501L, 1090L));

        assertTrue(MsgTrackHelper.judgeNotmethod(row));
        channel.set("enable", false);
        SaveServiceHelper.save(new DynamicObject[]{channel});
        assertFalse(MsgTrackHelper.judgeNotmethod(row));
    }

    @Test
    void pushesActivationOfResumesMessagedInUpdateOrDeliverScenes() {
        // Three resumes are tracked in scenes 1090, 1100 and 1010; only the first two are expected
        // in the push, so 503 is left out.
        track(11L, 501L, 1090L);
        track(12L, 502L, 1100L);
        track(13L, 503L, 1010L);
        // A one-element array lets the anonymous service store the map it receives, because inner
        // classes can only capture effectively final locals.
        Map<Long, Map<String, Object>>[] pushed = new Map[1];
        // The stub is registered under app tstpm as talentPoolServiceApi, so the service's call
        // lands here.
        ServiceRegistry.register("tstpm", "talentPoolServiceApi", new Object() {
            public void updateMesTrackInfo(Map<Long, Map<String, Object>> updates) {
                pushed[0] = updates;
            }
        });

        MessageTrackService.getInstance().updateStdRsmActInfo(List.of(501L, 502L, 503L));

        assertEquals(2, pushed[0].size());
        // Each pushed resume's activationmode is the push scene of its track.
        assertEquals(1090L, pushed[0].get(501L).get("activationmode"));
        assertEquals(1100L, pushed[0].get(502L).get("activationmode"));
    }
}
