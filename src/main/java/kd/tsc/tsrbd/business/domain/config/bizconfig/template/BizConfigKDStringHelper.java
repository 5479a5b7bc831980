/*
 * Supplies three localized prompt texts for the business configuration template: no view
 * permission, no edit permission and an empty-required-value message, each loaded from the same
 * resource project by its own key.
 */
package kd.tsc.tsrbd.business.domain.config.bizconfig.template;

import kd.bos.dataentity.resource.ResManager;

public class BizConfigKDStringHelper {

    public static String noViewPrivilege() {
        return ResManager.loadKDString("您没有查询权限", "BizConfigTemplatePlugin_0",
                "tsc-tsrbd-formplugin", new Object[0]);
    }

    public static String noEditPrivilege() {
        return ResManager.loadKDString("您没有修改权限", "BizConfigTemplatePlugin_2",
                "tsc-tsrbd-formplugin", new Object[0]);
    }

    public static String requiredEmpty() {
        return ResManager.loadKDString("不能为空", "BizConfigTemplatePlugin_1",
                "tsc-tsrbd-formplugin", new Object[0]);
    }
}
