/*
 * Rebuilds the entryentity stage list from an id-to-name map and selects its first row. getPkValue
 * then reads the stage id of whichever row is current, since both methods share entryentity and
 * its id column.
 */
package kd.tsc.tsrbd.business.domain.process.service.cfg;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.tsc.tsrbd.business.domain.process.helper.ProcessServiceHelper;

/**
 * @description 流程配置类型业务
 */
public abstract class AbstractProcessConfigTypeService implements ProcessConfigTypeService {

    @Override
    public List<Long> initLeftTreeData(Map<Long, String> treeDataMap, IFormView formView) {
        formView.getModel().deleteEntryData("entryentity");
        // One blank row per map entry is created first, then filled by index in the map's
        // iteration order, so the returned ids match row positions: for {7:"A", 9:"B"}, row 0
        // holds 7 and row 1 holds 9.
        formView.getModel().batchCreateNewEntryRow("entryentity", treeDataMap.size());
        int index = 0;
        List<Long> stgTypIds = Lists.newArrayListWithCapacity(16);
        for (Map.Entry<Long, String> entry : treeDataMap.entrySet()) {
            formView.getModel().setValue("name", entry.getValue(), index);
            formView.getModel().setValue("id", entry.getKey(), index);
            stgTypIds.add(entry.getKey());
            index++;
        }
        EntryGrid fieldEntryGrid = formView.getControl("entryentity");
        ProcessServiceHelper.setSelectTable(fieldEntryGrid, 0);
        return stgTypIds;
    }

    protected Object getPkValue(IFormView view) {
        int index = view.getModel().getEntryCurrentRowIndex("entryentity");
        return view.getModel().getValue("id", index);
    }
}
