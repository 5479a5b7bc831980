/*
 * Tests that MessageCustomCommonService hands message parameters to a registered
 * IMessageCustomParamService extension and that values the extension writes into the parameter
 * maps reach the caller. The anonymous plugin records each CustomMessageParamBo it receives and
 * writes one company value on send and another on preview. Each test clears the plugin registry
 * and sets up a view whose msgtemplate row has id 88, with param as the only map in params.
 */
package kd.tsc.tsrbd.business.domain.message;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.tsc.common.vo.CustomMessageParamBo;
import kd.sdk.tsc.tsrbd.extpoint.message.IMessageCustomParamService;

class MessageCustomCommonServiceTest {

    /** A customer's extension: records what it is handed and adds a parameter. */
    private final List<CustomMessageParamBo> handed = new ArrayList<>();
    /**
     * Send writes every map in the list; preview writes only the first, so it needs a non-empty
     * list.
     */
    private final IMessageCustomParamService plugin = new IMessageCustomParamService() {
        public void setMessageCustomParam(CustomMessageParamBo bo) {
            handed.add(bo);
            bo.getParamList().forEach(param -> param.put("company", "金蝶"));
        }

        public void setMessageCustomParamForPreview(CustomMessageParamBo bo) {
            handed.add(bo);
            bo.getParamList().get(0).put("company", "预览");
        }
    };
    private final FormView view = new FormView("tsrbd_msgsend");
    /**
     * param is also the only element of params, so writes through either call path land in the
     * same map.
     */
    private final Map<String, Object> param = new HashMap<>();
    private final List<Map<String, Object>> params = new ArrayList<>();

    @BeforeEach
    void setUp() {
        // Clearing the registry keeps the plugin registered in one test from answering in the
        // other.
        HRPlugInProxyFactory.clear();
        RequestContext.set(new RequestContext());
        DynamicObject template = new DynamicObject();
        template.set("id", 88L);
        view.getModel().setValue("msgtemplate", template);
        params.add(param);
    }

    @Test
    void pluginValuesReachTheCaller() {
        HRPlugInProxyFactory.register(IMessageCustomParamService.class.getName(), plugin);
        MessageCustomCommonService.extMessageCustomParamOnPreview(param, view);
        assertEquals("预览", param.get("company"));
        // With no fromType in the map, preview reports fromType 0.
        assertEquals("0", handed.get(0).getFromType());
        JSONObject business = new JSONObject();
        // fromType and businessObject set in the map are passed on, and the same JSONObject
        // instance is expected in the bo.
        param.put("fromType", "3");
        param.put("businessObject", business);
        MessageCustomCommonService.extMessageCustomParamOnPreview(param, view);
        assertEquals(business, handed.get(1).getBusinessObject());

        // Send passes the template id read from the view together with the given fromType.
        MessageCustomCommonService.toExtCustomParamOnSendMessage(params, view, "2");
        assertEquals("金蝶", param.get("company"));
        assertEquals(Long.valueOf(88L), handed.get(2).getMsgTemplateId());
        assertEquals("2", handed.get(2).getFromType());
        // An empty list, a null view and a view with its template cleared must not reach the
        // plugin, so the count of handed objects stays at three.
        MessageCustomCommonService.toExtCustomParamOnSendMessage(new ArrayList<>(), view, "2");
        MessageCustomCommonService.toExtCustomParamOnSendMessage(params, null, "2");
        view.getModel().setValue("msgtemplate", null);
        MessageCustomCommonService.toExtCustomParamOnSendMessage(params, view, "2");
        assertEquals(3, handed.size());
    }

    @Test
    void withoutPluginNothingChanges() {
        MessageCustomCommonService.extMessageCustomParamOnPreview(param, view);
        MessageCustomCommonService.toExtCustomParamOnSendMessage(params, view, "1");
        // Without a registered plugin the map stays empty.
        assertEquals(0, param.size());
    }
}
