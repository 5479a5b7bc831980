/*
 * Builds and refreshes the clickable variable labels on a message-template configuration form, and
 * offers small helpers for channel combo boxes, slide-panel opening and field checks. Variable
 * records are loaded per push scene, receiver type and channel through CfgMsgTemplateHelper.
 * constructMsgTempVariables and constructLabelMap turn them into id/name maps, which are then
 * filtered by interview method and send type. createLabelShowPanel renders the maps as labels, and
 * the panel's "items" replace a flex container's children through updateControlMetadata. Two
 * static maps, filled once in the static block, link the email and SMS channel keys to their
 * container key and their label-id prefix.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.constants.MsgTplConstants;

/**
 * Holds only static members; the private constructor throws, so even a reflective instantiation
 * fails.
 */
public class CfgMsgFormService {
    private CfgMsgFormService(){
        throw new IllegalStateException("Utility class");

    }
    /**
     * 日志对象
     */
    private static final Log logger = LogFactory.getLog(CfgMsgFormService.class);
    /**
     * 字体大小
     */
    public static final int FONTSIZE = 14;
    /**邮箱渠道id */
    private static final String EMAIL_CHANNEL_STR = "475773782250774528";
    /** 云之家渠道 */
    private static final String YZJ_CHANNEL_STR = "475756772099906560";
    /**
     * 标签变量列表
     */
    private static Map<Long, String> MSG_TEMPLATE_VARIABLE_FLEX_MAP = new HashMap<>(16);

    /**
     * 消息模板变量label前缀
     */
    private static Map<Long, String> MSG_TEMPLATE_VARIABLE_PREFIX_FLEX_MAP = new HashMap<>(16);
    static {
        // Only the email and SMS channel keys are registered, so the channel-id reload returns
        // early for any other channel.
        MSG_TEMPLATE_VARIABLE_FLEX_MAP.put(MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY,"flexpanelap131211");
        MSG_TEMPLATE_VARIABLE_FLEX_MAP.put(MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY,"flexpanelap1312111");

        // The prefix joined to a variable's fieldname becomes the label map "id", which is why the
        // removals below match strings such as "email_interviewlocation" or
        // "sms_interviewlocation".
        MSG_TEMPLATE_VARIABLE_PREFIX_FLEX_MAP.put(MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY,"email_");
        MSG_TEMPLATE_VARIABLE_PREFIX_FLEX_MAP.put(MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY,"sms_");
    }
    /**
     * 侧弹方式打开表单
     *
     * @param iFormView
     * @param formId    表单id
     */
    public static void slidePreviewForm(IFormView iFormView, String formId) {
        // Queues two client actions in order: the first tells the slide panel which form to hold,
        // the second shows it; each gets its own map carrying the same formId.
        IClientViewProxy clientViewProxy = iFormView.getService(IClientViewProxy.class);
        // 1.打开侧滑面板
        Map<String, Object> map1 = new HashMap<>(16);
        map1.put("formId", formId);
        clientViewProxy.addAction("setSlideBillFormId", map1);
        Map<String, Object> map2 = new HashMap<>(16);
        map2.put("formId", formId);
        clientViewProxy.addAction("showSlideBill", map2);
    }

    /**
     * 构造渲染变量对
     *
     * @param msgPushSceneId 当前推送场景
     * @return { 字段名 : label名称 }
     */
    public static Map<String, String> constructLabelVariablesMap(Long msgPushSceneId, Long msgRecvTypeId) {
        // Uses the lookup without a channel filter; if two records share a fieldname, the later
        // one's name wins in the map.
        DynamicObject[] msgTempVariables = CfgMsgTemplateHelper.getMsgTempVariables(msgPushSceneId,msgRecvTypeId);
        Map<String, String> map = Maps.newHashMapWithExpectedSize(msgTempVariables.length);
        for (DynamicObject msgTempVariable : msgTempVariables) {
            map.put(msgTempVariable.getString("fieldname"), msgTempVariable.getString("name"));
        }
        return map;
    }

    /**
     * 更新模板变量标签
     *  @param iFormView
     * @param msgPushSceneId  当前推送场景
     * @param msgRecvTypeId  当前接收人类型
     * @param msgChannelList  当前渠道
     */
    public static void updateMsgTempVariablesLabel(IFormView iFormView, Long msgPushSceneId, Long msgRecvTypeId,
                                                   String msgChannelList,Long methodId,String sendType) {
        // The list is comma-separated channel ids, and blank entries are skipped, so "a,,b"
        // triggers two reloads; a non-numeric entry makes Long.valueOf throw
        // NumberFormatException.
        if(msgChannelList != null && !HRStringUtils.isEmpty(msgChannelList)) {
            String[] msgChannel = msgChannelList.split(",");
            for (String channel : msgChannel) {
                if(!HRStringUtils.isEmpty(channel)){
                    // Because methodId is a Long, this resolves to the channel-id overload, which
                    // ignores channels missing from MSG_TEMPLATE_VARIABLE_FLEX_MAP.
                    reloadMsgTempVariablesLabelData(iFormView, msgPushSceneId, msgRecvTypeId, Long.valueOf(channel),methodId,sendType);
                }
            }
        }
    }


    /**
     * 清理当前flex中所有label标签
     *
     * @param iFormView
     * @param flexName
     */
    public static void clearMsgTempVariablesLabelData(IFormView iFormView, String flexName) {
        HashMap<String, Object> paramMap = Maps.newHashMap();
        List<Map<String, String>> labelBOList = new ArrayList<>(10);

        // An empty list yields a panel with no items, so sending its "items" replaces the
        // container's children with nothing.
        paramMap.put("items", createLabelShowPanel(labelBOList).createControl().get("items"));
        iFormView.updateControlMetadata(flexName, paramMap);
    }
    /**
     * 重新加载Label
     *
     * @param iFormView
     * @param msgPushSceneId        推送场景
     * @param msgChannelId          消息渠道
     * @param msgChannelCategory 渠道分类
     */
    public static void reloadMsgTempVariablesLabelData(IFormView iFormView, Long msgPushSceneId, Long msgRecvTypeId,
                                                Long msgChannelId, String msgChannelCategory,String sendType) {
        HashMap<String, Object> paramMap = Maps.newHashMap();
        // Passing the category lets constructMsgTempVariables build ids from the category itself,
        // e.g. "email" gives the prefix "email_".
        List<Map<String, String>> labelBOList = constructMsgTempVariables(msgChannelCategory,msgPushSceneId,msgRecvTypeId,msgChannelId);

        // Here the offer-url label is dropped only when the category is "email" and sendType is
        // "2".
        if ("email".equals(msgChannelCategory)&&"2".equals(sendType)) {
            labelBOList.removeIf(map -> map.containsValue("email_offerurl"));
        }

        try {
            //根据所选面试方式去掉不相关的地点标签
            boolean containsProperty = iFormView.getModel().getDataEntity().containsProperty("intvmethodlist");
            if(containsProperty){
                String intvmethodlist = (String) iFormView.getModel().getValue("intvmethodlist");
                if (StringUtils.isNotEmpty(intvmethodlist)) {
                    String[] intvmethods = intvmethodlist.split(",");
                    List<String> intvMethodIds = Arrays.stream(intvmethods).filter(s -> !s.isEmpty()).collect(Collectors.toList());
                    // Trace: "1010,1040" keeps every location label; "1010,1020" drops the
                    // video-location labels because 1010 is tested first; "1020" alone drops all
                    // four; "1020,1030" drops none, since the list size is not 1.
                    if(!(intvMethodIds.contains(String.valueOf(1010L)) && intvMethodIds.contains(String.valueOf(1040L)))){
                        //未同时选择1010和1040两种面试方式
                        if(intvMethodIds.contains(String.valueOf(1010L))){
                            //选择了1010，需要去掉视频面试地点
                            labelBOList.removeIf(map -> map.containsValue("email_interviewvediolocation"));
                            labelBOList.removeIf(map -> map.containsValue("sms_interviewvediolocation"));
                        }else if(intvMethodIds.contains(String.valueOf(1040L))) {
                            //选择了1040，需要去掉面试地点
                            labelBOList.removeIf(map -> map.containsValue("email_interviewlocation"));
                            labelBOList.removeIf(map -> map.containsValue("sms_interviewlocation"));
                        } else if(intvMethodIds.size() == 1 && intvMethodIds.contains(String.valueOf(1020L))){
                            //只选择了1020，需要去掉全部地点
                            labelBOList.removeIf(map -> map.containsValue("email_interviewvediolocation"));
                            labelBOList.removeIf(map -> map.containsValue("sms_interviewvediolocation"));
                            labelBOList.removeIf(map -> map.containsValue("email_interviewlocation"));
                            labelBOList.removeIf(map -> map.containsValue("sms_interviewlocation"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading the interview-method field is only logged, and the list as
            // filtered so far is still rendered.
            logger.error("【CfgMsgFormService】 reloadMsgTempVariablesLabelData error :", e);
        }
        paramMap.put("items", createLabelShowPanel(labelBOList).createControl().get("items"));
        // An empty category picks the container from the flex map by channel id; "email" targets
        // emailvariablesap, and any other category targets smsvariablesap.
        if (HRStringUtils.isEmpty(msgChannelCategory)){
            //仅通过渠道id查找
            iFormView.updateControlMetadata(MSG_TEMPLATE_VARIABLE_FLEX_MAP.get(msgChannelId), paramMap);
        }else {
            String flexName = "";
            if ("email".equals(msgChannelCategory)) {
                flexName = "emailvariablesap";
            } else {
                flexName = "smsvariablesap";
            }
            iFormView.updateControlMetadata(flexName, paramMap);
        }
    }
    /**
     * 重新加载Label
     *
     * @param iFormView
     * @param msgPushSceneId        推送场景
     * @param msgChannelId          消息渠道
     * @param msgRecvTypeId         接收人类型
     */
    public static void reloadMsgTempVariablesLabelData(IFormView iFormView, Long msgPushSceneId, Long msgRecvTypeId,
                                                Long msgChannelId, Long intvMethodId,String sendType) {
        // Channels without a registered container are ignored entirely, and no variables are
        // queried or saved for them.
        if (!MSG_TEMPLATE_VARIABLE_FLEX_MAP.containsKey(msgChannelId)) {
            return;
        }
        HashMap<String, Object> paramMap = Maps.newHashMap();
        // A null category makes the prefix come from MSG_TEMPLATE_VARIABLE_PREFIX_FLEX_MAP, which
        // holds a value for every channel that passed the check above.
        List<Map<String, String>> labelBOList = constructMsgTempVariables(null,msgPushSceneId,msgRecvTypeId,msgChannelId);

        // Unlike the category overload, only one method id is matched; any value other than 1010,
        // 1040 or 1020 leaves all location labels.
        if (intvMethodId.equals(1010L)) {
            //面试方式1010，需要去掉视频面试地点
            labelBOList.removeIf(map -> map.containsValue("email_interviewvediolocation"));
            labelBOList.removeIf(map -> map.containsValue("sms_interviewvediolocation"));
        }else if(intvMethodId.equals(1040L)) {
            //面试方式1040，需要去掉面试地点
            labelBOList.removeIf(map -> map.containsValue("email_interviewlocation"));
            labelBOList.removeIf(map -> map.containsValue("sms_interviewlocation"));
        } else if (intvMethodId.equals(1020L)) {
            //面试方式1020，需要去掉全部地点
            labelBOList.removeIf(map -> map.containsValue("email_interviewvediolocation"));
            labelBOList.removeIf(map -> map.containsValue("sms_interviewvediolocation"));
            labelBOList.removeIf(map -> map.containsValue("email_interviewlocation"));
            labelBOList.removeIf(map -> map.containsValue("sms_interviewlocation"));
        }
        // Applies to any registered channel, but on the SMS channel the ids start with "sms_", so
        // in practice only the email container loses the offer-url label.
        if ("2".equals(sendType)) {
            labelBOList.removeIf(map -> map.containsValue("email_offerurl"));
        }
        paramMap.put("items", createLabelShowPanel(labelBOList).createControl().get("items"));
        iFormView.updateControlMetadata(MSG_TEMPLATE_VARIABLE_FLEX_MAP.get(msgChannelId), paramMap);
    }

    /**
     * 构造变量标签
     *
     * @param msgPushSceneId        推送场景
     * @param msgChannelId          渠道id
     * @param msgChannelCategory    渠道分类
     * @return
     */
    public static List<Map<String, String>> constructMsgTempVariables(String msgChannelCategory, Long msgPushSceneId, Long msgRecvTypeId,
                                                               Long msgChannelId) {
        // First looks up variables linked to the requested channel. If none are found, it loads
        // the email channel's variables for category "email", or the SMS channel's for any other
        // category including null. It then adds to each record a msgchannel entry whose
        // fbasedataid is the requested channel, and saves them.
        DynamicObject[] msgTempVariables = CfgMsgTemplateHelper.getMsgTempVariables(msgPushSceneId,msgRecvTypeId,msgChannelId);
        if (0 == msgTempVariables.length) {
          if ("email".equals(msgChannelCategory)) {
              msgTempVariables = CfgMsgTemplateHelper.getMsgTempVariables(msgPushSceneId,msgRecvTypeId,MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY);
          } else {
              msgTempVariables = CfgMsgTemplateHelper.getMsgTempVariables(msgPushSceneId,msgRecvTypeId,MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY);
          }
            for (DynamicObject msgTempVariable : msgTempVariables) {
               DynamicObjectCollection msgchannel =  msgTempVariable.getDynamicObjectCollection("msgchannel");
                DynamicObject dynamicObject = msgchannel.addNew();
                dynamicObject.set("fbasedataid",msgChannelId);
            }
            CfgMsgTemplateHelper.save(msgTempVariables);
        }
        // With an empty category the prefix comes from the map; Java concatenation turns a missing
        // entry into the text "null" at the start of each id.
        String variablePrefix = "";
        if (HRStringUtils.isEmpty(msgChannelCategory)) {
            variablePrefix = MSG_TEMPLATE_VARIABLE_PREFIX_FLEX_MAP.get(msgChannelId);
        }else {
            variablePrefix = msgChannelCategory + "_";
        }
        List<Map<String, String>> msgTempVariablesList = new ArrayList<>(8);
        // The output keeps the order of the records, which sets the left-to-right order of the
        // rendered labels.
        for (DynamicObject msgTempVariable : msgTempVariables) {
            msgTempVariablesList.add(constructLabelMap(msgTempVariable,variablePrefix));
        }

        return msgTempVariablesList;
    }

    /**
     * 构造标签map对象
     *
     * @param dynamicObject 标签变量
     */
    public static Map<String, String> constructLabelMap(DynamicObject dynamicObject,String variablesPrefix) {
        Map<String, String> labelMap = Maps.newHashMap();
        // For example, prefix "sms_" and fieldname "interviewlocation" give the id
        // "sms_interviewlocation"; name is the text shown to the user.
        labelMap.put("id", variablesPrefix + dynamicObject.getString("fieldname"));
        labelMap.put("name", dynamicObject.getString("name"));
        return labelMap;
    }

    /**
     * 创建当前标签显示面板
     *
     * @return 容器的FlexPanelAp
     */
    public static FlexPanelAp createLabelShowPanel(List<Map<String, String>> labelBOList) {
        FlexPanelAp labelShowPanelAp = new FlexPanelAp();
        // Callers in this class use only the "items" entry of createControl(), so this panel key
        // never reaches the form itself.
        labelShowPanelAp.setKey("ffffww");
        for (Map<String, String> labelBO : labelBOList) {
            // Each map must carry "name" and "id", as produced by constructLabelMap.
            LabelAp label = createLabel(labelBO.get("name"), labelBO.get("id"));
            labelShowPanelAp.getItems().add(label);
        }
        return labelShowPanelAp;
    }

    /**
     * 创建标签
     *
     * @param labelName      标签显示在界面上的名称
     * @param labelTagObjId 绑定该标签的元数据对象id
     * @return 标签
     */
    public static LabelAp createLabel(String labelName, String labelTagObjId) {
        LabelAp labelAp = new LabelAp();
        // The key is "label" plus the prefixed id, e.g. "labelemail_offerurl", so each label's key
        // identifies the variable and its channel.
        labelAp.setKey("label" + labelTagObjId);
        labelAp.setName(new LocaleString(labelName));
        labelAp.setForeColor("#0E5FD8");
        labelAp.setFontSize(FONTSIZE);
        Style style = new Style();
        Margin margin = new Margin();
        // The right margin spaces adjacent labels inside the flex row.
        margin.setRight("20px");
        style.setMargin(margin);
        labelAp.setStyle(style);
        labelAp.setClickable(true);
        return labelAp;
    }

    /**
     * 校验发送渠道是否包含云之家
     *
     * @param iFormView          表单
     */
    public static boolean validMsgChannelContainsYZJ(IFormView iFormView) {
        // Tests the raw comma-separated string as a substring; a null or empty channel list
        // returns false.
        String msgChannelStr = iFormView.getModel().getDataEntity().getString("msgchannellist");
        if (HRStringUtils.isEmpty(msgChannelStr)) {
            return false;
        }else{
            return msgChannelStr.contains(YZJ_CHANNEL_STR);
        }
    }

    /**
     * 选择变量列表元数据加载
     *
     * @param iFormView          表单
     * @param dynamicObjects     动态对象数组：推送点
     * @param multiComboEditKey 多选下拉框key
     */
    public static void loadComboItemsInMultiComboEdit(
            IFormView iFormView, DynamicObject[] dynamicObjects, String multiComboEditKey) {
        // 设置提示信息
        List<ComboItem> items = new ArrayList<>(dynamicObjects.length);
        JSONObject json = new JSONObject();
        for (DynamicObject dy : dynamicObjects) {
            // Entries numbered "sysnotice", in any letter case, are left out of the combo.
            if ("sysnotice".equalsIgnoreCase(dy.getString("number"))) {
                continue;
            }
            Long id = dy.getLong("id");
            String name = dy.getLocaleString("name").getLocaleValue();
            items.add(new ComboItem(new LocaleString(name), String.valueOf(id)));
            json.put(String.valueOf(id), name);
        }
        // Combo items are set only when at least one entry remains, while the page cache is
        // written in every case, as "{}" when nothing was added.
        if (!items.isEmpty()) {
            MulComboEdit control = iFormView.getControl(multiComboEditKey);
            control.setComboItems(items);
        }
        // Both loaders write the same "comboItem" cache key, so whichever runs last decides the
        // cached id-to-name JSON.
        iFormView.getPageCache().put("comboItem", json.toString());
    }
    /**
     * 渠道多选下拉框元数据加载（排除短信渠道）
     *
     * @param iFormView          表单
     * @param dynamicObjects     动态对象数组:消息渠道
     * @param multiComboEditKey 多选下拉框key
     */
    public static void loadComboItemsInMultiComboEditForReceiver(
            IFormView iFormView, DynamicObject[] dynamicObjects, String multiComboEditKey) {
        // 设置提示信息
        List<ComboItem> items = new ArrayList<>(dynamicObjects.length);
        JSONObject json = new JSONObject();
        for (DynamicObject dy : dynamicObjects) {
            if ("sysnotice".equalsIgnoreCase(dy.getString("number"))) {
                continue;
            }
            long id = dy.getLong("id");
            // Besides "sysnotice", the SMS channel is excluded, so receivers can choose only the
            // remaining channels.
            if(MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY != id){
                String name = dy.getLocaleString("name").getLocaleValue();
                items.add(new ComboItem(new LocaleString(name), String.valueOf(id)));
                json.put(String.valueOf(id), name);
            }
        }
        if (!items.isEmpty()) {
            MulComboEdit control = iFormView.getControl(multiComboEditKey);
            control.setComboItems(items);
        }
        iFormView.getPageCache().put("comboItem", json.toString());
    }
    /*
    *@Description: 检验发送渠道是否符合要求
    *@Param: iFormView 表单页
    *@return:boolean
    */
    public static boolean validMsgChannel(IFormView iFormView) {
        String msgChannelStr = iFormView.getModel().getDataEntity().getString("msgchannellist");
        // An empty channel list counts as valid.
        if (HRStringUtils.isEmpty(msgChannelStr)) {
            return true;
        }else{
            DynamicObject dynamicObject = iFormView.getModel().getDataEntity().getDynamicObject("msgpushscene");
            // Push scene id "1080" fails the check whatever channels are chosen; otherwise the
            // result is false exactly when the list text contains the email channel id.
            if(dynamicObject != null && "1080".equals(dynamicObject.getString("id"))){
                return false;
            }
            return !msgChannelStr.contains(EMAIL_CHANNEL_STR);
        }
    }
    /*
     *@Description: 检验邮箱主题是否为空
     *@Param: iFormView 表单页
     *@return:boolean
     */
    public static boolean validEmailthemeIsEmpty(IFormView iFormView) {
        // Returns true when the email subject is null or empty, false otherwise.
        String emailTheme = iFormView.getModel().getDataEntity().getString("emailtheme");
        if (HRStringUtils.isEmpty(emailTheme)) {
            return true;
        }else{
           return false;
        }
    }
    /*
     *@Description: 获取发送渠道的id列表
     *@Param: 传入的发送渠道字符串
     *@return:List<Long>
     */
    public static List<Long> getChannelListId(String listStr){
        List<Long> list = new ArrayList<>();
        // listStr must not be null. Blank entries are skipped, so "1,,2" gives [1, 2], and a
        // non-numeric entry makes Long.valueOf throw NumberFormatException.
        String[] split = listStr.split(",");
        for (String s : split) {
            if(HRStringUtils.isNotEmpty(s)){
                list.add(Long.valueOf(s));
            }
        }
        return list;

    }
}
