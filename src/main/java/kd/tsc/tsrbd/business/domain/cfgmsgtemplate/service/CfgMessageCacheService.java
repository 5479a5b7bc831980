/*
 * Stores and reads back, in the shared app cache named tsc_tsrbd_msgtemplate, the last message
 * template id per global session, push scene and receiver type. Save and get build the key the
 * same way, so a get finds only what a save wrote in the same session.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import kd.bos.context.RequestContext;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;

/**
 * @description: 消息模板-发送消息缓存服务
 */
public class CfgMessageCacheService {

    public static final IAppCache APP_CACHE = AppCache.get("tsc_tsrbd_msgtemplate");

    private CfgMessageCacheService() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 获取最近一次消息模板
     *
     * @param msgPushSceneId 场景
     * @param msgRecvTypeId  收件对象
     * @return templateId
     */
    public static String getLatestMsgTemplateId(Long msgPushSceneId, Long msgRecvTypeId) {
        String globalSessionId = RequestContext.get().getGlobalSessionId();
        // The key is the session id followed directly by both ids, e.g. session "abc", scene 1,
        // type 2 gives "abc12".
        String cacheKey = globalSessionId + msgPushSceneId + msgRecvTypeId;
        return APP_CACHE.get(cacheKey, String.class);
    }

    /**
     * 保存最近一次消息模板
     *
     * @param msgPushSceneId 场景
     * @param msgRecvTypeId  收件对象
     * @param msgTemplateId  templateId
     */
    public static void saveLatestMsgTemplateId(Long msgPushSceneId, Long msgRecvTypeId, Long msgTemplateId) {
        String globalSessionId = RequestContext.get().getGlobalSessionId();
        String cacheKey = globalSessionId + msgPushSceneId + msgRecvTypeId;
        // The id is stored as a string, which is why the getter reads it back with String.class.
        APP_CACHE.put(cacheKey, msgTemplateId.toString());
    }

}
