/*
 * Tests how HomePageService dispatches by recruitment type. The Tsirm and Hrpi classes are
 * registered in ServiceRegistry under app and service names, and calls made for INNER_RECRUIT are
 * answered by them. Campus, society and null types get empty maps or arrays, null or false
 * instead. getInterviewCheckCondition maps the current user to an employee through Hrpi and then
 * checks that employee's status entry.
 */
package kd.tsc.tsrbd.business.domain.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.ServiceRegistry;
import kd.tsc.tsrbd.common.enums.RecruitType;

class HomePageServiceTest {

    /**
     * The singleton is shared by all tests, so each test's setup lives in the ServiceRegistry and
     * RequestContext reset below.
     */
    private final HomePageService home = HomePageService.Singleton.INSTANCE.getInstance();

    /** The internal-recruitment application's to-do services. */
    public static class Tsirm {
        /**
         * Each method returns a distinct value, so the assertions can tell which registered
         * service answered.
         */
        public Map<String, Long> getResumeFilterDataCount() {
            return Collections.singletonMap("tofilter", 3L);
        }

        public Map<String, Long> getIntverviewMap() {
            return Collections.singletonMap("tointerview", 2L);
        }

        public DynamicObject[] listTodayInterviewEvl() {
            DynamicObject evaluation = new DynamicObject();
            evaluation.set("id", 41L);
            return new DynamicObject[]{evaluation};
        }

        /**
         * Returns its arguments so the test can check that both dates were passed on unchanged.
         */
        public List<Object> getInterviewCalendarList(Date start, Date end) {
            return Arrays.asList(start, end);
        }
    }

    /** The HR person services: user 7 is employee 70, employee 70 is in status 1010 (on the job). */
    public static class Hrpi {
        public Map<String, Object> getPersonModelIdByUserId(Long userId) {
            // The employee id is the user id times ten: user 7 gives 70, user 8 gives 80.
            return Collections.singletonMap("data", Collections.singletonMap("employee", userId * 10));
        }

        public Map<Long, DynamicObject> getEmployeeStatus(List<Long> employeeIds) {
            Map<Long, DynamicObject> result = new HashMap<>();
            DynamicObject status = new DynamicObject();
            DynamicObject period = new DynamicObject();
            period.set("id", 1010L);
            status.set("labrelstatusprd", period);
            // Only employee 70 gets a status, with period id 1010; any other id yields an empty
            // map.
            if (employeeIds.contains(70L)) {
                result.put(70L, status);
            }
            return result;
        }
    }

    @BeforeEach
    void setUp() {
        // Clearing first keeps services registered by an earlier test out of this one.
        ServiceRegistry.clear();
        // The same class backs both service names of each app, since every method the home page
        // needs is on it.
        ServiceRegistry.register("tsirm", "IResumeFilterService", new Tsirm());
        ServiceRegistry.register("tsirm", "IInterviewCalendarService", new Tsirm());
        ServiceRegistry.register("hrpi", "IHRPIPersonService", new Hrpi());
        ServiceRegistry.register("hrpi", "IHRPIEmployeeService", new Hrpi());
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        RequestContext.set(context);
    }

    @Test
    void internalRecruitmentToDosComeFromTheTsirmServices() {
        assertEquals(3L, home.getResumeFilterDataCount(RecruitType.INNER_RECRUIT).get("tofilter"));
        assertEquals(2L, home.getIntverviewMap(RecruitType.INNER_RECRUIT).get("tointerview"));
        assertEquals(41L, home.listTodayInterviewEvl(RecruitType.INNER_RECRUIT)[0].getPkValue());
        Date start = new Date(0L);
        Date end = new Date();
        assertEquals(Arrays.asList(start, end), home.getIntvCalendarLists(start, end, RecruitType.INNER_RECRUIT));
    }

    @Test
    void otherRecruitmentTypesHaveNoToDos() {
        assertTrue(home.getResumeFilterDataCount(RecruitType.CAMPUS_RECRUIT).isEmpty());
        assertTrue(home.getIntverviewMap(null).isEmpty());
        assertEquals(0, home.listTodayInterviewEvl(RecruitType.SOCIETY_RECRUIT).length);
        // The calendar returns null, not an empty list, for a type other than internal
        // recruitment.
        assertNull(home.getIntvCalendarLists(new Date(), new Date(), RecruitType.CAMPUS_RECRUIT));
        assertFalse(home.getInterviewCheckCondition(RecruitType.CAMPUS_RECRUIT));
    }

    @Test
    void onlyAnEmployeeOnTheJobMayEvaluateInterviews() {
        assertTrue(home.getInterviewCheckCondition(RecruitType.INNER_RECRUIT));
        RequestContext.get().setCurrUserId(8L);
        // User 8 maps to employee 80, which has no status entry, so the check fails.
        assertFalse(home.getInterviewCheckCondition(RecruitType.INNER_RECRUIT));
    }
}
