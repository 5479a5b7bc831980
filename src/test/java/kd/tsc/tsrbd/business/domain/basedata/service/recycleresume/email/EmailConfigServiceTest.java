/*
 * Tests how the mail-configuration service fills a mailbox form from a stored server preset, or
 * guesses the server when there is none. Each test builds a fresh form in setUp with an address
 * and the imap protocol, then calls setEmailConfig with the modify action and reads the form model
 * and the tips hyperlink.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Hyperlink;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ServiceRegistry;

class EmailConfigServiceTest {

    /**
     * Rebuilt for every test, so values set by one test never reach the next.
     */
    FormView view;
    Hyperlink tips;

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        ServiceRegistry.clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        RequestContext.set(context);
        view = new FormView("tsrbd_cfgmail");
        // The tips link is added to the view so the service can show it or hide it and set its
        // URL.
        tips = view.addControl(new Hyperlink("tipslink"));
        view.getModel().setValue("emailaddr", "hr@example.com");
        view.getModel().setValue("protocoltype", "imap");
    }

    /**
     * Saves a mailbox through saveEmailConfig, then reads the preset back by domain suffix and
     * protocol, so the later form lookup can find it. With useAuthCode the preset is flagged as
     * needing an auth code and given a URL for the tips link.
     */
    void savePreset(boolean useAuthCode) {
        DynamicObject mailInfo = BusinessDataServiceHelper.newDynamicObject("tsrbd_cfgmail");
        mailInfo.set("emailaddr", "someone@example.com");
        mailInfo.set("serveraddr", "mail.example.com");
        mailInfo.set("protocoltype", "imap");
        mailInfo.set("port", 993);
        mailInfo.set("isusessl", true);
        EmailConfigService.getInstance().saveEmailConfig(mailInfo);
        if (useAuthCode) {
            DynamicObject preset = EmailConfigService.getInstance().getMailConfigBySuffixAndProtocoltype("@example.com", "imap");
            preset.set("isuseauthcode", true);
            preset.set("authurl", "https://example.com/authcode");
            // Writing the changed preset back to the store is what makes the auth-code flag
            // visible to setEmailConfig.
            MemoryStore.save("tsrbd_cfgmailprop", new DynamicObject[]{preset});
        }
    }

    @Test
    void modifyFillsServerFromPresetAndShowsAuthCodeTips() {
        savePreset(true);
        EmailConfigService.getInstance().setEmailConfig(view, "modify");
        IDataModel model = view.getModel();
        assertEquals("mail.example.com", model.getValue("serveraddr"));
        // The preset port comes back as the string "993", while the guessed port in the next test
        // is the integer 993.
        assertEquals("993", model.getValue("port"));
        assertTrue((Boolean) model.getValue("isusessl"));
        assertTrue(tips.isVisible());
        assertEquals("https://example.com/authcode", tips.getUrl());
    }

    @Test
    void withoutPresetGuessesServerAndPort() {
        // Setting SSL first matters: with SSL on and no preset, the guess gives port 993; the
        // server becomes the protocol plus the domain, so "imap" and "example.com" give
        // "imap.example.com".
        view.getModel().setValue("isusessl", true);
        EmailConfigService.getInstance().setEmailConfig(view, "modify");
        assertEquals("imap.example.com", view.getModel().getValue("serveraddr"));
        assertEquals(993, view.getModel().getValue("port"));
        assertFalse(tips.isVisible());
    }
}
