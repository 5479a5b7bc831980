/*
 * Covers several lookup and update helpers against the in-memory store: channel accounts,
 * recruitment scenes and reasons, work addresses, share-record status, resume metadata maps,
 * recruitment stages and statuses, HR person lookups, data locks, and a script call. row saves a
 * new entity through SaveServiceHelper. ref builds an unsaved object used as a reference, entry or
 * metadata value. id reads a saved key as Long. setUp empties the store and the service registry
 * and sets current user 7, so a service registered in one test is not seen in the next.
 */
package kd.tsc.tsrbd.business.domain.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ServiceRegistry;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsrbd.business.domain.channel.service.ChannelService;
import kd.tsc.tsrbd.business.domain.common.service.HRUserService;
import kd.tsc.tsrbd.business.domain.common.service.RecruitmentStageBusiness;
import kd.tsc.tsrbd.business.domain.common.service.RecruitmentStatBusiness;
import kd.tsc.tsrbd.business.domain.common.service.TscDispatchServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.TscMutexHelper;
import kd.tsc.tsrbd.business.domain.recruscene.service.RecruSceneService;
import kd.tsc.tsrbd.business.domain.recrusn.service.RecrusnHelper;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;
import kd.tsc.tsrbd.business.domain.sharerecord.service.ShareRecordSendService;
import kd.tsc.tsrbd.business.domain.workaddress.service.WorkAddressDataHelper;

class CommonLookupTest {

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        ServiceRegistry.clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        RequestContext.set(context);
    }

    /**
     * Arguments alternate field name and value. Saving assigns the primary key that id reads
     * afterwards.
     */
    static DynamicObject row(String entity, Object... keyValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    static DynamicObject ref(Object... keyValues) {
        DynamicObject ref = new DynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            ref.set((String) keyValues[i], keyValues[i + 1]);
        }
        return ref;
    }

    /**
     * The cast assumes the store assigned a Long key. Any other key type throws
     * ClassCastException.
     */
    static long id(DynamicObject row) {
        return (Long) row.getPkValue();
    }

    @Test
    void channelAccountsNotCreatedByCurrentUserAreReturned() {
        DynamicObject mine = row("tsrbd_channelaccount", "creator", ref("id", 7L));
        DynamicObject other = row("tsrbd_channelaccount", "creator", ref("id", 8L));
        // Only accounts whose creator is not current user 7 come back, so "mine" is dropped from
        // the two ids passed in.
        assertEquals(Collections.singletonList(id(other)),
                ChannelService.checkOpChannelAccount(Arrays.asList(id(mine), id(other))));
    }

    @Test
    void scenesAndReasonsAreLookedUp() {
        DynamicObjectCollection categories = new DynamicObjectCollection();
        // The category entry holds both the fbasedataid reference and fbasedataid_id 5.
        // getSceneById(5) finds "campus" through it, and id 6 finds nothing.
        categories.add(ref("fbasedataid", ref("id", 5L), "fbasedataid_id", 5L));
        row("hbss_recruscene", "number", "campus", "recruitmentcategory", categories);
        DynamicObject social = row("hbss_recruscene", "number", "social");
        assertEquals(2, RecruSceneService.getAllSceneId().length);
        assertEquals("campus", RecruSceneService.getSceneById(5L)[0].getString("number"));
        assertEquals(0, RecruSceneService.getSceneById(6L).length);
        assertEquals("social", RecruSceneService.getSceneByIds(Collections.singletonList(id(social)))[0].getString("number"));

        // Reasons are tied to a group. queryRsnByGroup(11) returns only the reason in group 11.
        row("tsrbd_recrursn", "name", "too far", "group", ref("id", 11L));
        row("tsrbd_recrursn", "name", "salary", "group", ref("id", 12L));
        DynamicObject[] reasons = RecrusnHelper.getInstance().queryRsnByGroup(11L);
        assertEquals(1, reasons.length);
        assertEquals("too far", reasons[0].getString("name"));
    }

    @Test
    void workAddressesGiveDistinctCountriesAndCitiesOfEnabledRows() {
        // A division named Shenzhen in country 86. getCityDymByName returns it with country
        // readable as 86, and an unknown name gives null.
        row("bd_admindivision", "name", "Shenzhen", "country", ref("id", 86L));
        row("tsrbd_workaddr", "status", "C", "country", ref("id", 86L), "city", ref("id", 755L));
        row("tsrbd_workaddr", "status", "C", "country", ref("id", 86L), "city", ref("id", 20L));
        // This draft row has status A. The next row is enabled but has 0 for country and city.
        DynamicObject draft = row("tsrbd_workaddr", "status", "A", "country", ref("id", 1L), "city", ref("id", 755L));
        row("tsrbd_workaddr", "status", "C", "country", 0L, "city", 0L);

        assertEquals(86L, WorkAddressDataHelper.getCityDymByName("Shenzhen").getLong("country"));
        assertNull(WorkAddressDataHelper.getCityDymByName("Nowhere"));
        // Countries come only from status C rows, without repeats and without 0. The two 86 rows
        // give one 86, the draft's country 1 and the 0 row drop out.
        assertEquals(Collections.singletonList(86L), WorkAddressDataHelper.getAllCountryId());
        // Cities follow the same rule in row order: 755, then 20.
        assertEquals(Arrays.asList(755L, 20L), WorkAddressDataHelper.getAllCityId());
        // The key lookup by city does not filter on status. Both rows with city 755 are returned,
        // the draft included.
        assertTrue(WorkAddressDataHelper.getAllWorkAddressPkId(Collections.singletonList(755L)).contains(id(draft)));
        assertEquals(2, WorkAddressDataHelper.getAllWorkAddressPkId(Collections.singletonList(755L)).size());
    }

    @Test
    void shareRecordsOfTheMessageAreMarkedSent() {
        // msgid holds a comma-separated id list. Message 42 matches the "41,42" row but not the
        // "43" row.
        DynamicObject sent = row("tstpm_sharerecord", "msgid", "41,42", "sendstatus", "0");
        DynamicObject other = row("tstpm_sharerecord", "msgid", "43", "sendstatus", "0");
        Date now = new Date();
        ShareRecordSendService.getInstance().changeSendStatus(42L, now, now);
        assertEquals("1", BusinessDataServiceHelper.loadSingle(sent.getPkValue(), "tstpm_sharerecord").getString("sendstatus"));
        // sharedate on the matched row equals the date passed in, and the other row keeps status
        // "0".
        assertEquals(now, BusinessDataServiceHelper.loadSingle(sent.getPkValue(), "tstpm_sharerecord").getDate("sharedate"));
        assertEquals("0", BusinessDataServiceHelper.loadSingle(other.getPkValue(), "tstpm_sharerecord").getString("sendstatus"));
    }

    @Test
    void resumeMetadataMapsEntriesByEnabledMetadataObject() {
        // Two metadata objects: "edu" is enabled and "work" is disabled. Both are referenced by
        // the table rows and map entries below.
        DynamicObject enabled = ref("id", 1L, "number", "edu", "enable", "1");
        DynamicObject disabled = ref("id", 2L, "number", "work", "enable", "0");
        row("tsrbd_mtdobjtable", "entitykey", "rsm_main", "formtype", "F", "recrutyp", 3L, "ecosystem", "out",
                "ismainentity", true, "embeddedkey", "main", "mtdobj", enabled);
        row("tsrbd_mtdobjtable", "entitykey", "rsm_edu", "formtype", "F", "recrutyp", 3L, "ecosystem", "out",
                "ismainentity", false, "embeddedkey", "edu", "mtdobj", enabled);
        row("tsrbd_mtdobjtable", "entitykey", "rsm_work", "formtype", "F", "mtdobj", disabled);
        DynamicObjectCollection entries = new DynamicObjectCollection();
        entries.add(ref("sourceentry", ref("entitykey", "rsm_edu"), "targetentry", ref("entitykey", "std_edu"), "mtdobj", enabled));
        entries.add(ref("sourceentry", ref("entitykey", "rsm_work"), "targetentry", ref("entitykey", "std_work"), "mtdobj", disabled));
        row("tsrbd_mtdmap", "sourcekey", "rsm_main", "targetkey", "std_main", "entryentity", entries);

        // Of the three form-F rows, only rsm_edu is listed as an entry of main rsm_main.
        assertEquals(Collections.singletonList("rsm_edu"), ResumeMetadataService.getAllEntry("rsm_main", "F"));
        // The two-argument map keeps only the entry whose metadata object is enabled: rsm_edu to
        // std_edu.
        assertEquals(Collections.singletonMap("rsm_edu", "std_edu"), ResumeMetadataService.getEntryKeyMap("rsm_main", "std_main"));
        // The one-argument map also holds the main key pair rsm_main to std_main and the disabled
        // entry rsm_work to std_work.
        Map<String, String> all = ResumeMetadataService.getEntryKeyMap("rsm_main");
        assertEquals("std_main", all.get("rsm_main"));
        assertEquals("std_work", all.get("rsm_work"));
        // Unknown source or target keys give empty maps, not null.
        assertTrue(ResumeMetadataService.getEntryKeyMap("none").isEmpty());
        assertTrue(ResumeMetadataService.getEntryKeyMap("rsm_main", "none").isEmpty());
        // Entries are picked by the metadata object's number. "work" selects rsm_work even though
        // that object is disabled.
        assertEquals(Collections.singletonMap("rsm_work", "std_work"), ResumeMetadataService.getTargetKeyByMtd("rsm_main", "work"));
        // The main key is found by form type, recrutyp, ecosystem and main flag. recrutyp 4
        // matches no row and gives an empty string rather than null.
        assertEquals("rsm_main", ResumeMetadataService.getMainEntityKey("F", 3L, "out", true));
        assertEquals("", ResumeMetadataService.getMainEntityKey("F", 4L, "out", true));
        // With the main flag false, each matching entity key maps to its embeddedkey.
        // getEntryInfoMap with true maps metadata id 1 to the main entity key.
        assertEquals(Collections.singletonMap("rsm_edu", "edu"), ResumeMetadataService.getEntryInfo("F", 3L, "out", false));
        assertEquals(Collections.singletonMap(1L, "rsm_main"), ResumeMetadataService.getEntryInfoMap("F", 3L, "out", true));
    }

    @Test
    void stagesDropUnboundStatusesAndStatusesAreLookedUp() {
        // "passed" and "failed" are enabled in group 50 (STG01). "other" is disabled in group 51
        // (STG02). The stage binds only "passed" through statselnewentry.
        DynamicObject group = ref("id", 50L, "number", "STG01");
        DynamicObject kept = row("tsrbd_recrustatnew", "name", "passed", "enable", "1", "group", group);
        DynamicObject dropped = row("tsrbd_recrustatnew", "name", "failed", "enable", "1", "group", group);
        DynamicObject otherStage = row("tsrbd_recrustatnew", "name", "other", "enable", "0", "group", ref("id", 51L, "number", "STG02"));
        DynamicObjectCollection bound = new DynamicObjectCollection();
        bound.add(ref("stat_id", id(kept)));
        DynamicObject stage = row("tsrbd_recrustgnew", "number", "STG01", "statselnewentry", bound);

        // deleteStat removes the stage group's statuses that the stage does not bind. "failed"
        // goes, so two of the three ids are still found.
        RecruitmentStageBusiness.deleteStat(new DynamicObject[]{stage});
        List<Long> ids = Arrays.asList(id(kept), id(dropped), id(otherStage));
        assertEquals(2, RecruitmentStatBusiness.queryStatById(ids).length);
        assertEquals(id(stage), RecruitmentStageBusiness.getStageByNumber("STG01").getLong("id"));
        assertEquals("STG01", RecruitmentStageBusiness.getDyMapByPkList(new Object[]{id(stage)}).get(id(stage)).getString("number"));

        RecruitmentStatBusiness statBusiness = new RecruitmentStatBusiness();
        assertTrue(statBusiness.isExistStat("passed"));
        // "passed" is found by name, "other" is not.
        assertFalse(statBusiness.isExistStat("other"));
        // queryOne on the deleted status returns an object whose id reads 0, not null.
        assertEquals(0L, statBusiness.queryOne(id(dropped)).getLong("id"));
        assertTrue(RecruitmentStatBusiness.saveStage(stage).isSuccess());

        // refQuery stays false until a tsrbd_rqmtproc entry references the status through
        // recrustat.
        assertFalse(RecruitmentStatBusiness.refQuery(kept));
        DynamicObjectCollection procEntries = new DynamicObjectCollection();
        procEntries.add(ref("recrustat", kept));
        row("tsrbd_rqmtproc", "entryentity", procEntries);
        assertTrue(RecruitmentStatBusiness.refQuery(kept));
    }

    /**
     * Registered below as the hrpi IHRPIPersonService. It answers with person 700 and employee 701
     * under "data" for user 7, and with an empty data map for anyone else.
     */
    public static class PersonService {
        public Map<String, Object> getPersonModelIdByUserId(Long userId) {
            Map<String, Object> data = new HashMap<>();
            // userId is unboxed for this comparison, so a null id would throw
            // NullPointerException.
            if (userId == 7L) {
                data.put("person", 700L);
                data.put("employee", 701L);
            }
            return Collections.singletonMap("data", data);
        }

        /**
         * Returns the same name, org 9 and picture path for any person id.
         */
        public Map<String, Object> getPersonInfo(Long personId) {
            Map<String, Object> person = new HashMap<>();
            person.put("name", "Li Lei");
            person.put("adminorg_id", 9L);
            person.put("headsculpture", "head/li.png");
            return person;
        }
    }

    @Test
    void hrPersonLookupsGoThroughTheRegisteredHrpiService() {
        // Registration must come before the lookups, because setUp clears the registry before each
        // test.
        ServiceRegistry.register("hrpi", "IHRPIPersonService", new PersonService());
        assertEquals(700L, HRUserService.getPersonIdByUserId(7L));
        assertEquals(701L, HRUserService.getEmployeeIdByUserId(7L));
        // User 8 gets an empty data map, so the person id is null.
        assertNull(HRUserService.getPersonIdByUserId(8L));
        Map<String, Object> person = HRUserService.getPersonInfo(700L);
        assertEquals("Li Lei", HRUserService.getName(person));
        assertEquals(9L, HRUserService.getOrgId(person));
        // Only the end of the URL is checked: it ends with the headsculpture path.
        assertTrue(HRUserService.getURL(person).endsWith("head/li.png"));
    }

    @Test
    void dataLockIsExclusiveUntilReleased() {
        StringBuilder message = new StringBuilder();
        // A lock is keyed by entity, id and operation. A second request for a held key returns
        // false and writes a reason into the builder. Id 4 locks independently.
        assertTrue(TscMutexHelper.requireMutex("tsrbd_rqmtproc", 3L, "modify", message));
        assertFalse(TscMutexHelper.requireMutex("tsrbd_rqmtproc", 3L, "modify", message));
        assertFalse(message.toString().isEmpty());
        assertTrue(TscMutexHelper.requireMutex("tsrbd_rqmtproc", 4L, "modify", new StringBuilder()));
        assertEquals(1, TscMutexHelper.checkHasMutex("tsrbd_rqmtproc", Collections.singletonList(3L), "modify").length);
        // After release, id 3 no longer shows as locked and can be taken again.
        TscMutexHelper.releaseMutex("tsrbd_rqmtproc", 3L, "modify");
        assertEquals(0, TscMutexHelper.checkHasMutex("tsrbd_rqmtproc", Collections.singletonList(3L), "modify").length);
        assertTrue(TscMutexHelper.requireMutex("tsrbd_rqmtproc", 3L, "modify", new StringBuilder()));
    }

    /**
     * Registered below as the iscb IscApicService. It echoes the params and adds the script name
     * under "script".
     */
    public static class ScriptService {
        public Map<String, Object> invokeScriptApi2(String script, Map<String, Object> params, String version) {
            Map<String, Object> result = new HashMap<>(params);
            result.put("script", script);
            return result;
        }
    }

    @Test
    void iscScriptCallReturnsTheScriptAnswerAndFailsWhenTheServiceFails() {
        Map<String, Object> params = Collections.singletonMap("tagobjid", 1L);
        // Before registration the call throws KDException. Afterwards the JSON answer holds the
        // script name.
        assertThrows(KDException.class, () -> TscDispatchServiceHelper.invokeBizServiceByMap("getCVTag", params));
        ServiceRegistry.register("iscb", "IscApicService", new ScriptService());
        JSONObject answer = TscDispatchServiceHelper.invokeBizServiceByMap("getCVTag", params);
        assertEquals("getCVTag", answer.getString("script"));
    }
}
