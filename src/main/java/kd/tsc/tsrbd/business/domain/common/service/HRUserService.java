/*
 * Reads HR person data for users and persons through the remote "hrpi" IHRPIPersonService, which
 * is called by HRMServiceHelper with one id argument, and logs each reply. getPersonIdByUserId and
 * getEmployeeIdByUserId walk the reply's "data" map down to a single id. The single-key getters
 * read one value from a person map supplied by the caller, casting it to the expected type.
 * getPersonPid loads hrpi_person rows directly and returns their personindexid values.
 */
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;

public class HRUserService {
    private static final Log logger = LogFactory.getLog(HRUserService.class);

    /**
     * 根据用户ID，查询员工详细信息
     * @param userId
     * @return
     */
    public static Map<String, Object> getPersonModelIdByUserId(Long userId) {
        // The reply is an untyped map. The id helpers below expect it to hold a "data" map with
        // "person" and "employee" entries.
        Map<String, Object> person = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getPersonModelIdByUserId", new Object[]{userId});
        logger.info("persion info = {}", person);
        return person;
    }

    /**
     * Returns null if the reply, its "data" entry or the "person" entry is missing. A non-Long
     * value fails the cast with ClassCastException.
     */
    public static Long getPersonIdByUserId(Long userId){
        Long personId = null;
        Map<String, Object> result = getPersonModelIdByUserId(userId);
        if(result != null){
            Object data = result.get("data");
            if(data != null){
                Object person = ((Map) data).get("person");
                if(person != null){
                    personId = (Long) person;
                }
            }
        }
        return personId;
    }

    /**
     * Follows the same path as getPersonIdByUserId but reads "employee", and returns null as soon
     * as any level is absent.
     */
    public static Long getEmployeeIdByUserId(Long userId){
        Map<String, Object> result = getPersonModelIdByUserId(userId);
        if(result != null){
            Object data = result.get("data");
            if(data != null){
                Object employee = ((Map) data).get("employee");
                if(employee != null){
                    return (Long) employee;
                }
            }
        }
        return null;
    }



    /**
     * 根据人员ID，查询人员信息
     * @param personId
     * @return
     */
    public static Map<String, Object> getPersonInfo(Long personId) {
        Map<String, Object> person = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getPersonInfo", new Object[]{personId});
        logger.info("persion info = {}", person);
        return person;
    }

    /**
     * 查询姓名
     * @param person 人员信息map
     * @return
     */
    public static String getName(Map<String, Object> person) {
        // These getters do no null check, so a null person map throws NullPointerException, and a
        // value of another type fails the cast.
        return (String) person.get("name");
    }

    /**
     * 查询头像
     * @param person 人员信息map
     * @return
     */
    public static String getURL(Map<String, Object> person) {
        String url = (String) person.get("headsculpture");
        // The stored "headsculpture" value is passed through HRImageUrlUtil to build a full image
        // URL before it is returned.
        return HRImageUrlUtil.getImageFullUrl(url);
    }

    /**
     * 查询性别
     * @param person 人员信息map
     * @return
     */
    public static String getGender(Map<String, Object> person) {
        return (String) person.get("gender");
    }

    /**
     * 查询工号
     * @param person 人员信息map
     * @return
     */
    public static String getNumber(Map<String, Object> person) {
        return (String) person.get("number");
    }

    /**
     * 查询公司
     * @param person 人员信息map
     * @return
     */
    public static String getCompany(Map<String, Object> person) {
        return (String) person.get("company");
    }

    /**
     * 查询人员在任职经历上的部门ID
     * @param person 人员信息map
     * @return
     */
    public static Long getOrgId(Map<String, Object> person) {
        // The value must be stored as a Long. An Integer or String here throws ClassCastException.
        return (Long) person.get("adminorg_id");
    }

    /**
     * 查询人员在任职经历上的部门
     * @param person 人员信息map
     * @return
     */
    public static String getAdminorg(Map<String, Object> person) {
        return (String) person.get("adminorg");
    }

    /**
     * 查询人员在任职经历上的职位
     * @param person 人员信息map
     * @return
     */
    public static String getPosition(Map<String, Object> person) {
        return (String) person.get("position");
    }



    /**
     * Ids that match no row are simply absent from the result. Values come out in HashMap order,
     * not input order, and two persons can share a personindexid, so the list may repeat values.
     * An empty input gives an empty list.
     */
    public static List<Long> getPersonPid(List<Long> personIdList) {

        QFilter qFilter = new QFilter("id", "in", personIdList);
        DynamicObject[] hrPiPersons = BusinessDataServiceHelper.load("hrpi_person", "id,personindexid", new QFilter[]{qFilter});

        //加进去可能存在相同的id
        Map<Long, Long> personIndexIdMap = Arrays.stream(hrPiPersons).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getLong("personindexid")));
        return new ArrayList<>(personIndexIdMap.values());
    }

}
