/*
 * Checks the security-level helpers against rows kept in the in-memory store. Each test starts
 * from three saved levels and one enabled function setting, adds user rows where needed, and
 * asserts on the ids the helpers return. Level ids do not follow index order (1010 has index 1,
 * 1070 index 2, 1030 index 3), so the order assertions show whether a helper sorts by index. The
 * function's entries switch the secret level on and the open level off. The last test reads the
 * published switch message directly from MQFactory.QUEUES.
 */
package kd.tsc.tsrbd.business.domain.seclevel.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mq.MQFactory;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ServiceRegistry;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class SecLevelTest {

    /**
     * Queue name that switch messages are expected on.
     */
    private static final String QUEUE = "tsc.tsrbd.securityconf.queue.switch";

    /**
     * Rows saved again by setUp before every test, so a test that changes one, as the enable flag
     * is changed below, does not affect the others.
     */
    private DynamicObject open;
    private DynamicObject secret;
    private DynamicObject function;

    @BeforeEach
    void setUp() {
        // Both registries are cleared so rows and services left by an earlier test cannot change
        // the ids or lookups seen here.
        MemoryStore.clear();
        ServiceRegistry.clear();
        open = row("tsrbd_securitylevel", "id", 1010L, "number", "open", "index", 1);
        secret = row("tsrbd_securitylevel", "id", 1030L, "number", "secret", "index", 3);
        // This level is only stored, never referenced by a function entry; its index 2 sits
        // between the other two.
        row("tsrbd_securitylevel", "id", 1070L, "number", "top", "index", 2);
        DynamicObjectCollection entries = new DynamicObjectCollection();
        entries.add(entry("code", open, "levelswitch", false));
        entries.add(entry("code", secret, "levelswitch", true));
        // enable is the string "1"; the second test saves "0" to turn the function off.
        function = row("tsrbd_securityfunconf", "enable", "1", "secfunconfentity", entries);
    }

    /**
     * Collects the pairs on a plain row first, then copies them onto a new object of the named
     * entity and saves that, returning the saved object so later rows and ids can point at it.
     */
    static DynamicObject row(String entity, Object... keyValues) {
        DynamicObject row = entry(keyValues);
        DynamicObject saved = BusinessDataServiceHelper.newDynamicObject(entity);
        row.getValues().forEach(saved::set);
        SaveServiceHelper.save(new DynamicObject[]{saved});
        return saved;
    }

    /**
     * Reads keyValues as name/value pairs; an odd count fails on the missing value, and a name
     * that is not a String fails the cast.
     */
    static DynamicObject entry(Object... keyValues) {
        DynamicObject row = new DynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    private long id(DynamicObject row) {
        return row.getLong("id");
    }

    /**
     * userid holds a row with only its id set; status and the given level entries are stored as
     * passed.
     */
    private void user(long userId, int status, DynamicObject... levelEntries) {
        row("tsrbd_secuserlevel", "userid", entry("id", userId), "status", status,
                "tsrbd_levelentry", new DynamicObjectCollection(Arrays.asList(levelEntries)));
    }

    @Test
    void userLevelIsTheEntryOfTheFunctionEvenAfterARowWithoutFunction() {
        // The first entry has no function; expecting 1030 shows the lookup uses the entry whose
        // function matches, not the first entry.
        user(7L, 1, entry("functionlevel", null, "userlevel", open), entry("functionlevel", function, "userlevel", secret));
        assertEquals(1030L, SecuserHelper.queryUserSecurityLevel(7L, id(function)).getLong("id"));
        assertEquals(1, SecuserHelper.queryUserStatus(7L));
    }

    @Test
    void userWithoutRowOrNotEnabledGetsPublicLevelAndClosedFunctionNone() {
        // User 8 has status 2 and a secret entry, yet 1010 is expected, the open level with the
        // lowest index; user 9 has no row at all and gets the same.
        user(8L, 2, entry("functionlevel", function, "userlevel", secret));
        assertEquals(1010L, SecuserHelper.queryUserSecurityLevel(8L, id(function)).getLong("id"));
        assertEquals(1010L, SecuserHelper.queryUserSecurityLevel(9L, id(function)).getLong("id"));
        assertEquals(3, SecuserHelper.queryUserStatus(9L));
        function.set("enable", "0");
        SaveServiceHelper.save(new DynamicObject[]{function});
        // Once enable is "0", the same user gets null instead of the open level, and no function
        // is reported as open.
        assertNull(SecuserHelper.queryUserSecurityLevel(8L, id(function)));
        assertEquals(0, SecuserHelper.queryOpenFunction().length);
    }

    @Test
    void securityConfAndLevelsAreQueried() {
        assertTrue(SecConfHelper.querySecurityConf(id(function)));
        DynamicObjectCollection switchedOn = SecConfHelper.listSecurityConf(id(function));
        assertEquals(1, switchedOn.size());
        assertEquals(1030L, switchedOn.get(0).getLong("id"));
        // Expected order follows index 1, 2, 3, not id order.
        assertEquals(Arrays.asList(1010L, 1070L, 1030L), ids(SecConfHelper.querySecLevel()));
        // Expected: every level but the one with index 1, highest index first.
        assertEquals(Arrays.asList(1030L, 1070L), ids(SecConfHelper.queryNoPriSec()));
        // 1030 is the only level whose entry switch is true.
        assertEquals(Arrays.asList(1030L), ids(SecuserHelper.getSecurityLevels()));
    }

    @Test
    void switchChangeIsPublishedOnlyWithIdAndFlag() {
        // setUp does not clear MQFactory.QUEUES, so the queue is removed here to give the null
        // check below a clean start.
        MQFactory.QUEUES.remove(QUEUE);
        SecConfHelper.publishMsg("", "1");
        assertNull(MQFactory.QUEUES.get(QUEUE));
        // The queue is expected to hold just the flag "0", not the function id.
        SecConfHelper.publishMsg(String.valueOf(id(function)), "0");
        assertEquals(Arrays.asList("0"), MQFactory.QUEUES.get(QUEUE));
    }

    /**
     * Keeps the array order, so the list equality checks order as well as membership.
     */
    private static List<Long> ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(row -> row.getLong("id")).collect(java.util.stream.Collectors.toList());
    }
}
