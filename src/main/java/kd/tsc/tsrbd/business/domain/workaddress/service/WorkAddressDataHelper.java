/*
 * Static queries over work addresses and administrative divisions. The country and city lookups
 * read only status C work addresses, map each row to a reference id, and drop 0 ids and repeats.
 * City ids can then go to getAllWorkAddressPkId to get the matching work address ids. Each call
 * builds its own data helper for the entity it reads.
 */
package kd.tsc.tsrbd.business.domain.workaddress.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WorkAddressDataHelper {

    private static final String ADMIN_DIVISION_ENTITY = "bd_admindivision";

    private WorkAddressDataHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * An id equal to this marks unset base data; country or city ids equal to it are filtered out.
     */
    private static final Long EMPTY_BASE_DATA = 0L;

    /**
     * Returns the id, name and country of the administrative division whose name equals cityName
     * exactly.
     */
    public static DynamicObject getCityDymByName(String cityName) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(ADMIN_DIVISION_ENTITY);
        QFilter[] filters = new QFilter[]{new QFilter("name", "=", cityName)};
        return hrBaseServiceHelper.queryOriginalOne("id,name,country", filters);
    }

    /**
     * 查询所有国家列表
     */
    public static List<Long> getAllCountryId() {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_workaddr");
        String selectProperties = "id,country";
        QFilter[] qFilters = new QFilter[]{
                new QFilter("status", "=", "C")
        };
        final DynamicObject[] result = hrBaseServiceHelper.queryOriginalArray(selectProperties, qFilters);
        // distinct keeps the first occurrence in query order, so rows with countries [5, 0, 5, 7]
        // yield [5, 7].
        return Stream.of(result).map(object -> object.getLong("country")).filter(object -> !WorkAddressDataHelper.EMPTY_BASE_DATA.equals(object)).distinct().collect(Collectors.toList());
    }

    /**
     * 查询所有城市列表
     */
    public static List<Long> getAllCityId() {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_workaddr");
        String selectProperties = "id,name,city";
        QFilter[] qFilters = new QFilter[]{
                new QFilter("status", "=", "C")
        };
        final DynamicObject[] result = hrBaseServiceHelper.queryOriginalArray(selectProperties, qFilters);
        final List<DynamicObject> workAddressList = Arrays.asList(result);
        return workAddressList.stream().map(object -> object.getLong("city")).filter(object -> !WorkAddressDataHelper.EMPTY_BASE_DATA.equals(object)).distinct().collect(Collectors.toList());
    }

    /**
     * 按城市查询地点id列表
     */
    public static List<Long> getAllWorkAddressPkId(List<Long> cityIdList) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_workaddr");
        QFilter[] qFilters = new QFilter[]{
                new QFilter("city", "in", cityIdList)
        };
        // Any row whose city is in the list matches, whatever its status; only each row's id is
        // kept, in query order.
        final DynamicObject[] result = hrBaseServiceHelper.query(qFilters);
        return Stream.of(result).map(object -> object.getLong("id")).collect(Collectors.toList());
    }

}
