/*
 * Fills the operation configuration grid from the JSON list cached under "operate" plus the
 * current primary key, one row per item, and shows that grid instead of the field grid. Each item
 * supplies operate.id and islistdisplay.
 */
package kd.tsc.tsrbd.business.domain.process.service.cfg.type;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.process.service.cfg.AbstractProcessConfigTypeService;

/**
 * 操作配置
 */
public class OperateConfigService extends AbstractProcessConfigTypeService {
    @Override
    public void initData(IFormView formView) {
        // 根据配置对象id获取缓存结构
        String cache = formView.getPageCache().get("operate" + getPkValue(formView));
        // When nothing is cached, it returns without entering init mode, so the grid and its
        // visibility stay as they were.
        if (HRStringUtils.isEmpty(cache)) return;
        formView.getModel().beginInit();
        List<JSONObject> list = JSONObject.parseObject(cache, List.class);
        // Old rows are deleted before list.size() new ones are created, so the values set by row
        // index below line up with the list order.
        formView.getModel().deleteEntryData("opentryentity");
        formView.getModel().batchCreateNewEntryRow("opentryentity", list.size());
        int index = 0;
        for (JSONObject jsonObject : list) {
            JSONObject operate = jsonObject.getJSONObject("operate");
            formView.getModel().setValue("operate", operate.get("id"), index);
            formView.getModel().setValue("islistdisplay", jsonObject.get("islistdisplay"), index);
            index++;
        }
        formView.getModel().endInit();
        formView.updateView("opentryentity");
        formView.setVisible(Boolean.TRUE, "opentryentity");
        formView.setVisible(Boolean.FALSE, "fieldentryentity");
    }
}
