/*
 * Helpers to find a view's parent page and to build page ids that repeat for the same data.
 */
package kd.tsc.tsrbd.common.utils;

import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;

/**
 * 页面工具：父页面与页面id
 */
public class PageUtils {

    private PageUtils() {
    }

    /**
     * 获取父页面：按父页面id从会话中取，取不到时用视图自身的父页面
     */
    public static IFormView getParentView(IFormView view) {
        // Prefers the page that the current session holds under the show parameter's parent page
        // id, and falls back to the view's own parent when the session has none.
        IFormView parentView = SessionManager.getCurrent().getView(view.getFormShowParameter().getParentPageId());
        return parentView == null ? view.getParentView() : parentView;
    }

    /**
     * 同一数据在同一根页面下的固定页面id，用于重复打开时定位到已打开的页签
     */
    public static String getPageId(String pkId, String appId, String formId, String rootPageId) {
        // pkId 7, appId tsrbd, formId f and rootPageId r give tsrbd_f_7_r; a null part appears as
        // the text null.
        return appId + "_" + formId + "_" + pkId + "_" + rootPageId;
    }
}
