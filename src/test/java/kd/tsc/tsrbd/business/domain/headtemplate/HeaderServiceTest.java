/*
 * Tests AbstractHeaderService through CandidateHeader, a small subclass that wires its initData
 * and click hooks to the base class's protected helpers. header() builds a FormView with the
 * rsmId, stdRsmId and photo custom params, a label, an image, a blacklist icon control and a
 * parent form. The parent form id is one of the inputs that change how the photo is shown. The
 * tests check the model values, control states and urls the helpers set, the pages the clicks
 * open, and the static lookups for similar resumes and master resumes.
 */
package kd.tsc.tsrbd.business.domain.headtemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class HeaderServiceTest {

    /** A caller's header card, as the candidate pages plug it in. */
    static class CandidateHeader extends AbstractHeaderService {
        public List<String> getHideItemList(IFormView view) {
            return Collections.emptyList();
        }

        public List<String> getClickListeners() {
            return Collections.singletonList("flexpanelap7");
        }

        public List<String> getItemClickListeners() {
            return Collections.emptyList();
        }

        /**
         * Each helper takes its id straight from the custom params set by header(), so a null
         * rsmId or photo reaches the helper unchanged.
         */
        public void initData(IFormView view) {
            setDeliveryInfo(view.getModel(), view.getFormShowParameter().getCustomParam("rsmId"));
            setStdRsmInfo(view, view.getFormShowParameter().getCustomParam("stdRsmId"));
            setPhoto(view, view.getFormShowParameter().getCustomParam("photo"));
        }

        public void click(IFormView view, String name) {
            Long stdRsmId = view.getFormShowParameter().getCustomParam("stdRsmId");
            // Any name other than "flexpanelap7" opens the blacklist page, so a click on
            // "blacklisticon" takes the else branch.
            if ("flexpanelap7".equals(name)) {
                openSuspectedPage(view, stdRsmId);
            } else {
                openBlacklistInfoPage(view, stdRsmId);
            }
        }

        public void savePhoto(Object id, String photoUrl) {
        }

        /**
         * Gives the test access to the protected setPhotoHide; passing true disables the
         * "flexpanelap3" panel, as the second test checks.
         */
        void hidePhoto(IFormView view) {
            setPhotoHide(view, true);
        }
    }

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
    }

    static DynamicObject save(String entity, Object... keyValues) {
        // Takes alternating keys and values like the other test helpers. saveOne gives the row the
        // primary key that callers read through getPkValue.
        DynamicObject row = new DynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        new HRBaseServiceHelper(entity).saveOne(row);
        return row;
    }

    private FormView header(Object rsmId, long stdRsmId, String photo, String parentFormId) {
        FormView view = new FormView("tstpm_headinfo");
        view.getFormShowParameter().setCustomParam("rsmId", rsmId);
        view.getFormShowParameter().setCustomParam("stdRsmId", stdRsmId);
        view.getFormShowParameter().setCustomParam("photo", photo);
        view.addControl(new Label("labelap"));
        view.addControl(new Image("photo"));
        view.addControl(new Control("blacklisticon"));
        // The parent view's form id, "tstpm_rsm" or "tssrm_appfile_view" here, is what the photo
        // helpers see as the calling page.
        view.setParentView(new FormView(parentFormId));
        return view;
    }

    @Test
    void headerCardShowsDeliverySimilarResumesBlacklistAndPhoto() {
        DynamicObject delivery = new DynamicObject();
        delivery.set("applytime", new Date(0L));
        DynamicObject channel = new DynamicObject();
        channel.set("name", "Campus site");
        delivery.set("recruchnlnm", channel);
        Object rsmId = save("tstpm_rsm", "delivery", delivery).getPkValue();
        DynamicObject master = save("tstpm_stdrsm", "datastatus", "1");
        // The master row's mid points at itself and the second row's mid points at the master.
        // getStdRsmByMid then turns the second row's id into the master row.
        master.set("mid", master.getPkValue());
        new HRBaseServiceHelper("tstpm_stdrsm").saveOne(master);
        long stdRsmId = (Long) save("tstpm_stdrsm", "mid", master.getPkValue(), "datastatus", "0").getPkValue();
        save("tstpm_stdrsmsimilar", "stdrsm", stdRsmId, "similarrsm", 51L, "duplicatetype", "1");
        save("tstpm_stdrsmsimilar", "stdrsm", stdRsmId, "similarrsm", 52L, "duplicatetype", "1");
        // Only rows with duplicatetype "1" count as similar: 51 and 52 are returned, 53 is not, so
        // the label shows a count of 2.
        save("tstpm_stdrsmsimilar", "stdrsm", stdRsmId, "similarrsm", 53L, "duplicatetype", "2");

        FormView view = header(rsmId, stdRsmId, "photo/li.png", "tstpm_rsm");
        new CandidateHeader().initData(view);
        assertEquals("Campus site", view.getModel().getValue("dlychannel"));
        // An apply time of epoch 0 is written to the model as a formatted string that contains "
        // UTC".
        assertTrue(((String) view.getModel().getValue("applytime")).contains(" UTC"));
        assertEquals(new HashSet<>(Arrays.asList(51L, 52L)), AbstractHeaderService.getSimilarByStdRsmId(stdRsmId));
        assertEquals("疑似 2", ((Label) view.getControl("labelap")).getText());
        assertEquals(master.getPkValue(), AbstractHeaderService.getStdRsmByMid(stdRsmId).getPkValue());
        assertTrue(view.getControl("blacklisticon").isVisible());
        // The url is the photo path from the custom params with the file-server prefix added. The
        // image is still disabled, so it cannot be edited here.
        assertEquals("/fileserver/photo/li.png", ((Image) view.getControl("photo")).getUrl());
        assertFalse(view.getControl("photo").isEnable());
        // The header also marks "flexpanelap13" as not clickable through the control metadata.
        assertEquals(false, view.controlMetadata.get("flexpanelap13").get("clickable"));
    }

    @Test
    void headerCardWithoutSimilarOrBlacklistHidesThemAndAppFilePhotoFollowsTheFileStatus() {
        DynamicObject stdRsm = save("tstpm_stdrsm", "datastatus", "0");
        long stdRsmId = (Long) stdRsm.getPkValue();
        stdRsm.set("mid", stdRsmId);
        new HRBaseServiceHelper("tstpm_stdrsm").saveOne(stdRsm);
        Object appFileId = save("tspr_appfile", "filestatus", "B").getPkValue();
        // This rsm row has no delivery, so applytime stays null. No similar rows exist, so the
        // "flexpanelap7" panel is hidden.
        FormView view = header(save("tstpm_rsm").getPkValue(), stdRsmId, null, "tssrm_appfile_view");
        // With the app-file parent, the id param points at a "tspr_appfile" row with file status
        // "B". With no photo given, the default person image is shown and stays disabled.
        view.getFormShowParameter().setCustomParam("id", appFileId);
        new CandidateHeader().initData(view);
        assertNull(view.getModel().getValue("applytime"));
        assertFalse(view.getControl("flexpanelap7").isVisible());
        assertFalse(view.getControl("blacklisticon").isVisible());
        assertEquals("/images/pc/emotion/default_person_82_82.png", ((Image) view.getControl("photo")).getUrl());
        assertFalse(view.getControl("photo").isEnable());
        // An id with no matching row yields null rather than an error.
        assertNull(AbstractHeaderService.getStdRsmByMid(999L));

        new CandidateHeader().hidePhoto(view);
        assertFalse(view.getControl("flexpanelap3").isEnable());
    }

    @Test
    void headerClicksOpenTheSuspectedAndBlacklistPages() {
        // The rsmId and photo are null because the click handlers only read stdRsmId.
        FormView view = header(null, 5L, null, "tstpm_rsm");
        new CandidateHeader().click(view, "flexpanelap7");
        new CandidateHeader().click(view, "blacklisticon");
        assertEquals("tstpm_suspected", view.shownForms.get(0).getFormId());
        assertEquals(ShowType.MainNewTabPage, view.shownForms.get(0).getOpenStyle().getShowType());
        // The suspected page gets the id as "id" and opens in a new main tab, while the blacklist
        // page gets it as "stdrsm.id".
        assertEquals(5L, (Long) view.shownForms.get(0).getCustomParam("id"));
        assertEquals("tstpm_blacklistdetail", view.shownForms.get(1).getFormId());
        assertEquals(5L, (Long) view.shownForms.get(1).getCustomParam("stdrsm.id"));
    }
}
