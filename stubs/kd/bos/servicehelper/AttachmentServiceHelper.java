// Stand-in for the Kingdee platform's attachment service: files go to the file service, attachment records are
// bos_attachment rows in the store.
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.id.ID;
import kd.bos.orm.MemoryStore;

public class AttachmentServiceHelper {

    /** Moves a temporary file to the file service and returns its path there. */
    public static String saveTempToFileService(String tempUrl, String appId, String formId, Object pkId, String name) {
        String path = "/" + appId + "/" + formId + "/" + pkId + "/" + ID.genLongId() + "/" + name;
        return FileServiceFactory.getAttachmentFileService().upload(path,
                CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(tempUrl));
    }

    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachment : attachments) {
            DynamicObject row = MemoryStore.newRow("bos_attachment");
            row.set("formid", formId);
            row.set("pkid", pkId);
            row.set("attachkey", attachKey);
            attachment.forEach(row::set);
            MemoryStore.save("bos_attachment", new DynamicObject[]{row});
        }
    }
}
