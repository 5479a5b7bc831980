/*
 * Reads offer-related base data through HRBaseServiceHelper instances bound to entity names: offer
 * templates, administrative divisions, their levels, countries, watermarks, the business cloud
 * numbered TSC and recruitment scenes. The country of an administrative division is resolved in
 * two hops, from the division to its level through basedatafield and from that level to its
 * country. The reverse direction turns a country into a filter on the numbers of its levels.
 * Watermark lookups use the entry number, the tsrbd app id, the TSC cloud id and the fixed
 * rootNode as candidate object ids, and getWaterMark converts the first hit into a WaterMark.
 */
package kd.tsc.tsrbd.business.domain.offer.service.helper;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.watermark.WaterMark;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description offer模版helper
 *
 */
public class OfferTemplateHelper {

    private static final Log logger = LogFactory.getLog(OfferTemplateHelper.class);
    private static final String PAGE_BD_ADMINDIVISION = "bd_admindivision";
    public static final String PAGE_BD_COUNTRY = "bd_country";
    private static final String PAGE_BD_ADMINDIVISIONLEVEL = "bd_admindivisionlevel";
    private static final String PAGE_BOS_WATERMARK = "bos_watermark";
    private static final String PAGE_TSRBD_OFFERTEMPLATE = "tsrbd_offertemplate";
    private static final String ROOT_NODE = "rootNode";
    /**
     * Each of these helpers is bound to one entity name and reused across calls, while the
     * watermark, scene and business-cloud helpers are created inside the methods that use them.
     */
    private static final HRBaseServiceHelper OFFER_TMP_HELPER = new HRBaseServiceHelper(PAGE_TSRBD_OFFERTEMPLATE);
    private static final HRBaseServiceHelper ADMIN_DIVISION_HELPER = new HRBaseServiceHelper(PAGE_BD_ADMINDIVISION);
    private static final HRBaseServiceHelper LEVEL_HELPER = new HRBaseServiceHelper(PAGE_BD_ADMINDIVISIONLEVEL);
    private static final HRBaseServiceHelper COUNTRY_HELPER = new HRBaseServiceHelper(PAGE_BD_COUNTRY);

    /**
     * Checks existence first, so a missing id yields null rather than a loaded record.
     */
    public DynamicObject getOfferTemplate(Object pkId){
        if(OFFER_TMP_HELPER.isExists(pkId)){
           return OFFER_TMP_HELPER.loadSingle(pkId);
        }
        return null;
    }

    /**
     * 判断是否存在系统水印
     */
    public boolean judgeSysWatermark(String entryNumber){
        // Queries bos_watermark, reading only the type field, for records whose objectid is the
        // TSC cloud id, the tsrbd app id, the entry number or rootNode. Returns true only when
        // none of the four matches. Both the filter and the JSON of the hits are logged.
        DynamicObject cloud = getBizCloudByNumber();
        String cloudId = cloud.getString("id");
        String appId = BizAppServiceHelp.getAppIdByAppNumber("tsrbd");
        List<String> param = ImmutableList.of(cloudId, appId, entryNumber, ROOT_NODE);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(PAGE_BOS_WATERMARK);
        QFilter filter = new QFilter("objectid", QCP.in, param);
        logger.info("OfferTemplateHelper.judgeSysWatermark.filter:[{}]", filter);
        DynamicObject[] waters = serviceHelper.query("type",new QFilter[]{filter});
        logger.info("OfferTemplateHelper.judgeSysWatermark.waters:[{}]", SerializationUtils.toJsonString(waters));
        return waters.length == 0;
    }

    /**
     * 根据国家找到其下的行政区划级别，生成按级别编码过滤的条件
     */
    public QFilter getLeaveFilter(DynamicObject country){
        // Wraps the single country in a collection of its own type so the collection-based lookup
        // can be reused. The resulting filter matches records whose basedatafield number is one of
        // that country's administrative-division level numbers. A country without levels gives an
        // in filter on an empty list.
        DynamicObjectType objectType = country.getDynamicObjectType();
        DynamicObjectCollection collection = new DynamicObjectCollection(objectType, null);
        collection.add(country);
        List<String> adminDivisionNumberList = getAdminDivisionNumberList(collection);
        return new QFilter("basedatafield.number", QCP.in, adminDivisionNumberList);
    }

    /**
     * Loads the country that owns the division's level; getCountryFilter performs the two hops.
     */
    public DynamicObject getCountryByAdminDivision(DynamicObject dy){
        QFilter countryFilter = getCountryFilter(dy);
        return COUNTRY_HELPER.loadDynamicObject(countryFilter);
    }

    /**
     * Builds a filter that excludes records whose fieldpool is one of the field-pool entries found
     * for the keys and also those whose bizfield is itself one of the keys. Both conditions must
     * hold for a record to pass.
     */
    public QFilter getMoreFilter(Set<String> setKey){
        DynamicObject[] pool = FieldPoolHelper.getFieldPoolByFieldKey(setKey);
        List<Object> list = Arrays.stream(pool).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        QFilter filter = new QFilter("fieldpool", QCP.not_in, list);
        filter.and(new QFilter("bizfield", QCP.not_in, setKey));
        return filter;
    }

    /**
     * True when the given primary key equals the id of the division's country. The key is compared
     * with equals against a Long, so it matches only if it is a Long holding the same value.
     */
    public boolean judgeAdminBelongCountry(Object primaryKeyValue, DynamicObject adminDivision){
        DynamicObject adCountry = getCountryByAdminDivision(adminDivision);
        return primaryKeyValue.equals(adCountry.getLong("id"));
    }

    /**
     * A missing template counts as having no watermark.
     */
    public boolean isWatermark(Long templateId){
        DynamicObject offerTemplate = getOfferTemplate(templateId);
        if(null == offerTemplate){
            return false;
        }
        return offerTemplate.getBoolean("iswatermark");
    }

    /**
     * Tries the object ids in the order entry number, tsrbd app id, TSC cloud id and rootNode, and
     * stops at the first one that has a watermark record. For example, if only the app has one,
     * the entry lookup returns null and the app's record is used. Returns null when none of the
     * four has a record.
     */
    public WaterMark getWaterMark(String entryNumber){
        DynamicObject cloud = getBizCloudByNumber();
        String cloudId = cloud.getString("id");
        String appId = BizAppServiceHelp.getAppIdByAppNumber("tsrbd");
        List<String> querySeq = ImmutableList.of(entryNumber,appId, cloudId, ROOT_NODE);
        DynamicObject sysWaterMark = null;
        for(String param : querySeq){
            sysWaterMark = getSysWaterMark(param);
            if(null != sysWaterMark){
                break;
            }
        }
        return getBizWaterMark(sysWaterMark);
    }

    /**
     * Returns a single offer template record matching the filters, with only the listed properties
     * loaded.
     */
    public DynamicObject querySelectPropertiesByFilter(String selectProperties,QFilter[] qFilters){
        return OFFER_TMP_HELPER.queryOne(selectProperties, qFilters);
    }

    /**
     * 招聘类型是否在场景中
     */
    public boolean judgeRecTypWithScene(Long typeId, Long sceneId){
        // Loads the scene and checks whether any entry of its recruitmentcategory collection
        // points to a base-data record whose id is typeId. The long values are compared
        // numerically after typeId is unboxed.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_recruscene");
        DynamicObject scene = serviceHelper.loadSingle(sceneId);
        DynamicObjectCollection collection = scene.getDynamicObjectCollection("recruitmentcategory");
        Optional<DynamicObject> optional = collection.stream()
                .filter(dy -> dy.getLong("fbasedataid.id") == typeId)
                .findFirst();
        return optional.isPresent();
    }

    /**
     * Copies the display settings of a bos_watermark record into a WaterMark. A null record gives
     * null, so callers can pass the result of a failed lookup straight through.
     */
    private WaterMark getBizWaterMark(DynamicObject sysWaterMark){
        WaterMark waterMark = null;
        if(null != sysWaterMark){
            waterMark = new WaterMark();
            waterMark.setType(sysWaterMark.getString("type"));
            waterMark.setObjectId(sysWaterMark.getString("objectid"));
            waterMark.setFontSize(sysWaterMark.getString("fontsize"));
            waterMark.setText(sysWaterMark.getString("text"));
            waterMark.setLevel(sysWaterMark.getString("level"));
            waterMark.setColor(sysWaterMark.getString("color"));
            waterMark.setGlobalAlpha(sysWaterMark.getInt("globalalpha"));
            waterMark.setPicture(sysWaterMark.getString("picture"));
        }
        return waterMark;
    }

    /**
     * Loads one bos_watermark record whose objectid equals param, or null when none matches.
     */
    private DynamicObject getSysWaterMark(String param){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(PAGE_BOS_WATERMARK);
        QFilter appFilter = new QFilter("objectid", "=", param);
        return serviceHelper.loadDynamicObject(appFilter);
    }

    /**
     * Turns countries into the numbers of their administrative-division levels: the country
     * numbers select the levels, and each level contributes its own number.
     */
    private List<String> getAdminDivisionNumberList(DynamicObjectCollection collection){
        //通过国家获取所对应的行政区划级别
        List<String> countryNumberList = collection.stream()
                .map(dy -> dy.getString("number"))
                .collect(Collectors.toList());
        DynamicObject[] levelsByCountry = getLevelsByCountry(countryNumberList);
        //获取所有的编码
        return Arrays.stream(levelsByCountry)
                .map(dy -> dy.getString("number"))
                .collect(Collectors.toList());
    }

    /**
     * Selects every level whose country number is in the list.
     */
    private DynamicObject[] getLevelsByCountry(List<String> numbers){
        QFilter filter = new QFilter("country.number", QCP.in, numbers);
        return LEVEL_HELPER.query(new QFilter[]{filter});
    }

    /**
     * Looks up the business cloud numbered TSC, whose id is one of the candidate watermark owners.
     */
    private DynamicObject getBizCloudByNumber(){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_devportal_bizcloud");
        QFilter filter = new QFilter("number", QCP.equals, "TSC");
        return serviceHelper.loadDynamicObject(filter);
    }

    /**
     * Reloads the division by id to reach its level in basedatafield, then reloads that level to
     * reach its country, and returns an id-equals filter on that country. The argument only needs
     * a readable id.
     */
    private QFilter getCountryFilter(DynamicObject dy){
        DynamicObject adminDivision = ADMIN_DIVISION_HELPER.loadSingle(dy.getLong("id"));
        DynamicObject levelDy = adminDivision.getDynamicObject("basedatafield");
        DynamicObject level = LEVEL_HELPER.loadSingle(levelDy.getLong("id"));
        return new QFilter("id", QCP.equals, level.getDynamicObject("country").getLong("id"));
    }
}
