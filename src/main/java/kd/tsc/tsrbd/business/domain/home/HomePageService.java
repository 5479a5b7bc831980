/*
 * Gathers home-page counts and lists for recruitment by calling services in other apps through
 * DispatchServiceHelper. Every public method checks the recruit type first, and only INNER_RECRUIT
 * reaches the tsirm services; other types mostly get an empty map or array, or false.
 * getInterviewCheckCondition also resolves the current user to an employee and asks the hrpi
 * employee service for that person's labor relation status. Callers reach a shared instance
 * through Singleton.INSTANCE.
 */
package kd.tsc.tsrbd.business.domain.home;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.HRUserService;
import kd.tsc.tsrbd.common.enums.RecruitType;

import org.apache.commons.collections4.MapUtils;

/**
 * @Description: 获取待处理事项数量
 */
public class HomePageService {

    private static final Log LOG = LogFactory.getLog(HomePageService.class);

    /**
     * Status id that the current employee's labrelstatusprd.id must equal for interview evaluation
     * to be allowed.
     */
    private static final long LABRELSTATUSPRD= 1010;

    /**
     * 获取简历筛选器相关待办项
     * @param recruitType 招聘类型
     * @return 待办项数量信息
     */
    public Map<String, Long> getResumeFilterDataCount(RecruitType recruitType){
        if (recruitType == null){
            return new HashMap<>();
        }
        switch (recruitType){
            case INNER_RECRUIT:
                String serviceName = "IResumeFilterService";
                String methodName = "getResumeFilterDataCount";
                // The remote result is cast unchecked to a map of names to counts and returned as
                // is, so a null from the service reaches the caller.
                Map<String,Long> dataCount = (Map<String,Long>)
                        DispatchServiceHelper.invokeBizService("tsc","tsirm",serviceName,methodName,new Object[0]);
                LOG.info("HomePageService.getResumeFilterDataCount result {}",dataCount);
                return dataCount;
            default:
                return Maps.newHashMap();
        }
    }

    /**
     * 获取面试相关待办项
     * @param recruitType 招聘类型
     * @return 面试待办项数量
     */
    public Map<String, Long> getIntverviewMap(RecruitType recruitType){
        if (recruitType == null){
            return new HashMap<>();
        }
        switch (recruitType){
            case INNER_RECRUIT:
                String serviceName = "IInterviewCalendarService";
                String methodName = "getIntverviewMap";
                Map<String,Long> dataCount = (Map<String,Long>)
                        DispatchServiceHelper.invokeBizService("tsc","tsirm",serviceName,methodName, new Object[0]);
                LOG.info("HomePageService.getIntverviewMap result {}",dataCount);
                return dataCount;
            default:
                return Maps.newHashMap();
        }
    }

    /**
     * @description 获取当日面试评价表数据
     * @param  recruitType 招聘类型
     */
    public DynamicObject[] listTodayInterviewEvl(RecruitType recruitType){
        // The type is matched by its number rather than by the enum constant itself.
        if(RecruitType.INNER_RECRUIT.number.equals(recruitType.number)){
            String serviceName = "IInterviewCalendarService";
            String methodName = "listTodayInterviewEvl";
            DynamicObject[] listTodayInterviewData = (DynamicObject[]) DispatchServiceHelper.invokeBizService("tsc","tsirm",serviceName,methodName, new Object[0]);
            // A null array from the service is passed back unchanged; otherwise each row's primary
            // key is logged before returning.
            if(listTodayInterviewData != null){
                for (DynamicObject listTodayInterviewDatum : listTodayInterviewData) {
                    LOG.info("HomePageService.listTodayInterviewEvl id {}",listTodayInterviewDatum.getPkValue());
                }
            }
            return listTodayInterviewData;
        }
        return new DynamicObject[0];
    }

    /**
     * 获取面试评价的条件，校验当前登录人是否为在职状态
     * @param recruitType 招聘类型
     * @return 在职状态
     */
    public boolean getInterviewCheckCondition(RecruitType recruitType){
        if (recruitType == null){
            return false;
        }
        switch (recruitType){
            case INNER_RECRUIT:
                // The employee id is looked up from the current user id, and the user id is read
                // again for each log line.
                Long employeeId = HRUserService.getEmployeeIdByUserId(UserServiceHelper.getCurrentUserId());// 根据用户id获取员工id
                LOG.info("HomePageService.getInterviewCheckCondition employeeId : {} userId : {}", employeeId , UserServiceHelper.getCurrentUserId());
                DynamicObject laborRelStatusObj = getEmployeeLaborRelStatus(employeeId); // 调用人力云中的接口查询在职状态
                LOG.info("HomePageService.getInterviewCheckCondition laborRelStatusObj : {} userId : {}", laborRelStatusObj ,  UserServiceHelper.getCurrentUserId());
                // No status record, whether the map came back empty or lacks this employee, means
                // evaluation is not allowed.
                if(Objects.isNull(laborRelStatusObj)){
                    return false;
                }
                long labrelstatusprdId = laborRelStatusObj.getLong("labrelstatusprd.id"); // 获取在职状态id
                LOG.info("HomePageService.getInterviewCheckCondition labrelstatusprdId -> {}",labrelstatusprdId);
                // Any status id other than LABRELSTATUSPRD returns false.
                return labrelstatusprdId == LABRELSTATUSPRD; // 当用户不是在职状态时 不允许进行面试评价
            // Campus and society recruitment never allow evaluation through this check.
            case CAMPUS_RECRUIT:
                return false;
            case SOCIETY_RECRUIT:
                return false;
            default:
                return false;
        }
    }

    /**
     * 获取员工用工状态
     * @param employeeId 员工id
     * @return 员工用工状态
     */
    private DynamicObject getEmployeeLaborRelStatus(Long employeeId){
        // The employee service takes a list of ids and returns statuses keyed by employee id. A
        // one-element list is sent and only that key is read back, so a missing key gives null.
        Map<Long, DynamicObject> laborRelStatusMap = (Map<Long, DynamicObject>)
                DispatchServiceHelper.invokeBizService("hrmp", "hrpi",
                        "IHRPIEmployeeService", "getEmployeeStatus", new Object[]{Collections.singletonList(employeeId)});
        if (MapUtils.isEmpty(laborRelStatusMap)){
            return null;
        }
        return laborRelStatusMap.get(employeeId);
    }

    /**
     * 获取面试日历列表
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param recruitType 招聘类型
     * @return  面试日历列表
     */
    public List<Object> getIntvCalendarLists(Date startTime, Date endTime, RecruitType recruitType){
        if (recruitType == null){
            return new ArrayList<>();
        }
        switch (recruitType){
            case INNER_RECRUIT:
                String serviceName = "IInterviewCalendarService";
                String methodName = "getInterviewCalendarList";
                // The start and end times are passed through in that order as the service's two
                // arguments.
                List<Object> calendarList = (List<Object>) DispatchServiceHelper.invokeBizService("tsc","tsirm",serviceName,methodName,new Object[]{startTime,endTime});
                LOG.info("HomePageService.getIntvCalendarLists param ({},{}) result {}",startTime,endTime,calendarList);
                return calendarList;
            // Unlike the other methods, a non-null type other than INNER_RECRUIT gives null here,
            // while a null type gives an empty list, so callers must handle both.
            default:
                return null;
        }
    }

    /**
     * The single enum constant is built once when the enum is initialized, and its constructor
     * creates the HomePageService that getInstance hands out.
     */
    public enum Singleton {
        /**
         * 唯一实例
         */
        INSTANCE;

        private final HomePageService instance;

        Singleton() {
            instance = new HomePageService();
        }

        public HomePageService getInstance() {
            return instance;
        }
    }
}
