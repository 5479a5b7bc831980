/*
 * Fills the field configuration grid from the JSON list cached under "field" plus the current
 * primary key, one row per item, and shows that grid instead of the operation grid. Each item
 * supplies field.id and isdisplay.
 */
package kd.tsc.tsrbd.business.domain.process.service.cfg.type;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.process.service.cfg.AbstractProcessConfigTypeService;

/**
 * 字段配置
 */
public class FieldConfigService extends AbstractProcessConfigTypeService {
    @Override
    public void initData(IFormView formView) {
        IPageCache pageCache = formView.getPageCache();
        // 根据配置对象id获取缓存结构
        String cache = pageCache.get("field" + getPkValue(formView));
        // When nothing is cached for this key, it returns before touching the grid or visibility,
        // so whatever the grid already shows stays.
        if (HRStringUtils.isEmpty(cache)) return;
        List<JSONObject> list = JSONObject.parseObject(cache, List.class);
        IDataModel model = formView.getModel();
        // Clears and recreates the rows between beginInit and endInit, so afterwards the grid
        // holds exactly list.size() rows in list order.
        model.beginInit();
        model.deleteEntryData("fieldentryentity");
        model.batchCreateNewEntryRow("fieldentryentity", list.size());
        int index = 0;
        for (JSONObject jsonObject : list) {
            JSONObject field = jsonObject.getJSONObject("field");
            // index is the row created for the current item, starting at 0 and matching the order
            // of batchCreateNewEntryRow.
            model.setValue("field", field.get("id"), index);
            model.setValue("isdisplay", jsonObject.get("isdisplay"), index);
            index++;
        }
        model.endInit();
        formView.updateView("fieldentryentity");
        formView.setVisible(Boolean.TRUE, "fieldentryentity");
        formView.setVisible(Boolean.FALSE, "opentryentity");

    }
}
