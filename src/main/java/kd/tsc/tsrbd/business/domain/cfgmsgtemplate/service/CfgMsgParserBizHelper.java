/*
 * Turns template data into HTML for configurable messages: it renders a table from a JSON list
 * parameter, wraps plain text in xmp blocks, and fills {label} variables in an email subject. Each
 * table's columns come from a static LinkedHashMap keyed by table type. That map is filled once in
 * the static initializer and only read afterwards. Both table builders emit the header row from
 * that map and then call constructRecommendFilterRowData, which walks the same map so each cell
 * stays under its header.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.tsc.tsrbd.common.enums.CfgMsgHtmlTag;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringEscapeUtils;

public class CfgMsgParserBizHelper {

    /**
     * Throws so that the class cannot be instantiated, even through reflection.
     */
    private CfgMsgParserBizHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Marker inside the template row; the table is inserted between the text before it and the
     * text after it.
     */
    private static final String TABLE_FLAG = "tableFlag";

    private static final Map<String,String> RECOMMEND_FILTER_RESUME_MAP = new LinkedHashMap<>(16);
    private static final Map<String,String> CANDIDATE_INFO_LIST_MAP = new LinkedHashMap<>(16);
    private static final Map<String,String> CANDIDATE_LIST_MAP = new LinkedHashMap<>(16);
    /**
     * Maps a table type to its column map, whose keys are JSON field names and whose values are
     * localized headers; insertion order is column order.
     */
    private static final Map<String,Map<String,String>> TABLE_CONVERT_MAP = new LinkedHashMap<>(16 );

    /**
     * Precondition for the table branch: tableType must be a key of TABLE_CONVERT_MAP, or get
     * returns null and the loop throws. row must also have text after TABLE_FLAG, because split
     * drops trailing empty strings and index 1 would then be out of range.
     */
    public static StringBuilder constructRecommendFilterTable(Map<String,Object>  bizParam,String tableType,String row){
        StringBuilder sb = new StringBuilder();
        if ("interviewarrangelist".equals(tableType)) {
            // The interview list arrives prebuilt and is appended as is; a missing value appends
            // the text "null".
            sb.append(bizParam.get("interviewarrangelist"));
        } else {
            // 筛选候选人表头 以及设置每列的对应关系
            sb.append(row.split(TABLE_FLAG)[0]);
            Object filterResumeList = bizParam.get(tableType);
            //构建表头
            sb.append(CfgMsgHtmlTag.HTML_BODY_TABLE_BEGIN.getHtml());
            sb.append(CfgMsgHtmlTag.HTML_BODY_TABLE_ROW_BEGIN.getHtml());
            // Only an explicit Boolean.FALSE turns links off; a missing value, null or the string
            // "false" all give true.
            Boolean urlReplaceFlag = !Boolean.FALSE.equals(bizParam.get("URL_REPLACE_FLAG"));
            //设置表头
            for (Map.Entry<String,String> entry : TABLE_CONVERT_MAP.get(tableType).entrySet()) {
                String value = entry.getValue();
                // A fresh UUID is passed as the first argument of every cell template.
                String uuid = UUID.randomUUID().toString();
                sb.append(MessageFormat.format(CfgMsgHtmlTag.HTML_BODY_TABLE_COLUMN.getHtml(),uuid,value));
            }

            sb.append(CfgMsgHtmlTag.HTML_BODY_TABLE_ROW_END.getHtml());
            // When the list parameter is absent, the table holds only the header row.
            if (filterResumeList != null){
                // The value is parsed from its toString form, so either a JSON string or a
                // fastjson array works.
                JSONArray jsonArray = JSON.parseArray(filterResumeList.toString());
                List<JSONObject> resumeList = jsonArray.toJavaList(JSONObject.class);
                //构建表列 设置列值
                sb.append(constructRecommendFilterRowData(resumeList,urlReplaceFlag, tableType));
            }
            sb.append(CfgMsgHtmlTag.HTML_BODY_TABLE_END.getHtml());
            // Only the segment between the first and second marker is appended; any text after a
            // second marker is dropped.
            sb.append(row.split(TABLE_FLAG)[1]);
        }
        return sb;
    };

    /** 构造推荐简历表格 **/
    public static StringBuilder constructRecommendFilterTableForInterview(Map<String, Object> bizParam, String tableType, String row) {
        // Follows the same steps as constructRecommendFilterTable and produces the same output for
        // the same input.
        StringBuilder sb = new StringBuilder();
        if ("interviewarrangelist".equals(tableType)) {
            sb.append(bizParam.get("interviewarrangelist"));
        } else {
            // 筛选候选人表头 以及设置每列的对应关系
            sb.append(row.split(TABLE_FLAG)[0]);
            Object filterResumeList = bizParam.get(tableType);
            //构建表头
            sb.append(CfgMsgHtmlTag.HTML_BODY_TABLE_BEGIN.getHtml());
            sb.append(CfgMsgHtmlTag.HTML_BODY_TABLE_ROW_BEGIN.getHtml());
            Boolean urlReplaceFlag = !Boolean.FALSE.equals(bizParam.get("URL_REPLACE_FLAG"));
            //设置表头
            for (Map.Entry<String, String> entry : TABLE_CONVERT_MAP.get(tableType).entrySet()) {
                String value = entry.getValue();
                String uuid = UUID.randomUUID().toString();
                sb.append(MessageFormat.format(CfgMsgHtmlTag.HTML_BODY_TABLE_COLUMN.getHtml(), uuid, value));
            }
            sb.append(CfgMsgHtmlTag.HTML_BODY_TABLE_ROW_END.getHtml());
            if (filterResumeList != null) {
                JSONArray jsonArray = JSON.parseArray(filterResumeList.toString());
                List<JSONObject> resumeList = jsonArray.toJavaList(JSONObject.class);
                //构建表列 设置列值
                sb.append(constructRecommendFilterRowData(resumeList, urlReplaceFlag, tableType));
            }
            sb.append(CfgMsgHtmlTag.HTML_BODY_TABLE_END.getHtml());
            sb.append(row.split(TABLE_FLAG)[1]);
        }
        return sb;
    }

    /**
     * 设置行值
     */
    public static StringBuilder constructRecommendFilterRowData(List<JSONObject> rowData,Boolean urlReplaceFlag,String tableType){
        // Emits one row per JSON object and fills cells in the column map's order, which matches
        // the header order.
        StringBuilder sb = new StringBuilder();
        for (JSONObject data : rowData) {
            sb.append(CfgMsgHtmlTag.HTML_BODY_TABLE_ROW_BEGIN.getHtml());
            //设置表列值
            for (Map.Entry<String, String> entry : TABLE_CONVERT_MAP.get(tableType).entrySet()) {
                String key = entry.getKey();
                String uuid = UUID.randomUUID().toString();
                // A missing key gives null, which is rendered below as the literal text "null".
                String customValue = data.getString(key);
                // A value with a comma is read as "text,target". For "Zhang,ref1,x" with links on,
                // the ref template gets "ref1" as its first argument and "Zhang" as its second;
                // anything after the second comma is ignored. With links off, the preview template
                // gets the UUID and "Zhang" only.
                if (customValue != null && customValue.contains(",")) {
                    // 根据标志处理成超链接或点击预览的 a 标签
                    sb.append(urlReplaceFlag ? MessageFormat.format(
                            CfgMsgHtmlTag.HTML_BODY_TABLE_REF_COLUMN.getHtml(), StringEscapeUtils.escapeHtml4(customValue.split(",", -1)[1]), StringEscapeUtils.escapeHtml4(customValue.split(",")[0]))
                            :
                            MessageFormat.format(CfgMsgHtmlTag.HTML_BODY_TABLE_REF_PREVIEW.getHtml(), uuid, StringEscapeUtils.escapeHtml4(customValue.split(",")[0])));
                }else {
                    // Plain values are HTML-escaped before formatting.
                    sb.append(MessageFormat.format(CfgMsgHtmlTag.HTML_BODY_TABLE_COLUMN.getHtml(), uuid, StringEscapeUtils.escapeHtml4(Optional.ofNullable(customValue).orElse("null"))));
                }
            }
            sb.append(CfgMsgHtmlTag.HTML_BODY_TABLE_ROW_END.getHtml());
        }
        return sb;
    }

    //构建候选人信息表
    private StringBuilder constructCandidateInfoTable() {
        StringBuilder sb = new StringBuilder();
        return sb;
    }

    //构建预约面试信息回复表格
    private StringBuilder constructInterviewInfoTable() {
        StringBuilder sb = new StringBuilder();
        return sb;
    }

    /**
     * Returns null for null input. Every "</xmp" is first rewritten case-insensitively to
     * "&lt;/xmp", so the text cannot end an xmp element early.
     */
    public static String MarkHtmlFilter(String message) {
        if (message == null) {
            return null;
        }
        // 标签视为xmp
        String[] split = message.replaceAll("(?i)<(/xmp)", "&lt;$1").split("\n");
        StringBuilder stringBuilder = new StringBuilder("<xmp style = 'display:contents'>");
        // The first line goes in an inline display:contents block. Each later line gets its own
        // margin:0 block, so "a\nb" becomes two xmp elements with "b" on its own line.
        stringBuilder.append(split[0]);
        stringBuilder.append("</xmp>");
        for (int i = 1; i < split.length; i++) {
            stringBuilder.append("<xmp style = 'margin:0'>");// 文本框内容，用margin:0替换换行符
            stringBuilder.append(split[i]);
            stringBuilder.append("</xmp>");
        }
        return stringBuilder.toString();
    }

    /**
     * Uses the same closing-tag escape as MarkHtmlFilter but keeps newlines inside a single block.
     */
    public static String EmailThemeHtmlFilter(String message) {
        if (message == null) {
            return null;
        }
        message = "<xmp style = 'display:contents'>" + message.replaceAll("(?i)<(/xmp)", "&lt;$1") + "</xmp>";
        return message;
    }

    /**
     * labelVariableMap maps a business parameter key to a variable label, and each "{label}" is
     * replaced by that parameter's toString. With {"name":"Name"} and {"name":"Li"}, "Hi {Name}"
     * becomes "Hi Li". Null or empty values (empty string, collection, map or array) leave the
     * placeholder untouched.
     */
    public static String parseEmailTheme(String theme, Map<String,String> labelVariableMap, Map<String, Object> bizParamMap){
        if (null == theme) {
            return "";
        }
        for (Map.Entry<String, String> entry : labelVariableMap.entrySet()) {
            String value = entry.getValue();//邮件模板中的内置变量
            // The check looks for the bare label, but only the braced form is replaced.
            if (theme.contains(value)) {
                String key = entry.getKey();
                Object object = bizParamMap.get(key);
                if (ObjectUtils.isNotEmpty(object)) {
                    // Pattern.quote and Matcher.quoteReplacement keep regex characters in the
                    // label and $ or \ in the value literal. Entries run in map order, so a
                    // substituted value that contains a later label's braced form is replaced
                    // again.
                    theme = theme.replaceAll("\\{" + Pattern.quote(value) + "}", Matcher.quoteReplacement(object.toString()));//匹配到对应的内置值设置展示值
                }
            }
        }
        return theme;
    }

    //发送列表mapping
    static {
        RECOMMEND_FILTER_RESUME_MAP.put("filter_name",ResManager.loadKDString("姓名", "EmailMessageParser_0", "tsc-tsrbd-business", new Object[0]));
        RECOMMEND_FILTER_RESUME_MAP.put("filter_position",ResManager.loadKDString("应聘职位", "EmailMessageParser_1", "tsc-tsrbd-business", new Object[0]));
        RECOMMEND_FILTER_RESUME_MAP.put("filter_sex",ResManager.loadKDString("性别", "EmailMessageParser_2", "tsc-tsrbd-business", new Object[0]));
        RECOMMEND_FILTER_RESUME_MAP.put("filter_degree",ResManager.loadKDString("最高学历", "EmailMessageParser_3", "tsc-tsrbd-business", new Object[0]));
        RECOMMEND_FILTER_RESUME_MAP.put("filter_school",ResManager.loadKDString("最高学历毕业院校", "EmailMessageParser_4", "tsc-tsrbd-business", new Object[0]));
        RECOMMEND_FILTER_RESUME_MAP.put("filter_major",ResManager.loadKDString("最高学历专业", "EmailMessageParser_5", "tsc-tsrbd-business", new Object[0]));
        RECOMMEND_FILTER_RESUME_MAP.put("filter_workyear",ResManager.loadKDString("工作年限", "EmailMessageParser_6", "tsc-tsrbd-business", new Object[0]));
        RECOMMEND_FILTER_RESUME_MAP.put("filter_operation",ResManager.loadKDString("操作", "EmailMessageParser_7", "tsc-tsrbd-business", new Object[0]));

        CANDIDATE_INFO_LIST_MAP.put("candidate_indexNo",ResManager.loadKDString("序号", "EmailMessageParser_8", "tsc-tsrbd-business", new Object[0]));
        CANDIDATE_INFO_LIST_MAP.put("candidate_name",ResManager.loadKDString("姓名", "EmailMessageParser_9", "tsc-tsrbd-business", new Object[0]));
        CANDIDATE_INFO_LIST_MAP.put("candidate_position",ResManager.loadKDString("招聘职位", "EmailMessageParser_10", "tsc-tsrbd-business", new Object[0]));
        CANDIDATE_INFO_LIST_MAP.put("candidate_sex",ResManager.loadKDString("性别", "EmailMessageParser_11", "tsc-tsrbd-business", new Object[0]));
        CANDIDATE_INFO_LIST_MAP.put("candidate_education",ResManager.loadKDString("学历", "EmailMessageParser_12", "tsc-tsrbd-business", new Object[0]));
        CANDIDATE_INFO_LIST_MAP.put("candidate_workYear",ResManager.loadKDString("工作年限", "EmailMessageParser_13", "tsc-tsrbd-business", new Object[0]));
        CANDIDATE_INFO_LIST_MAP.put("candidate_adminOrg",ResManager.loadKDString("行政组织", "EmailMessageParser_14", "tsc-tsrbd-business", new Object[0]));
        CANDIDATE_INFO_LIST_MAP.put("candidate_operation",ResManager.loadKDString("操作", "EmailMessageParser_15", "tsc-tsrbd-business", new Object[0]));

        CANDIDATE_LIST_MAP.put("candidate_name",ResManager.loadKDString("候选人姓名", "EmailMessageParser_17", "tsc-tsrbd-business", new Object[0]));
        CANDIDATE_LIST_MAP.put("position_num",ResManager.loadKDString("应聘职位数", "EmailMessageParser_18", "tsc-tsrbd-business", new Object[0]));
        CANDIDATE_LIST_MAP.put("recruit_channel",ResManager.loadKDString("招聘渠道", "EmailMessageParser_19", "tsc-tsrbd-business", new Object[0]));
        CANDIDATE_LIST_MAP.put("candidate_sex",ResManager.loadKDString("性别", "EmailMessageParser_20", "tsc-tsrbd-business", new Object[0]));
        CANDIDATE_LIST_MAP.put("candidate_workYear",ResManager.loadKDString("工作年限", "EmailMessageParser_21", "tsc-tsrbd-business", new Object[0]));
        CANDIDATE_LIST_MAP.put("candidate_operation",ResManager.loadKDString("操作", "EmailMessageParser_23", "tsc-tsrbd-business", new Object[0]));

        TABLE_CONVERT_MAP.put("filterrsmlist",RECOMMEND_FILTER_RESUME_MAP);
        TABLE_CONVERT_MAP.put("candidateinfolist",CANDIDATE_INFO_LIST_MAP);
        TABLE_CONVERT_MAP.put("candidatelist",CANDIDATE_LIST_MAP);

    }



}
