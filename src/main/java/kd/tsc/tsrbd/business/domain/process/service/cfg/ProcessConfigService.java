package kd.tsc.tsrbd.business.domain.process.service.cfg;

import kd.bos.form.IFormView;

/**
 * @description 流程配置业务
 */
public interface ProcessConfigService {

    /**
     * 注入配置类型
     * @param configTypeService 配置类型
     */
    void setProcessConfigTypeService(ProcessConfigTypeService configTypeService);

    /**
     * 流程配置类型初始化
     * @param view view
     */
    void initData(IFormView view);

    /**
     * 点击左侧阶段树，初始化阶段模式的规则
     * @param view view
     */
    void listBoxClick(IFormView view);

    /** 保存
     * @param view view
     * @return success
     */
    boolean saveProcessConfigResult(IFormView view);
}
