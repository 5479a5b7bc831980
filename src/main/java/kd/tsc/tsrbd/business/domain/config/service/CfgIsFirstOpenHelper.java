/*
 * Builds the step-by-step guide for the configuration home page and sends it to the client.
 * showGuide asks getHomepageGuideData for a map holding one list under "guideItems". That list is
 * built from five calls to getGuideItemData. The map is then pushed as a "showGuide" action
 * through the view's IClientViewProxy. Each item targets a control by its key on the page id of
 * the same view.
 */
package kd.tsc.tsrbd.business.domain.config.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

public class CfgIsFirstOpenHelper {

    public static void showGuide(IFormView formView){
        IClientViewProxy proxy = formView.getService(IClientViewProxy.class);
        Map<String, Object> guideItems = getHomepageGuideData(formView);
        proxy.addAction("showGuide", guideItems);
    }

    private static Map<String, Object> getHomepageGuideData(IFormView formView){
        // The outer map holds one entry, and the list is sized for the five items added below.
        Map<String, Object> guideItemsData = Maps.newHashMapWithExpectedSize(1);
        List<Map<String,Object>> guideItems = Lists.newArrayListWithExpectedSize(5);
        // Titles and contents are looked up by resource key in the tsc-tsrbd-business project, and
        // the Chinese text is the default.
        String title0 = ResManager.loadKDString("招聘流程配置", "FuncIsFirstOpenHelper_0", "tsc-tsrbd-business");
        String title1 = ResManager.loadKDString("招聘职位配置", "FuncIsFirstOpenHelper_1", "tsc-tsrbd-business");
        String title2 = ResManager.loadKDString("渠道广告配置", "FuncIsFirstOpenHelper_2", "tsc-tsrbd-business");
        String title3 = ResManager.loadKDString("招聘过程配置", "FuncIsFirstOpenHelper_3", "tsc-tsrbd-business");
        String title5 = ResManager.loadKDString("基础配置", "FuncIsFirstOpenHelper_5", "tsc-tsrbd-business");
        String content0 = ResManager.loadKDString("完善招聘环节，状态，配置完整的招聘的流程", "FuncIsFirstOpenHelper_0_0", "tsc-tsrbd-business");
        String content1 = ResManager.loadKDString("创建和完善“初筛淘汰规则”等规则和基础资料", "FuncIsFirstOpenHelper_1_1", "tsc-tsrbd-business");
        String content2 = ResManager.loadKDString("创建和完善广告相关的基础资料和参数规则", "FuncIsFirstOpenHelper_2_2", "tsc-tsrbd-business");
        String content3 = ResManager.loadKDString("创建和完善招聘过程如“筛选，面试，笔试，测评，背景调查，录用，Offer“相关参数规则及基础资料", "FuncIsFirstOpenHelper_3_3", "tsc-tsrbd-business");
        String content5 = ResManager.loadKDString("创建并完善招聘过程相关的基础资料和参数规则。", "FuncIsFirstOpenHelper_5_5", "tsc-tsrbd-business");
        // All five items share this one icon.
        String iconUrl0 = "/images/pc/emotion/emotional_personal_center_100_100.png";
        // Every item uses the same layout: tip box 14 from the top and 0 from the left, show
        // position 3, no extended picture, and zero mask and arrow offsets. Only the title,
        // content, step and target control key differ between items.
        Map<String,Object> guideItem1 = getGuideItemData(iconUrl0, title0, content0, "1", 14, 0,
                formView.getPageId(), "rqmtpmainflex", 3, "",  0, 0,
                0);
        guideItems.add(guideItem1);
        Map<String,Object> guideItem2 = getGuideItemData(iconUrl0, title1, content1, "2", 14, 0,
                formView.getPageId(), "reqposmainflex", 3, "",  0, 0,
                0);
        guideItems.add(guideItem2);
        Map<String,Object> guideItem3 = getGuideItemData(iconUrl0, title2, content2, "3", 14, 0,
                formView.getPageId(), "admainflex", 3, "",  0, 0,
                0);
        guideItems.add(guideItem3);
        Map<String,Object> guideItem4 = getGuideItemData(iconUrl0, title3, content3, "4", 14, 0,
                formView.getPageId(), "key4", 3, "",  0, 0,
                0);
        guideItems.add(guideItem4);

        // Step values run 1, 2, 3, 4, 6 and no item carries step 5. This last item pairs the
        // title5 and content5 strings with step "6".
        Map<String,Object> guideItem6 = getGuideItemData(iconUrl0, title5, content5, "6", 14, 0,
                formView.getPageId(), "baseconfigmainflex", 3, "",  0, 0,
                0);
        guideItems.add(guideItem6);
        // The list keeps the order in which the items were added.
        guideItemsData.put("guideItems", guideItems);
        return guideItemsData;
    }

    /**
     * @param icoUrl 引导提示图标链接。
     * @param title  引导步骤标题。
     * @param content 引导步骤说明内容。
     * @param step 引导步骤，从1开始。
     * @param tiptop 提示文本框到顶部距离
     * @param tipleft 提示文本框到左边距离
     * @param pageId 引导组件所在页面id。
     * @param key 控件关键字。
     * @param showPos 提示显示位置。
     * @param extendPic 延展图片连接。
     * @param alltop 遮罩层相对控件的上偏移量。
     * @param allleft 遮罩层相对控件的左偏移量。
     * @param arrowOffset 提示箭头偏移量。
     * @return 引导项数据
     */
    private static Map<String,Object> getGuideItemData(String icoUrl, String title, String content,
                                                       String step, int tiptop, int tipleft, String pageId,
                                                       String key, int showPos, String extendPic,
                                                       int alltop, int allleft, int arrowOffset) {
        // Builds a two-level map. The tip sub-map holds what the prompt box shows along with its
        // own offset. The item level holds the page, the control key, the show position, the
        // picture and the mask offset.
        Map<String, Object> guideItem = Maps.newHashMapWithExpectedSize(6);
        Map<String, Object> tip = Maps.newHashMapWithExpectedSize(6);
        tip.put("icourl", icoUrl);
        tip.put("title", title);
        tip.put("content", content);
        tip.put("step", step);
        Map<String, Object> offset = Maps.newHashMapWithExpectedSize(2);
        offset.put("top", tiptop);
        offset.put("left", tipleft);
        // Both levels use the key "offset". This one is the tip box position built from tiptop and
        // tipleft. The item-level one below is built from alltop and allleft, so swapping the
        // arguments moves the wrong element.
        tip.put("offset",offset);
        tip.put("arrowOffset", arrowOffset);
        guideItem.put("tip", tip);
        guideItem.put("pageId", pageId);
        guideItem.put("key", key);
        guideItem.put("showPos", showPos);
        guideItem.put("extendPic", extendPic);
        Map<String, Object> allOffset = Maps.newHashMapWithExpectedSize(2);
        allOffset.put("top", alltop);
        allOffset.put("left", allleft);
        guideItem.put("offset", allOffset);
        return guideItem;
    }
}
