/*
 * Runs the attachment helpers end to end against the in-memory store and the shared temporary-file
 * cache. A file is put in the temp cache, uploaded to a path built from the entity and bill id,
 * saved as a bos_attachment row, and copied back to a new temp file. The second test covers
 * binding copies to a panel and what happens on empty and null lists.
 */
package kd.tsc.tsrbd.business.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ServiceRegistry;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class BizAttachmentUtilTest {

    /**
     * Temp cache of the common factory; the test writes the source file through it and reads the
     * copied file back through it.
     */
    private final TempFileCache temp = CacheFactory.getCommonCacheFactory().getTempFileCache();

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        ServiceRegistry.clear();
    }

    @Test
    void uploadedFileIsCopiedBackToATemporaryFile() throws Exception {
        String tempUrl = temp.saveAsFullUrl("cv.txt", new ByteArrayInputStream("cv".getBytes(StandardCharsets.UTF_8)), 60);
        List<Map<String, Object>> attachments = new ArrayList<>();
        attachments.add(BizAttachmentUtil.buildAttachment("tsrbd_recruchnlnm", tempUrl, "cv.txt", 2L, "success"));
        BizAttachmentUtil.uploadAndSaveAttachments("tsrbd_recruchnlnm", 5L, "attachmentpanel", attachments);
        // Upload rewrites the map's url in place to the stored path, which starts with /tsrbd/,
        // the entity number and the bill id 5.
        String path = (String) attachments.get(0).get("url");
        assertTrue(path.startsWith("/tsrbd/tsrbd_recruchnlnm/5/"));
        // The saved bos_attachment row for bill 5 must hold that same path.
        DynamicObject[] saved = new HRBaseServiceHelper("bos_attachment").query(new QFilter("pkid", "=", 5L).toArray());
        assertEquals(path, saved[0].getString("url"));

        // The copy step is given a download link whose path parameter is the stored path.
        attachments.get(0).put("url", "http://localhost/ierp/attachment/download.do?path=" + path);
        Map<String, Object> copy = BizAttachmentUtil.copyAndSaveTempAttachments(attachments).get(0);
        // The copy gets a new temp url with the original bytes, billPkId reset to "0" and
        // entityNum kept.
        assertNotEquals(tempUrl, copy.get("url"));
        assertEquals("cv", new String(temp.getInputStream((String) copy.get("url")).readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("0", copy.get("billPkId"));
        assertEquals("tsrbd_recruchnlnm", copy.get("entityNum"));
    }

    @Test
    void copiesAreBoundToThePanelAndEmptyListsUploadNothing() {
        AttachmentPanel panel = new AttachmentPanel("attachmentpanel");
        Map<String, Object> source = BizAttachmentUtil.buildAttachment("tsrbd_x", "/a", "a.pdf", 9L, "success");
        BizAttachmentUtil.bindAttachments(panel, Collections.singletonList(source));
        // The panel value is a list of maps; the bound map must be a new map, not the source
        // itself.
        Map<?, ?> bound = (Map<?, ?>) ((List<?>) panel.getValue()).get(0);
        assertEquals("a.pdf", bound.get("name"));
        assertTrue(bound != source);
        // A null list gives an empty result instead of failing.
        assertTrue(BizAttachmentUtil.copyAttachments(null).isEmpty());
        // An empty list saves nothing, so after both calls exactly one bos_attachment row exists.
        BizAttachmentUtil.uploadAttachments("tsrbd_x", 1L, "attachmentpanel", new ArrayList<>());
        BizAttachmentUtil.uploadAttachments("tsrbd_x", 1L, "attachmentpanel", Collections.singletonList(source));
        assertEquals(1, new HRBaseServiceHelper("bos_attachment").query(new QFilter[0]).length);
    }
}
