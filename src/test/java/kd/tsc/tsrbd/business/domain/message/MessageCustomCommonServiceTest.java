package kd.tsc.tsrbd.business.domain.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.tsc.common.vo.CustomMessageParamBo;
import kd.sdk.tsc.tsrbd.extpoint.message.IMessageCustomParamService;

class MessageCustomCommonServiceTest {

    /** A customer's extension: records what it is handed and adds a parameter. */
    static class CustomerParams implements IMessageCustomParamService {
        final List<CustomMessageParamBo> handed = new ArrayList<>();

        public void setMessageCustomParam(CustomMessageParamBo bo) {
            handed.add(bo);
            bo.getParamList().forEach(param -> param.put("company", "金蝶"));
        }

        public void setMessageCustomParamForPreview(CustomMessageParamBo bo) {
            handed.add(bo);
            bo.getParamList().get(0).put("company", "预览");
        }
    }

    private final CustomerParams plugin = new CustomerParams();
    private FormView view;

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        HRPlugInProxyFactory.clear();
        RequestContext.set(new RequestContext());
        view = new FormView("tsrbd_msgsend");
        DynamicObject template = new DynamicObject();
        template.set("id", 88L);
        view.getModel().setValue("msgtemplate", template);
    }

    @Test
    void sendHandsTheTemplateAndParamsToThePlugin() {
        HRPlugInProxyFactory.register(IMessageCustomParamService.class.getName(), plugin);
        List<Map<String, Object>> params = new ArrayList<>();
        params.add(new HashMap<>());
        MessageCustomCommonService.toExtCustomParamOnSendMessage(params, view, "2");
        assertEquals("金蝶", params.get(0).get("company"));
        assertEquals(Long.valueOf(88L), plugin.handed.get(0).getMsgTemplateId());
        assertEquals("2", plugin.handed.get(0).getFromType());

        MessageCustomCommonService.toExtCustomParamOnSendMessage(new ArrayList<>(), view, "2");
        MessageCustomCommonService.toExtCustomParamOnSendMessage(params, null, "2");
        view.getModel().setValue("msgtemplate", null);
        MessageCustomCommonService.toExtCustomParamOnSendMessage(params, view, "2");
        assertEquals(1, plugin.handed.size());
    }

    @Test
    void previewValuesComeBackToTheCallersMap() {
        HRPlugInProxyFactory.register(IMessageCustomParamService.class.getName(), plugin);
        Map<String, Object> param = new HashMap<>();
        MessageCustomCommonService.extMessageCustomParamOnPreview(param, view);
        assertEquals("预览", param.get("company"));
        assertEquals("0", plugin.handed.get(0).getFromType());

        JSONObject business = new JSONObject();
        param.put("fromType", "3");
        param.put("businessObject", business);
        MessageCustomCommonService.extMessageCustomParamOnPreview(param, view);
        assertEquals("3", plugin.handed.get(1).getFromType());
        assertEquals(business, plugin.handed.get(1).getBusinessObject());
    }

    @Test
    void withoutPluginNothingChanges() {
        Map<String, Object> param = new HashMap<>();
        param.put("a", "1");
        MessageCustomCommonService.extMessageCustomParamOnPreview(param, view);
        List<Map<String, Object>> params = new ArrayList<>();
        params.add(param);
        MessageCustomCommonService.toExtCustomParamOnSendMessage(params, view, "1");
        assertEquals(1, param.size());
        assertTrue(plugin.handed.isEmpty());
    }
}
