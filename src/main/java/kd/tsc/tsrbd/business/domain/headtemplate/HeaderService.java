package kd.tsc.tsrbd.business.domain.headtemplate;

import java.io.Serializable;
import java.util.List;

import kd.bos.form.IFormView;

/**
 * 抬头模板服务接口
 */
public interface HeaderService extends Serializable {

    /**
     * 获取要隐藏的图标
     * @param view 页面
     * @return 要隐藏的图标
     */
    List<String> getHideItemList(IFormView view);

    /**
     * 获取需要响应点击事件的图标
     * @return 需要响应点击事件的图标
     */
    List<String> getClickListeners();

    /**
     * 获取需要响应点击事件的按钮
     * @return 需要响应点击事件的按钮
     */
    List<String> getItemClickListeners();

    /**
     * 初始化数据
     * @param view 页面
     */
    void initData(IFormView view);

    /**
     * 抽象点击事件
     * @param view 页面
     * @param name 点击组件的标识
     */
    void click(IFormView view,String name);

    /**
     * 保存照片(针对简历档案照片存储)，数据结构与查询结构保持一致，根据ID更新即可
     * @param id 主键ID
     * @param photoUrl 照片值
     */
    void savePhoto(Object id, String photoUrl);

}
