/*
 * Names a configuration container shown as a form; OFFERCONFIG's public formId is
 * tsrbd_offerconfig.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 业务配置页中以表单显示的配置：常量名小写为页面上的容器标识，formId 为容器中显示的配置表单
 */
public enum ShowForm {

    OFFERCONFIG("tsrbd_offerconfig");

    public final String formId;

    ShowForm(String formId) {
        this.formId = formId;
    }
}
