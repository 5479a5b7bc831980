/*
 * Lists configuration containers shown as lists; each public formId is tsrbd_ plus the lower-case
 * constant name, so WORKADDR gives tsrbd_workaddr.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 业务配置页中以列表显示的配置：常量名小写为页面上的容器标识，formId 为容器中显示的列表
 */
public enum ShowList {

    RQMTPROC("tsrbd_rqmtproc"),
    RECRUSTGNEW("tsrbd_recrustgnew"),
    RECRUSTATNEW("tsrbd_recrustatnew"),
    CFGRESURULE("tsrbd_cfgresurule"),
    RECRUCHNLNM("tsrbd_recruchnlnm"),
    INTERVIEWTYPE("tsrbd_interviewtype"),
    OFFERTEMPLATE("tsrbd_offertemplate"),
    WORKADDR("tsrbd_workaddr");

    public final String formId;

    ShowList(String formId) {
        this.formId = formId;
    }
}
