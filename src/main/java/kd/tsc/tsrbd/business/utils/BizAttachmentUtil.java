/*
 * Copies attachment descriptor maps and moves their files between storage areas. copyAttachments
 * rebuilds each map with a fresh uid. copyAndSaveTempAttachments also copies each file into the
 * temporary file cache, and bindAttachments hands the copies to a form panel.
 * uploadAndSaveAttachments moves temp files into the file service and binds them to a record, and
 * uploadAttachments only binds.
 */
package kd.tsc.tsrbd.business.utils;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

public class BizAttachmentUtil {

    private static final Log logger = LogFactory.getLog(BizAttachmentUtil.class);

    private static final FileService fileService = FileServiceFactory.getAttachmentFileService();

    private static final TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();


    /**
     * 复制附件
     */
    public static List<Map<String, Object>> copyAttachments(List<Map<String, Object>> sourceAttachments) {
        // Null or empty input yields a new empty list, so callers can iterate without a null
        // check.
        if (sourceAttachments == null || sourceAttachments.size() == 0) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> newAttachments = new ArrayList<>(sourceAttachments.size());
        for (Map<String, Object> map : sourceAttachments) {
            // Source maps must hold String entityNum, url, name and status and a Long or null
            // size, or the cast throws ClassCastException; no other keys are carried over.
            Map<String, Object> newAttachment = buildAttachment((String)map.get("entityNum"),
                    (String)map.get("url"),(String)map.get("name"), (Long)map.get("size"),(String)map.get("status"));
            newAttachments.add(newAttachment);
        }
        return newAttachments;
    }
    /**
     * 复制并另存为临时文件
     */
    public static List<Map<String, Object>> copyAndSaveTempAttachments(List<Map<String, Object>> sourceAttachments) {
        List<Map<String, Object>> attachments = copyAttachments(sourceAttachments);
        for (Map<String, Object> map : attachments) {
            String url = (String)map.get("url");
            String name = (String)map.get("name");
            // The source maps keep their original URLs, because copyAttachments built new maps.
            String tempUrl = saveAsTempFile(url,name);
            map.put("url", tempUrl);
        }
        return attachments;
    }
    /**
     * 构建一个附件
     * @param formId 实体
     * @param url 文件地址
     * @param name 文件名称
     * @param size 文件大小
     * @param status 上传状态
     */
    public static Map<String, Object> buildAttachment(String formId,String url,String name,Long size,String status) {
        Map<String, Object> attachment = new HashMap<>();
        attachment.put("url", url);
        // The uid reads rc-upload-<current millis>-<0..99>, e.g. rc-upload-1000-7.
        attachment.put("uid", "rc-upload-"+System.currentTimeMillis() + "-" + new SecureRandom().nextInt(100));
        attachment.put("name", name);
        attachment.put("size", size);
        attachment.put("status", status);
        attachment.put("entityNum", formId);
        attachment.put("billPkId", "0");

        return attachment;
    }

    /**
     * 复制并绑定附件到AttachmentPanel
     */
    public static void bindAttachments(AttachmentPanel attachmentpanel, List<Map<String, Object>> sourceAttachments) {
        List<Map<String, Object>> attachments = copyAttachments(sourceAttachments);
        attachmentpanel.upload(attachments);
    }

    /**
     * 把http url转换为临时文件
     * @param url http地址：/download.do?path=xxx
     * @param name 文件名称
     * @return tempfileUrl
     */
    private static String saveAsTempFile(String url, String name) {
        // Precondition: url must contain download.do?path=, and the text after it is the file
        // service path, e.g. /download.do?path=a/b.pdf gives a/b.pdf. Without the marker, index 1
        // does not exist and the split throws.
        String path = url.split("download.do\\?path=")[1];
        logger.info("BizAttachmentUtil.saveAsTempFile url={},path={}", url,path);
        InputStream inputStream = fileService.getInputStream(path);
        // The stream is saved in the temp cache under the given name with an expiry argument of
        // 2*60*60 = 7200.
        String tempUrl = tempFileCache.saveAsFullUrl(name,inputStream,2*60*60);
        logger.info("BizAttachmentUtil.saveAsTempFile tempUrl={}", tempUrl);
        return tempUrl;
    }

    /**
     * 保存附件到上传服务
     * 调用 AttachmentServiceHelper.saveTempToFileService
     * 将tempfile转换为url
     */
    public static void uploadAndSaveAttachments(String formId,Object pkId,String attachKey,List<Map<String, Object>> attachments) {
        if(attachments!=null && attachments.size()>0){
            String appId = BizAppServiceHelp.getAppIdByFormNum(formId);
            for (Map<String, Object> attachment : attachments) {
                // Each url is overwritten in place with the stored file service URL, so upload
                // binds those under attachKey and the caller's list keeps them.
                String result = AttachmentServiceHelper.saveTempToFileService((String)attachment.get("url"),appId,formId,pkId,(String)attachment.get("name"));
                logger.info("BizAttachmentUtil.uploadAndSaveAttachments url={}", result);
                attachment.put("url",result);
            }
            AttachmentServiceHelper.upload(formId, pkId, attachKey, attachments);
            logger.info("BizAttachmentUtil.uploadAndSaveAttachments upload");
        }
    }

    /**
     * Binds already stored attachments without converting URLs; null or empty lists do nothing.
     */
    public static void uploadAttachments(String formId,Object pkId,String attachKey,List<Map<String, Object>> attachments){
        if (attachments != null ){
            if(attachments.size() > 0){
                AttachmentServiceHelper.upload(formId, pkId, attachKey, attachments);
                logger.info("BizAttachmentUtil.uploadAndSaveAttachments upload");
            }
        }
    }
}
