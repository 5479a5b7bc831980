/*
 * Looks up and applies mail-server settings for a mail-account form, keyed by address suffix (the
 * part from "@" on) and protocol type. setEmailConfig reads the address and protocol from the form
 * model and resolves an enabled tsrbd_cfgmailprop record through
 * getMailConfigBySuffixAndProtocoltype. With a record, it copies the server, port and SSL flag
 * into the form and sets the authorization-code tips link. Without one, it fills guessed defaults.
 * saveEmailConfig stores a form's settings as a new enabled record for later lookups.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Hyperlink;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class EmailConfigService {
    private static final String APP_KEY = "tsrbs";
    /**
     * Eagerly created shared instance; the class has no mutable fields, so all callers use this
     * one object.
     */
    private static EmailConfigService service = new EmailConfigService();

    private EmailConfigService(){}

    public static EmailConfigService getInstance(){
        return service;
    }

    public DynamicObject getMailConfigBySuffixAndProtocoltype(String suffix, String protocoltype){
        String cacheKey = "tsrbd_cfgmailprop" + suffix + protocoltype;

        // A non-empty cached JSON string is deserialized and returned without touching the
        // database; otherwise the query below runs and its result is returned directly.
        String emailConfigString = HRAppCache.get(APP_KEY).get(cacheKey, String.class);
        if(!HRStringUtils.isEmpty(emailConfigString)){
            return SerializationUtils.fromJsonString(emailConfigString, DynamicObject.class);
        }

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_cfgmailprop");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter suffixFilter = new QFilter("suffix", "=", suffix);
        QFilter protocolTypeFilter = new QFilter("protocoltype", "=", protocoltype);
        // Only enabled records matching both suffix and protocol qualify; a null result is what
        // setEmailConfig checks before falling back to defaults.
        DynamicObject emailConfig = serviceHelper.queryOne("authurl,isuseauthcode,protocoltype,issyspreset,isusessl,port,serveraddr,suffix",
                new QFilter[]{enableFilter, suffixFilter, protocolTypeFilter});
        return emailConfig;

    }

    /**
     * Only type "modify" copies the stored server, port and SSL flag into the form; any other
     * value leaves those fields alone and only updates the tips link.
     */
    public void setEmailConfig(IFormView view, String type) {
        IDataModel model = view.getModel();
        String emailAddr = (String) model.getValue("emailaddr");
        String protocolType = (String) model.getValue("protocoltype");
        if(HRStringUtils.isEmpty(emailAddr) || HRStringUtils.isEmpty(protocolType)){
            return;
        }
        String[] split = emailAddr.split("@");
        if (split.length == 1) {
            return;
        }
        String suffix = "@" + split[1];

        DynamicObject emailConfig = this.getMailConfigBySuffixAndProtocoltype(suffix, protocolType);
        if(emailConfig == null){
            setDefaultConfig(view, model, suffix, protocolType);
            return;
        }


        String serverAddress = emailConfig.getString("serveraddr");
        String port = emailConfig.getString("port");
        boolean useSSL = emailConfig.getBoolean("isusessl");
        if(HRStringUtils.equals("modify", type)){
            model.setValue("serveraddr", serverAddress);
            model.setValue("port", port);
            model.setValue("isusessl", useSSL);
        }

        setMailPasswordTips(emailConfig, view);
    }

    /**
     * 设置所有默认值
     */
    private void setDefaultConfig(IFormView view, IDataModel model, String suffix, String protocolType) {
        // With no stored record there is no authorization URL, so the tips link is hidden.
        view.setVisible(false, "tipslink");
        // Replacing "@" with "." builds a host name, e.g. "imap" and "@example.com" give
        // "imap.example.com".
        model.setValue("serveraddr", protocolType + suffix.replace('@', '.'));

        // The port follows the SSL flag already on the form: with SSL, 993 for "imap" and 995 for
        // any other protocol; without SSL, 143 and 110.
        boolean useSSL = (boolean) model.getValue("isusessl");
        if(useSSL){
            if(HRStringUtils.equals("imap", protocolType)){
                model.setValue("port", 993);
            }else{
                model.setValue("port", 995);
            }
        }else{
            if(HRStringUtils.equals("imap", protocolType)){
                model.setValue("port", 143);
            }else{
                model.setValue("port", 110);
            }
        }
    }

    public void setMailPasswordTips(DynamicObject mailConfig, IFormView view) {
        // When isuseauthcode is set, the tipslink hyperlink is shown and pointed at authurl;
        // otherwise it is hidden.
        boolean useAuthCode = mailConfig.getBoolean("isuseauthcode");
        String authUrl = mailConfig.getString("authurl");
        if (useAuthCode) {
            view.setVisible(true, "tipslink");
            Hyperlink hyperlink = (Hyperlink) view.getControl("tipslink");
            hyperlink.setUrl(authUrl);
        } else {
            view.setVisible(false, "tipslink");
        }
    }

    public void saveEmailConfig(DynamicObject emailInfo){
        String emailAddress = emailInfo.getString("emailaddr");
        String serverAddress = emailInfo.getString("serveraddr");
        String protocolType = emailInfo.getString("protocoltype");
        String port = emailInfo.getString("port");
        String useSSL = emailInfo.getString("isusessl");
        // The address must contain "@", since the suffix is built from the part after the first
        // one.
        String suffix = "@" + emailAddress.split("@")[1];
        Long userId = TSCRequestContext.getUserId();

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_cfgmailprop");
        DynamicObject emailConfig = serviceHelper.generateEmptyDynamicObject();
        emailConfig.set("suffix", suffix);
        emailConfig.set("port", port);
        emailConfig.set("isusessl", useSSL);
        emailConfig.set("protocoltype", protocolType);
        emailConfig.set("serveraddr", serverAddress);
        // The new record is created enabled, so getMailConfigBySuffixAndProtocoltype's enable
        // filter will match it; status "C" and the creator and time stamps are set here.
        emailConfig.set("status", "C");
        emailConfig.set("enable", "1");
        emailConfig.set("creator", userId);
        emailConfig.set("createtime", new Date());

        // Inserts a fresh object; no existing record with the same suffix and protocol is looked
        // up first.
        serviceHelper.saveOne(emailConfig);
    }




}
