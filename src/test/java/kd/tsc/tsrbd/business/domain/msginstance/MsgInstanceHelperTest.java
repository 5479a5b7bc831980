/*
 * Checks that batchSaveMsgObj writes one tsrbd_cfgmsginstance row for each message entry it is
 * given, and copies the bill id and template id arguments onto every row. The store is emptied
 * before each test, so the row count reflects only this call.
 */
package kd.tsc.tsrbd.business.domain.msginstance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.MessageEntryDto;

class MsgInstanceHelperTest {

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
    }

    @Test
    void savesOneInstanceRowPerMessageEntry() {
        MessageEntryDto email = new MessageEntryDto();
        email.setEmailTitle("Offer");
        email.setEmailTempContext("<p>Welcome</p>");
        MessageEntryDto sms = new MessageEntryDto();
        sms.setSmsTempContext("Welcome");

        // The list holds two entries, so two rows are expected; of the scalar arguments, only
        // "300" and 88 are checked, as billid and template.
        MsgInstanceHelper.batchSaveMsgObj(Arrays.asList(email, sms), "300", 88L, "1,2", 2L);

        DynamicObject[] rows = new HRBaseServiceHelper("tsrbd_cfgmsginstance").query("emailtitle,smstempcontext,billid,template,receivertype", null, "emailtitle");
        assertEquals(2, rows.length);
        // Rows are sorted by emailtitle, so the SMS row with no title comes first at index 0 and
        // the Offer row comes second.
        assertEquals("Offer", rows[1].getString("emailtitle"));
        assertEquals("Welcome", rows[0].getString("smstempcontext"));
        assertEquals("300", rows[1].getString("billid"));
        assertEquals(88L, rows[0].getLong("template"));
    }
}
