/*
 * Builds the HTML body of an email from a rich-text template and a map of business values.
 * parseMessage first fills the template's brace placeholders with links, plain values or a table
 * marker. It then splits the result into paragraph rows with parseRichTextToRowData. Last, it
 * wraps the rows in either the interviewer layout or the standard layout, turning each row that
 * holds the marker into a table built from bizParam. bizParam is changed in place, since several
 * markup entries are swapped for filtered versions before rendering.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.enums.CfgMsgHtmlTag;

import org.apache.commons.lang3.ObjectUtils;

public class EmailMessageParser implements CfgMessageParser{

    private static Log logger = LogFactory.getLog(EmailMessageParser.class);



    /**
     * Keys whose values render as tables; their placeholders become TABLE_FLAG instead of text and
     * are expanded later, row by row.
     */
    private static final Set<String> SET_VARIABLES = Sets.newHashSet("filterrsmlist","candidateinfolist","interviewarrangelist","candidatelist");

    /**
     * Keys whose values are URLs; their placeholders become a link, or its preview text, rather
     * than the raw value.
     */
    private static final  Set<String> SET_REF_VARIABLES = Sets.newHashSet("filterlistref","loginurl","offerurl","resumeurl","positionurl","intverviewanswer","logintsivpurl");

    /**
     * Display labels scanned in this order when bizParam has no replaceVar; LIST_VARIABLE_MAP
     * below pairs each label with its table key.
     */
    private static final List<String> LIST_VARIABLES_NAME = Arrays.asList("待筛选简历列表","候选人信息列表","面试安排表","已选候选人列表");

    private static final Map<String,String > LIST_VARIABLE_MAP = new LinkedHashMap<>(16);
    static {
        LIST_VARIABLE_MAP.put("待筛选简历列表","filterrsmlist");
        LIST_VARIABLE_MAP.put("候选人信息列表","candidateinfolist");
        LIST_VARIABLE_MAP.put("面试安排表","interviewarrangelist");
        LIST_VARIABLE_MAP.put("已选候选人列表","candidatelist");
    }



    /**
     * Marker put where a table goes; rows are later found with contains, so template text that
     * holds this word is also treated as a table row.
     */
    private final static String TABLE_FLAG = "tableFlag";

    /**
     * Returns null when messageContent is empty, but only after the filtermark, sharemark and
     * emailtheme entries in bizParam have been rewritten. labelVariableMap maps a bizParam key to
     * the label that appears in braces in the template.
     */
    @Override
    public String parseMessage(String messageContent,Map<String,Object> bizParam, Map<String, String> labelVariableMap) {
        if (bizParam.containsKey("filtermark")){
            bizParam.put("filtermark", CfgMsgParserBizHelper.MarkHtmlFilter((String) bizParam.get("filtermark")));
        }
        if (bizParam.containsKey("sharemark")){
            bizParam.put("sharemark", CfgMsgParserBizHelper.MarkHtmlFilter((String) bizParam.get("sharemark")));
        }
        StringBuilder emailContent = new StringBuilder();
        //特殊化html标签
        bizParam.get("emailtheme");
        bizParam.put("emailtheme", CfgMsgParserBizHelper.EmailThemeHtmlFilter((String) bizParam.get("emailtheme")));
        //转换富文本邮件正文
        String parseRichTextContent = messageContent;
        if (HRStringUtils.isEmpty(parseRichTextContent)) {
            return null;
        }

        // Links render live unless URL_REPLACE_FLAG is exactly Boolean.FALSE; a missing entry or
        // the string "false" still gives true.
        Boolean urlReplaceFlag = !Boolean.FALSE.equals(bizParam.get("URL_REPLACE_FLAG"));

        String tableType = null;
        // Only whether replaceVar is present matters here; its value is never read.
        if (bizParam.get("replaceVar") !=null) {
            //循环变量进行值的填充(普通字符串转换，针对变量1 , 变量模板中存在的变量去进行替换 )
            for (Map.Entry<String, String> entry : labelVariableMap.entrySet()) {
                // The trimmed key is looked up in bizParam. The trimmed value is the label, quoted
                // so that regex characters in it match literally. Replacements go through
                // quoteReplacement so that $ or \ in values are not read as group references.
                String key = entry.getKey().trim();
                String value = entry.getValue().trim();
                Object object =  bizParam.get(key);
                //链接值进行特殊化处理
                if (SET_REF_VARIABLES.contains(key) && object !=null){
                    // Link text comes from key+"name" when present, else the URL itself; e.g.
                    // resumeurl=X with no resumeurlname shows X as the text. A link key with a
                    // null value fails every branch and keeps its placeholder.
                    parseRichTextContent = urlReplaceFlag ? parseRichTextContent.replaceAll("\\{" + Pattern.quote(value) + "}", Matcher.quoteReplacement(MessageFormat.format(CfgMsgHtmlTag.HTML_BODY_LINE_REF_ITEM.getHtml(), object.toString(), bizParam.containsKey(key+"name") ? bizParam.get(key+"name").toString() : object.toString()))) :
                            parseRichTextContent.replaceAll("\\{" + Pattern.quote(value) + "}", Matcher.quoteReplacement(MessageFormat.format(CfgMsgHtmlTag.HTML_BODY_LINE_REF_ITEM_PREVIEW.getHtml(), bizParam.containsKey(key+"name") ? bizParam.get(key+"name").toString() : object.toString())));
                    continue;
                }
                //替换普通变量
                else if(!SET_VARIABLES.contains(key) && object !=null){
                    //当非表格变量获取为非空时, 进行值替换
                    if(ObjectUtils.isNotEmpty(object)){
                        // Empty values, such as an empty string or collection, leave the
                        // placeholder in place.
                        parseRichTextContent = parseRichTextContent.replaceAll("\\{" + Pattern.quote(value) + "}",  Matcher.quoteReplacement(object.toString()));
                    }
                    continue;
                }else if(SET_VARIABLES.contains(key) && parseRichTextContent.contains("{" + value + "}")){

                    //表格类型变量直接进行占位,后期进行填充
                    parseRichTextContent = parseRichTextContent.replaceAll("\\{" + Pattern.quote(value) + "}",  TABLE_FLAG);
                    // Only the key of the last table placeholder found is kept, so a template with
                    // two table placeholders renders both markers with that one type.
                    tableType = key;
                }
            }
        }else{
            //没有变量,则通过查找进行分割模板
            for (String listVariable : LIST_VARIABLES_NAME) {
                // 模板中存在对应变量,则需要进行表格直接填充
                if(parseRichTextContent.contains(listVariable)) {
                    // tableType changes only on a hit, so it ends as the last label found in list
                    // order.
                    tableType = LIST_VARIABLE_MAP.get(listVariable);
                }
                //如果是面试安排表，则不转换为占位符
                if ("interviewarrangelist".equals(tableType)){
                    continue;
                }
                // 同时将变量转化为占位符
                parseRichTextContent = parseRichTextContent.replaceAll("\\{" + listVariable + "}", TABLE_FLAG);
            }
        }
        //富文本消息转换列表框列表
        List<String> rowString = parseRichTextToRowData(parseRichTextContent);

        //生成邮件正文
        //面试官邮件模板转html
        //针对模板， 有无区分
        boolean useInterviewerTemplate =  bizParam.get("interviewertemplate")!=null && (
                bizParam.get("interviewertemplate") instanceof Boolean ?
                        (boolean) bizParam.get("interviewertemplate") : Boolean.parseBoolean(bizParam.get("interviewertemplate").toString()));
        // Accepts a Boolean, or any value whose string Boolean.parseBoolean reads as true,
        // ignoring case.
        if(useInterviewerTemplate){
            //构建面试官邮件
            StringBuilder interviewContent = new StringBuilder();
            //头部
           String htmlStart  = CfgMsgHtmlTag.INTERVIEWER_HTML_START.getHtml();
           interviewContent.append(htmlStart);
           //标题
            String htmlBodyStart  = CfgMsgHtmlTag.INTERVIEWER_HTML_BODY_START.getHtml();
            interviewContent.append(htmlBodyStart);
            Object interviewerTitle =  bizParam.get("interviewertitle");
            interviewContent.append(interviewerTitle);
            Object dashedLine =  bizParam.get("interviewdashedline");
            interviewContent.append(dashedLine);
            //解析内容
            StringBuilder rowContent = new StringBuilder();
            rowContent.append("<div style=\"margin-left: 20px;font-size: 14px;margin-right: 20px;margin-top:15px;\">");
            boolean afterTable = false;
            for (String row : rowString) {
                if(row.contains(TABLE_FLAG)){
                    rowContent.append(CfgMsgParserBizHelper.constructRecommendFilterTable(bizParam,tableType,row));
                    afterTable = true;
                }else{
                    // A spacer goes in only before the first plain row after one or more table
                    // rows; e.g. rows text, table, table, text get one spacer before the last row.
                    if(afterTable) {
                        rowContent.append("<div style=\" padding-bottom: 10px;\"></div>");
                    }
                    afterTable = false;
                    rowContent.append(row);
                }
            }
            rowContent.append("</div>");
            interviewContent.append(rowContent);

            interviewContent.append("</div></div></div>");
            //尾部
            interviewContent.append(CfgMsgHtmlTag.INTERVIEWER_HTML_END.getHtml());
            boolean ccFlag =  bizParam.get("ccFlag")!=null && (
                    bizParam.get("ccFlag") instanceof Boolean ?
                            (boolean) bizParam.get("ccFlag") : Boolean.parseBoolean(bizParam.get("ccFlag").toString()));
            // For copies, each "href=" is removed, so anchors no longer carry a link target.
            if(ccFlag){
                emailContent.append(interviewContent.toString().replace("href=",""));
            }else{
                emailContent.append(interviewContent);
            }

        }else{
            emailContent.append(CfgMsgHtmlTag.HTML_HEAD_START.getHtml());

            // The emailtheme, filtered at the start, fills the head's placeholder.
            emailContent.append(MessageFormat.format(CfgMsgHtmlTag.HTML_HEAD_BODY_BEGIN.getHtml(), bizParam.get("emailtheme").toString()));

            emailContent.append("<div style=\"padding:17px 24px\">");

            for (String row : rowString) {
                if(row.contains(TABLE_FLAG)){
                  emailContent.append(CfgMsgParserBizHelper.constructRecommendFilterTable(bizParam,tableType,row));
                }else{
                    // Each plain row is wrapped with a fresh random UUID as the first argument, so
                    // output differs between calls for the same input.
                    emailContent.append(MessageFormat.format(CfgMsgHtmlTag.HTML_HEAD_BODY_LINE.getHtml(), UUID.randomUUID().toString(),row));
                }
            }
            emailContent.append("</div>");

            emailContent.append(CfgMsgHtmlTag.HTML_END.getHtml());
        }

        return emailContent.toString();
    }

    /**
     * 解析富文本消息转换数据行
     */
    private List<String> parseRichTextToRowData(String richTextContent){
    	List<String> rowString = new ArrayList<>(10);
    	// The lazy pattern matches each <p...>...</p> separately; e.g. "<p>A</p><p>B</p>" gives
    	// two rows, and text outside paragraphs is dropped.
    	String regex = "<p[\\w\\W]*?>[\\w\\W]*?<\\/p>";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(richTextContent);
        while (matcher.find()) {
        	rowString.add(matcher.group(0));
        }
        // With zero or one match, the lone row is discarded and the greedy pattern is tried
        // instead, which takes everything from the first <p to the last </p> as one row. For
        // "<p>A</p>" this gives the same row back, and with no paragraphs the list stays empty.
        if (rowString.size() <=1 ) {
            if(ObjectUtils.isNotEmpty(rowString)){
                rowString.remove(0);
            }
            String regex1 = "<p[\\s\\S]*?>[\\s\\S]*</p>";
            Pattern pattern1 = Pattern.compile(regex1);
            Matcher matcher1 = pattern1.matcher(richTextContent);
            while (matcher1.find()) {
            	rowString.add(matcher1.group());
            }
        }
        return rowString;
    }
}
