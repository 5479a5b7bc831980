/*
 * Checks that WhiteListCheckService.checkMessageDO accepts or rejects a message according to its
 * channel, the whitelist rows stored under tsrbd_cfgwhitelist, and per-channel check switches
 * saved as app parameters. Each test starts from an emptied store with one email row and one phone
 * row. It saves the switches for the root org through checks or directly, and only then calls
 * checkMessageDO, so every check runs against switches that are already stored.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.param.AppParam;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.tsc.tsrbd.business.application.external.org.BizOrgUnitService;

class WhiteListCheckServiceTest {

    @BeforeEach
    void setUp() {
        // Emptying the store first keeps whitelist rows from an earlier test out of this one.
        MemoryStore.clear();
        // As the tests use them, type "1" rows hold email addresses and type "0" rows hold phone
        // numbers.
        CfgMsgTemplateHelperTest.row("tsrbd_cfgwhitelist", "type", "1", "value", "ok@localhost");
        CfgMsgTemplateHelperTest.row("tsrbd_cfgwhitelist", "type", "0", "value", "13800000000");
    }

    /**
     * Saves both switches for the org returned by getView24RootOrgId under the fixed app id. The
     * tests call this before any checkMessageDO call whose result depends on the switches.
     */
    private static void checks(boolean email, boolean sms) {
        AppParam appParam = new AppParam();
        appParam.setOrgId(BizOrgUnitService.getView24RootOrgId());
        appParam.setAppId("1NQE0WQWLLZ=");
        Map<String, Object> params = new HashMap<>();
        params.put("emailcheck", email);
        params.put("smscheck", sms);
        SystemParamServiceHelper.saveAppParameter(appParam, params);
    }

    /**
     * Sets only the address the tests pass in. The other one stays null, matching a message that
     * carries one receiver kind.
     */
    private static MessageContentDO message(MessageChannels channel, String email, String phone) {
        MessageContentDO message = new MessageContentDO();
        message.setMessageChannel(channel);
        message.setReceiverEmail(email);
        message.setReceiverPhone(phone);
        return message;
    }

    @Test
    void onlyListedAddressesPassWhenTheCheckIsOn() {
        checks(true, true);

        assertTrue(WhiteListCheckService.checkMessageDO(message(MessageChannels.EMAIL, "ok@localhost", null)));
        // The listed phone number put in the email field fails, so email messages are matched only
        // against address rows.
        assertFalse(WhiteListCheckService.checkMessageDO(message(MessageChannels.EMAIL, "13800000000", null)));
        // The number with a +86- prefix passes against the bare listed number 13800000000. A
        // different number with the same prefix fails.
        assertTrue(WhiteListCheckService.checkMessageDO(message(MessageChannels.SMS, null, "+86-13800000000")));
        assertFalse(WhiteListCheckService.checkMessageDO(message(MessageChannels.SMS, null, "+86-13900000000")));
    }

    @Test
    void everythingPassesWhenTheCheckIsOff() {
        // Email checking is off but SMS checking stays on.
        checks(false, true);

        assertTrue(WhiteListCheckService.checkMessageDO(message(MessageChannels.EMAIL, "other@localhost", null)));
        // SMS is still checked, so this unlisted number is refused.
        assertFalse(WhiteListCheckService.checkMessageDO(message(MessageChannels.SMS, null, "13900000000")));
        // No yunzhijiacheck switch is saved in this test, so the YUNZHIJIA message passes.
        assertTrue(WhiteListCheckService.checkMessageDO(message(MessageChannels.YUNZHIJIA, "other@localhost", null)));
    }

    @Test
    void yunzhijiaCheckLooksTheUserUpInTheYunzhijiaList() {
        AppParam appParam = new AppParam();
        appParam.setOrgId(BizOrgUnitService.getView24RootOrgId());
        appParam.setAppId("1NQE0WQWLLZ=");
        // Only yunzhijiacheck is saved. The type "2" row below lists user id 7.
        SystemParamServiceHelper.saveAppParameter(appParam, Map.of("yunzhijiacheck", true));
        CfgMsgTemplateHelperTest.row("tsrbd_cfgwhitelist", "type", "2", "value", "7");
        MessageContentDO message = message(MessageChannels.YUNZHIJIA, "ok@localhost", null);
        // On this channel the user id decides the result: 7 is listed and passes, while 8 fails
        // with the same email.
        message.setUserId(7L);

        assertTrue(WhiteListCheckService.checkMessageDO(message));
        message.setUserId(8L);
        assertFalse(WhiteListCheckService.checkMessageDO(message));
    }
}
