/*
 * Fills the header area of resume and application-file pages and opens the pages reached from it,
 * as a base for HeaderService implementations. Subclasses call the protected helpers from their
 * own initData and click code. setDeliveryInfo writes channel and apply time into the model,
 * setStdRsmInfo shows the suspected-duplicate count and blacklist icon for a standard resume, and
 * setPhoto sets the picture and decides whether it can be changed. The two static queries resolve
 * a standard resume through its mid field and collect its similar resumes, and the open methods
 * show follow-up pages for a standard resume id.
 */
package kd.tsc.tsrbd.business.domain.headtemplate;

import com.google.common.collect.ImmutableMap;

import java.time.Instant;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class AbstractHeaderService implements HeaderService {
    private static final long serialVersionUID = -6433393034342892431L;
    protected final Log logger = LogFactory.getLog(AbstractHeaderService.class);

    /* 时间默认格式 */
    protected String DATA_FORMAT = "yyyy-MM-dd HH:mm";
    /* 时间格式 */
    protected String UTC = " UTC";
    /**
     * The format, suffix and field path are non-final instance fields, so a subclass can assign
     * other values before these helpers run; APPLY_TIME is a path into the delivery reference of
     * the tstpm_rsm record.
     */
    protected String APPLY_TIME = "delivery.applytime";

    protected void setDeliveryInfo(IDataModel model, Object rsmId) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_rsm");
        DynamicObject rsm = helper.loadSingle(rsmId);
        // 设置应聘渠道
        model.setValue("dlychannel", rsm.getString("delivery.recruchnlnm.name"));
        // Without an apply time only the channel is filled, and the applytime field keeps whatever
        // it held before.
        if(rsm.getDate(APPLY_TIME) == null) {
            return;
        }
        // 显示时区因子
        Calendar ca = Calendar.getInstance();
        TimeZone tz = ca.getTimeZone();
        // The offset comes from the JVM default time zone and is the standard one, ignoring
        // daylight saving. An eight-hour offset has the id +08:00, so the field reads as the
        // formatted time followed by " UTC+08:00"; a zero offset has the id Z.
        String zoneId  = tz.toZoneId().getRules().getStandardOffset(Instant.now()).getId();
        String applyTime = HRDateTimeUtils.format(rsm.getDate(APPLY_TIME), DATA_FORMAT);
        model.setValue("applytime", applyTime+UTC+zoneId);
    }

    /**
     * 设置疑似简历
     */
    protected void setStdRsmInfo(IFormView view, Long stdRsmId){
        // 标准简历ID为0时无需查询疑似列表
        if(stdRsmId == 0){
            return;
        }
        Label label = view.getControl("labelap");
        Set<Long> set = getSimilarByStdRsmId(stdRsmId);
        if(set.isEmpty()){
            view.setVisible(false, "flexpanelap7");
        }else {
            // One similar resume shows the label text with no number after it; three show it
            // followed by 3.
            String num = set.size()==1 ? "" : String.valueOf(set.size());
            label.setText("疑似 " + num);
        }
        // The blacklist check runs whether or not similar resumes were found, and it reads the
        // record that mid points at rather than the one passed in.
        DynamicObject stdRsm = getStdRsmByMid(stdRsmId);
        if(stdRsm == null){
            return;
        }
        String dataStatus = stdRsm.getString("datastatus");
        // 需要显示的黑名单图标
        boolean isBlacklist = ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus);
        if (!isBlacklist) {
            // 不是黑名单数据，则隐藏 黑名单图标和黑名单图标面板
            view.setVisible(false,"flexpanelap71","blacklisticon");
        }
    }

    /**
     * Loads the standard resume by id and, when its mid differs from its own id, replaces it with
     * the record whose id equals mid. It returns null when the first load finds nothing.
     */
    public static DynamicObject getStdRsmByMid(Long stdRsmId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tstpm_stdrsm");
        DynamicObject rsm = helper.loadSingle(stdRsmId);
        if(HRObjectUtils.isEmpty(rsm)){
            return null;
        }
        if(rsm.getLong("id")!=rsm.getLong("mid")){
            QFilter filter = new QFilter("id", "=", rsm.getLong("mid"));
            rsm = helper.loadDynamicObject(filter);
        }
        return rsm;
    }


    public static Set<Long> getSimilarByStdRsmId(Long stdRsmId) {
        // Only rows with duplicatetype "1" count. The set drops repeated similarrsm ids, so the
        // number shown in the header is the count of distinct similar resumes.
        QFilter filter = new QFilter("stdrsm", "=", stdRsmId)
                .and(new QFilter("duplicatetype", "=", "1"));
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdrsmsimilar");
        DynamicObject[] dys = helper.query("stdrsm,similarrsm,stdrsmhis,duplicatetype", new QFilter[]{filter});
        return Arrays.stream(dys)
                .map(dy -> dy.getLong("similarrsm"))
                .collect(Collectors.toSet());
    }

    protected void openSuspectedPage(IFormView view, Long stdRsmId) {
        FormShowParameter formShowParameter = new FormShowParameter();
        // The page id is the caller's page id plus the form id, so it comes out the same each time
        // the page is opened from one view.
        formShowParameter.setPageId(view.getPageId() + "tstpm_suspected");
        formShowParameter.setFormId("tstpm_suspected");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setCustomParam("id", stdRsmId);
        view.showForm(formShowParameter);
    }

    protected void openBlacklistInfoPage(IFormView view, Long stdRsmId) {
        // 添加黑名单信息查看页面
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tstpm_blacklistdetail");
        fsp.setCaption(ResManager.loadKDString("黑名单详情", "HeadInfoPlugin_2", "tsc-tstpm-formplugin",
                new Object[0]));
        fsp.getOpenStyle().setShowType(ShowType.NonModal);
        // 设置子单据需要的参数
        fsp.setCustomParam("stdrsm.id",stdRsmId);
        view.showForm(fsp);
    }

    protected void setPhoto(IFormView view, String photoUrl) {
        Image photo = view.getControl("photo");
        // An empty URL falls back to the bundled default portrait.
        if (ObjectUtils.isNotEmpty(photoUrl)) {
            photo.setUrl(HRImageUrlUtil.getImageFullUrl(photoUrl));
        } else {
            photo.setUrl("/images/pc/emotion/default_person_82_82.png");
        }
        // 非申请档案页面不允许上传修改照片
        IFormView parentView = view.getParentView();
        if (null != parentView) {
            String formId = parentView.getFormShowParameter().getFormId();
            // Only the two application-file view forms can leave the photo editable; under any
            // other parent the photo and its click panel are turned off. Without a parent view
            // nothing past the URL is changed.
            if (!StringUtils.equals(formId, "tssrm_appfile_view") &&
                    !StringUtils.equals(formId, "tssrm_appfile_viewm")) {
                view.setEnable(false, "photo");
                Map<String, Object> ctrlMap = ImmutableMap.of(
                        "clickable", false);
                view.updateControlMetadata("flexpanelap13", ctrlMap);
            } else {
                // 根据申请档案状态控制上传文档
                Object pkId = view.getFormShowParameter().getCustomParam("id");
                HRBaseServiceHelper appFileHelper = ServiceHelperCache.getHrBaseServiceHelper("tspr_appfile");
                DynamicObject appFile = appFileHelper.queryOne(pkId);
                String appFileStatus = appFile.getString("filestatus");
                // Editing stays on only while filestatus is A or D. The record is read by the id
                // passed to this page as a custom parameter.
                if(!StringUtils.equals("A", appFileStatus) && !StringUtils.equals("D", appFileStatus)){
                    view.setEnable(false, "photo");
                } else {
                    view.setEnable(true, "photo");
                }
            }
        }
    }

    protected void setPhotoHide(IFormView view, boolean hide) {
        Image resumePic = view.getControl("photo");
        // Passing false leaves the control and the panel unchanged.
        if (hide) {
            resumePic.setTips(null);
            view.setEnable(Boolean.FALSE, "flexpanelap3");
        }
    }
}
