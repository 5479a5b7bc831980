/*
 * Stores and reads one JSON portrait string per tagged object, keyed by the pair of tag object id
 * and tag object type id in the tsrbd_portrait entity. createPortrait replaces by deleting every
 * row for the pair before saving a new one with a freshly generated id, so after a save the pair
 * has one row for queryOne to read. getPortraitOverView builds on getPortraitDetail, parsing the
 * JSON and keeping only its prominent and focus entries.
 */
package kd.tsc.tsrbd.business.domain.label.service;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang.StringUtils;

public class PortraitServiceHelper {
    private PortraitServiceHelper() {
    }

    /**
     * Shared static entity helper used by every method in this class.
     */
    private static HRBaseServiceHelper  portraitServiceHelper = new HRBaseServiceHelper("tsrbd_portrait");

    public static String getPortraitDetail(Long tagObjId, Long tagObjTypeId){
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("tagobjid", "=", tagObjId));
        qFilters.add(new QFilter("tagobjtypeid", "=", tagObjTypeId));
        String selectProperties = "portrait";
        DynamicObject dynamicObject = portraitServiceHelper.queryOne(selectProperties, qFilters.toArray(new QFilter[]{}));
        // No row for the id pair yields null rather than an empty string.
        if (null == dynamicObject){
            return null;
        }
        // The selected property name doubles as the field to read, so both must stay the same.
        return dynamicObject.getString(selectProperties);
    }

    /**
     *
     * @param tagObjId 标签对象id
     * @param tagObjTypeId 标签对象类型id
     * @return Map("prominent",突出,"focus",关注)
     */
    public static Map<String, Object> getPortraitOverView(Long tagObjId, Long tagObjTypeId){
        String portrait = getPortraitDetail(tagObjId, tagObjTypeId);
        // Capacity 2 matches the two keys; when the portrait is null or empty the map is returned
        // empty.
        Map<String, Object> portraitMap = new HashMap<>(2);
        if (StringUtils.isNotEmpty(portrait)){
            // A key missing from the JSON still goes in with a null value, e.g. {"focus":["x"]}
            // gives prominent=null and focus=["x"].
            JSONObject jsonObject = JSONObject.parseObject(portrait);
            portraitMap.put("prominent", jsonObject.get("prominent"));
            portraitMap.put("focus", jsonObject.get("focus"));
        }
        return portraitMap;
    }

    /**
     *
     * @param tagObjId 标签对象id
     * @param tagObjTypeId 标签对象类型id
     * @param portrait 标签画像json
     */
    public static void createPortrait(Long tagObjId, Long tagObjTypeId, String portrait){
        List<QFilter> qFilters = new ArrayList<>(2);
        qFilters.add(new QFilter("tagobjid", "=", tagObjId));
        qFilters.add(new QFilter("tagobjtypeid", "=", tagObjTypeId));
        // Removing all rows for the pair first keeps a single portrait per object; a null id in
        // either filter matches nothing through "=".
        DeleteServiceHelper.delete("tsrbd_portrait", qFilters.toArray(new QFilter[]{}));
        DynamicObject portraitObj = portraitServiceHelper.generateEmptyDynamicObject("tsrbd_portrait");
        // Ids come from ORM generation for this entity, so each save creates a new record rather
        // than updating the deleted one.
        long fid = ORM.create().genLongId("tsrbd_portrait");
        portraitObj.set("id",fid);
        portraitObj.set("tagobjid",tagObjId);
        portraitObj.set("tagobjtypeid",tagObjTypeId);
        portraitObj.set("portrait",portrait);
        portraitServiceHelper.saveOne(portraitObj);
    }

}
