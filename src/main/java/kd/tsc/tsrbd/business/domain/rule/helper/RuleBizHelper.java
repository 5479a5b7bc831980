/*
 * Reads one brm_scene row by its number, through a single shared helper.
 */
package kd.tsc.tsrbd.business.domain.rule.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 规则引擎业务场景查询
 */
public class RuleBizHelper {

    /**
     * One helper instance serves every call.
     */
    private static final HRBaseServiceHelper SCENE_HELPER = new HRBaseServiceHelper("brm_scene");

    private RuleBizHelper() {
    }

    /**
     * 根据编码获取业务场景
     *
     * @param number 业务场景编码
     * @return 业务场景（含所属应用 bizappid）
     */
    public static DynamicObject getSceneByNumber(String number) {
        // The result includes the number of the owning application through bizappid.number.
        return SCENE_HELPER.queryOne("id,number,bizappid.number", new QFilter("number", QCP.equals, number).toArray());
    }
}
