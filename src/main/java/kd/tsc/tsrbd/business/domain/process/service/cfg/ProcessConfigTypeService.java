package kd.tsc.tsrbd.business.domain.process.service.cfg;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;

/**
 * @description 流程配置类型业务
 */
public interface ProcessConfigTypeService {

    /**
     * 初始化左侧阶段树结构
     * @param treeDataMap 阶段数据map
     * @param formView formView视图
     * @return 阶段List
     */
    List<Long> initLeftTreeData(Map<Long, String> treeDataMap, IFormView formView);

    /**
     * 初始化右侧规则列表
     * @param view view
     */
    void initData(IFormView view);
}
