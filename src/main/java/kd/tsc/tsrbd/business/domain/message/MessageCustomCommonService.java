/*
 * Entry points that forward message send and preview data to extension services through
 * MessageParamService. Each builds a CustomMessageParamBo from the id of the msgtemplate object on
 * the form's data entity plus the caller's parameters, and returns silently when the view or
 * template is missing, or, for sending, when the parameter list is null or empty.
 */
package kd.tsc.tsrbd.business.domain.message;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.sdk.tsc.common.vo.CustomMessageParamBo;

import org.apache.commons.collections.CollectionUtils;

/**
 * 扩展消息参数
 */
public class MessageCustomCommonService {

    /**
     * 发送SMS,Email调用消息扩展服务注册的方法
     *
     * @param mapList  参数
     * @param msgView  视图
     * @param fromType 场景编码
     */
    public static void toExtCustomParamOnSendMessage(List<Map<String, Object>> mapList, IFormView msgView, String fromType) {
        if (null == msgView)
            return;
        if (CollectionUtils.isEmpty(mapList)) {
            return;
        }

        // The template is read from the form model's data entity, so the view must be showing a
        // record with a msgtemplate field.
        DynamicObject msgTemplate = msgView.getModel().getDataEntity(true).getDynamicObject("msgtemplate");
        if (null == msgTemplate)
            return;

        CustomMessageParamBo customParamBo = new CustomMessageParamBo(msgTemplate.getLong("id"),mapList,fromType);
        MessageParamService.getInstance().setCustomParam(customParamBo);
    }

    /**
     * 预览的时候调用消息扩展服务注册的方法
     *
     * @param param    参数
     * @param formView 视图
     */
    public static void extMessageCustomParamOnPreview(Map<String, Object> param, IFormView formView) {
        if (formView == null)
            return;
        if (param == null) {
            // A null map is replaced so preview still runs, then with fromType "0" and no business
            // object.
            param = new HashMap<>();
        }
        DynamicObject msgTemplate = formView.getModel().getDataEntity(true).getDynamicObject("msgtemplate");
        if (null == msgTemplate)
            return;

        // The single map is wrapped in a list; businessObject must be a JSONObject or the cast
        // throws ClassCastException, and fromType is stringified, e.g. the integer 2 becomes "2".
        CustomMessageParamBo customParamBo = new CustomMessageParamBo(msgTemplate.getLong("id"), Lists.newArrayList(param),
            param.get("fromType") == null ? "0" : param.get("fromType").toString(),
                param.get("businessObject") == null ? null : (JSONObject) param.get("businessObject"));
        MessageParamService.getInstance().setCustomParamForPreview(customParamBo);
    }

    /**
     * 消息预览时扩展
     * @param customParamBo 业务参数
     */
    public static void extMessageCustomParamOnPreview(CustomMessageParamBo customParamBo) {
        // Skips all view and template checks; the caller supplies a ready parameter object.
        MessageParamService.getInstance().setCustomParamForPreview(customParamBo);
    }

}
