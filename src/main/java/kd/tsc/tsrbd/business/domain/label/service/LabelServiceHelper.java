/*
 * Wraps data access for personal and public labels: duplicate-name lookups, loading labels by id,
 * bulk deletes by id or by label id, and the warning tip for a name that already exists. Two
 * HRBaseServiceHelper instances, one per label entity, are held per helper object and serve every
 * read. Name lookups fetch at most one row, so a caller learns only whether a match exists, while
 * the id lookups return id, number, enable and tagobjtype for each match. getFieldTip builds the
 * tip, bound to the name field, that a caller can show after a name lookup finds a match.
 */
package kd.tsc.tsrbd.business.domain.label.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FieldTip;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * @Description : 标签服务类
 */
public class LabelServiceHelper {
    /**
     * Private so that instances come only from getInstance.
     */
    private LabelServiceHelper() {
    }

    /**
     * Nothing in this class assigns this field, so it stays null unless set elsewhere.
     */
    private static LabelServiceHelper labelServiceHelper = null;

    public static LabelServiceHelper getInstance() {
        // While the field is empty, each call returns a new helper built by the private
        // constructor, with its own pair of entity helpers.
        if (HRObjectUtils.isEmpty(labelServiceHelper)) {
            return new LabelServiceHelper();
        }
        return labelServiceHelper;
    }

    /**
     * Entity helper for personal labels, used by both getIndividualLabels overloads.
     */
    private HRBaseServiceHelper individualLabelService = new HRBaseServiceHelper("tsrbd_individuallabel");
    private HRBaseServiceHelper publicLabelService     = new HRBaseServiceHelper("tsrbd_publiclabel");

    /**
     * 获取个人标签
     *
     * @param name 标签名称，用于重复性校验
     * @return 个人标签集合
     */
    public DynamicObject[] getIndividualLabels(String name) {
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("labelcategory", "=", "A"));
        // Limits the duplicate check to labels created by the current user, so two users may each
        // have a personal label with the same name.
        qFilters.add(new QFilter("creator", "=", Long.valueOf(RequestContext.get().getUserId())));
        qFilters.add(new QFilter("name", "=", name));

        String selectProperties = "id";
        // The empty order string and top count of 1 return at most one id, so a non-empty array
        // means the name is taken.
        return individualLabelService.query(selectProperties, qFilters.toArray(new QFilter[]{}), "", 1);
    }

    /**
     * 获取个人标签
     *
     * @param ids 个人标签ids
     * @return 个人标签集合
     */
    public DynamicObject[] getIndividualLabels(List<Long> ids) {
        List<QFilter> qFilters = new ArrayList<>();
        // An empty or null id list is passed straight to the in filter; the result for that case
        // depends on QFilter and the query.
        qFilters.add(new QFilter("id", "in", ids));

        String selectProperties = "id,number,enable,tagobjtype";
        return individualLabelService.query(selectProperties, qFilters.toArray(new QFilter[]{}));
    }

    /**
     * 批量删除实体
     *
     * @param entityName 实体名称
     * @param ids        实体id
     */
    public void delete(String entityName, List<Long> ids) {
        List<QFilter> qFilterList = new ArrayList<>();
        qFilterList.add(new QFilter("id", "in", ids));
        // Deletes every row of the given entity whose id is in the list, through
        // DeleteServiceHelper rather than the label helpers, so any entity name works.
        DeleteServiceHelper.delete(entityName, qFilterList.toArray(new QFilter[]{}));
    }

    /**
     * 根据标签寻找标签与标签集合中间存储数据列表批量删除
     *
     * @param entityName 实体名称
     * @param labels     标签
     */
    public void deleteTagByLabels(String entityName, List<Long> labels) {
        List<QFilter> qFilterList = new ArrayList<>();
        // Matches on labelid rather than id, removing all linking rows that point at any of the
        // given labels.
        qFilterList.add(new QFilter("labelid", "in", labels));
        DeleteServiceHelper.delete(entityName, qFilterList.toArray(new QFilter[]{}));
    }

    /**
     * 获取公共标签
     *
     * @param name 标签名称，用于重复性校验
     * @return 公共标签集合
     */
    public DynamicObject[] getPublicLabels(String name) {
        List<QFilter> qFilters = new ArrayList<>();
        // Unlike the personal check, there is no creator filter, so the name is checked across all
        // public labels of category B.
        qFilters.add(new QFilter("labelcategory", "=", "B"));
        qFilters.add(new QFilter("name", "=", name));

        // Returns number and createorg instead of id, so callers can see which record and
        // organisation hold the name.
        String selectProperties = "number,createorg";
        return publicLabelService.query(selectProperties, qFilters.toArray(new QFilter[]{}), "", 1);
    }

    public DynamicObject queryOriginalOne(String selectProperties, Long id) {
        // Always reads from the public label entity, whatever the id refers to.
        return publicLabelService.queryOriginalOne(selectProperties, id);
    }

    /**
     * 获取公共标签
     *
     * @param ids 公共标签ids
     * @return 公共标签集合
     */
    public DynamicObject[] getPublicLabels(List<Long> ids) {
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("id", "in", ids));

        String selectProperties = "id,number,enable,tagobjtype";
        // Same projection as the personal id lookup, so callers can treat both result arrays
        // alike.
        return publicLabelService.query(selectProperties, qFilters.toArray(new QFilter[]{}));
    }

    /**
     * 构造名称重复的FieldTips对象
     */
    public FieldTip getFieldTip() {
        // String.format gets no arguments here, so the localized text is returned as loaded.
        String confirmTip = String.format(ResManager.loadKDString("名称已存在，请修改。", "IndividualLabelEdit_0", "tsc-tsrbs-formplugin"));
        // 提示级别、提示类型、控件Key、提示内容
        FieldTip tip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, "name", confirmTip);
        // 控制修改某个值时消除提示
        DeleteRule deleteRule = new DeleteRule();
        // 使消除提示规则生效的动作
        deleteRule.setAction("isChange");
        // 状态改变使规则生效的字段
        deleteRule.setFields(Collections.singletonList("name"));
        // 是否可通过
        tip.setSuccess(false);
        // With the delete rule on the isChange action for name, the warning clears once the user
        // edits the name field; setSuccess(false) marks the field as not passing.
        tip.setDeleteRule(deleteRule);

        return tip;
    }

}
