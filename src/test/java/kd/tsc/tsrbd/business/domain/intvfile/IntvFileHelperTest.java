/*
 * Tests the interviewer-file lookups against an in-memory store that is emptied before each test.
 * The file builder saves a file for a user with one qualification row that expires a given number
 * of days from now and is enabled or not. The tests check that lookups by file id, by file number
 * and by a single user id return files whatever their qualification state. The list lookups and
 * isInterviewer keep only files with a row that is both unexpired and enabled. A separate test
 * saves qualification rows directly and checks which one getFistEnableFile picks.
 */
package kd.tsc.tsrbd.business.domain.intvfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class IntvFileHelperTest {

    /**
     * Milliseconds in a day, computed in long, so multiplying by a day count yields a long
     * product.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private final IntvFileHelper helper = IntvFileHelper.getInstance();

    /**
     * Builds a row from alternating field name and value arguments, saves it and returns it; an
     * odd argument count fails with ArrayIndexOutOfBoundsException when the last name has no
     * value.
     */
    private static DynamicObject save(String entity, Object... kv) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            row.set((String) kv[i], kv[i + 1]);
        }
        new HRBaseServiceHelper(entity).saveOne(row);
        return row;
    }

    /** An interviewer file whose one qualification row expires in the given days. */
    private static DynamicObject file(long userId, String number, int expireInDays, String enable) {
        DynamicObject file = BusinessDataServiceHelper.newDynamicObject("tsrbd_intverfile");
        // The user reference is a saved bos_user row with the given id, so each file call also
        // stores a user.
        file.set("user", save("bos_user", "id", userId));
        file.set("number", number);
        DynamicObject entry = file.getDynamicObjectCollection("tsrbd_intverfileentry").addNew();
        // A negative day count puts the expiry in the past: -1 gives now minus 86,400,000 ms.
        entry.set("expiretime", new Date(System.currentTimeMillis() + expireInDays * DAY));
        entry.set("entryenable", enable);
        new HRBaseServiceHelper("tsrbd_intverfile").saveOne(file);
        return file;
    }

    @BeforeEach
    void setUp() {
        // Clearing the shared store keeps rows and generated ids from one test out of the next.
        MemoryStore.clear();
    }

    @Test
    void filesByIdNumberAndUserCountOnlyActiveEnabledQualifications() {
        long active = (Long) file(1L, "F1", 10, "1").getPkValue();
        long expired = (Long) file(2L, "F2", -1, "1").getPkValue();
        file(3L, "F3", 10, "0");
        // Lookup by file id ignores qualification state, so both the active and the expired file
        // come back.
        assertEquals(2, helper.getUserByFileId(new Object[]{active, expired}).length);
        assertEquals(expired, helper.getUserByFileNumber(new Object[]{"F2"})[0].getPkValue());
        assertEquals(expired, helper.getIntverFileByUserId(2L).getPkValue());
        // The list form by user id keeps only user 1; user 2's only row has expired and user 3's
        // is disabled.
        DynamicObject[] byUser = helper.getIntverFileByUserId(Arrays.asList(1L, 2L, 3L));
        assertEquals(1, byUser.length);
        assertEquals(1L, byUser[0].getLong("userid"));
        assertEquals(1, helper.getIntverFileById(Arrays.asList(active, expired)).length);
        assertTrue(helper.isInterviewer(1L));
        assertFalse(helper.isInterviewer(2L));
        assertFalse(helper.isInterviewer(3L));
    }

    @Test
    void oneQualificationRowMustBeBothInForceAndEnabled() {
        // File 4 starts with an expired, enabled row, and the row added below is in force but
        // disabled, so no single row meets both conditions.
        DynamicObject file = file(4L, "F4", -1, "1");
        DynamicObject inForce = file.getDynamicObjectCollection("tsrbd_intverfileentry").addNew();
        inForce.set("expiretime", new Date(System.currentTimeMillis() + DAY));
        inForce.set("entryenable", "0");
        // Saving the file again stores the added entry row with it.
        new HRBaseServiceHelper("tsrbd_intverfile").saveOne(file);
        assertFalse(helper.isInterviewer(4L));
        assertEquals(0, helper.getIntverFileByUserId(Arrays.asList(4L)).length);
        assertEquals(0, helper.getIntverFileById(Arrays.asList((Long) file.getPkValue())).length);
    }

    @Test
    void firstEnableFileIsTheEarliestEffectiveActiveQualification() {
        long now = System.currentTimeMillis();
        // Four rows for file 9 follow: an enabled row that expired 1 ms ago, two enabled in-force
        // rows effective one and two days back, and a disabled in-force row effective earliest of
        // all; the expected pick is the enabled, in-force row with the earliest efftime.
        save("tsrbd_intverfileentry", "intverfile", 9L, "enable", "1", "efftime", new Date(now - DAY),
                "expiretime", new Date(now - 1));
        Object later = save("tsrbd_intverfileentry", "intverfile", 9L, "enable", "1", "efftime", new Date(now - DAY),
                "expiretime", new Date(now + DAY)).getPkValue();
        Object first = save("tsrbd_intverfileentry", "intverfile", 9L, "enable", "1", "efftime", new Date(now - 2 * DAY),
                "expiretime", new Date(now + DAY)).getPkValue();
        save("tsrbd_intverfileentry", "intverfile", 9L, "enable", "0", "efftime", new Date(now - 3 * DAY),
                "expiretime", new Date(now + DAY));
        assertEquals(first, helper.getFistEnableFile(9L).getPkValue());
        // Once the two-days-back row is deleted, the one-day-back row is the pick; the expired and
        // disabled rows are still passed over.
        new HRBaseServiceHelper("tsrbd_intverfileentry").delete(first);
        assertEquals(later, helper.getFistEnableFile(9L).getPkValue());
        // A file id with no qualification rows yields null.
        assertNull(helper.getFistEnableFile(8L));
    }
}
