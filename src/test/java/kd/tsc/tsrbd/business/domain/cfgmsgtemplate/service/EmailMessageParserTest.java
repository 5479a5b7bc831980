/*
 * Tests how EmailMessageParser, SmsMessageParser and CfgMsgParserBizHelper turn template text with
 * {label} placeholders into mail HTML or SMS text. labels maps variable keys to the labels written
 * in braces. params supplies the values together with flags such as replaceVar, URL_REPLACE_FLAG
 * and interviewertemplate. Before comparing, wellFormed parses the output as XML, so any unclosed
 * tag fails the test, and masks generated UUIDs as "U" so the expected strings stay fixed.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

class EmailMessageParserTest {

    /**
     * One resume row as a JSON array. filter_name holds display text and link joined by a comma,
     * and the position contains angle brackets that the table is expected to escape.
     */
    private static final String RESUMES = "[{\"filter_name\":\"李四,http://localhost/r/1\",\"filter_position\":\"Java<开发>\"}]";

    /**
     * The LinkedHashMap keeps insertion order, and each value is the label a template writes
     * inside braces.
     */
    private static Map<String, String> labels() {
        Map<String, String> labels = new LinkedHashMap<>();
        labels.put("name", "姓名");
        labels.put("loginurl", "登录链接");
        labels.put("filterrsmlist", "待筛选简历列表");
        labels.put("candidatelist", "已选候选人列表");
        return labels;
    }

    /**
     * Base values shared by every test; the extra alternating name/value pairs add keys or
     * override these.
     */
    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> params = new HashMap<>();
        params.put("emailtheme", "面试通知");
        params.put("name", "张三");
        params.put("loginurl", "http://localhost/login");
        params.put("loginurlname", "登录");
        params.put("filterrsmlist", RESUMES);
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    /**
     * A table cell carrying the masked id and the style the parser is expected to give cells.
     */
    private static String td(String content) {
        return "<td id=\"U\" style=\"border:1px solid #D9D9D9;padding:8px\">" + content + "</td>";
    }

    /**
     * Builds the expected eight-column table: a header row, then the given name cell, the escaped
     * position, and six cells holding literal "null" because the JSON row lacks those fields.
     */
    private static String table(String nameCell) {
        StringBuilder sb = new StringBuilder("<table style=\"border-collapse:collapse;width:100%\"><tr>");
        for (String head : new String[]{"姓名", "应聘职位", "性别", "最高学历", "最高学历毕业院校", "最高学历专业", "工作年限", "操作"}) {
            sb.append(td(head));
        }
        sb.append("</tr><tr>").append(nameCell).append(td("Java&lt;开发&gt;"));
        for (int i = 0; i < 6; i++) {
            sb.append(td("null"));
        }
        return sb.append("</tr></table>").toString();
    }

    /**
     * The parse throws on markup that is not well-formed XML; the regex then replaces each
     * lowercase 8-4-4-4-12 hex UUID with "U".
     */
    private static String wellFormed(String html) throws Exception {
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)));
        return html.replaceAll("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}", "U");
    }

    /**
     * Page start of the default layout, with the theme placed inside an xmp element so that it
     * shows as typed.
     */
    private static final String HEAD = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"/></head><body>"
            + "<div style=\"width:100%;font-family:Microsoft YaHei\"><div style=\"padding:16px 24px;font-size:18px;"
            + "font-weight:bold;border-bottom:1px solid #E5E5E5\"><xmp style = 'display:contents'>面试通知</xmp></div>"
            + "<div style=\"padding:17px 24px\">";

    @Test
    void sentEmailReplacesVariablesLinksAndTheTemplatesTable() throws Exception {
        // Each paragraph holding a plain variable is expected in its own line-height div with a
        // generated id, while the paragraph holding the table placeholder stays unwrapped.
        String template = "<p>您好{姓名}：</p><p>请点击{登录链接}</p><p>待筛选：{待筛选简历列表}</p>";

        // With replaceVar "true", values are filled in, and loginurl becomes a link titled by
        // loginurlname that opens in a new tab.
        String html = new EmailMessageParser().parseMessage(template, params("replaceVar", "true"), labels());

        assertEquals(HEAD + "<div id=\"U\" style=\"line-height:24px\"><p>您好张三：</p></div>"
                + "<div id=\"U\" style=\"line-height:24px\"><p>请点击<a href=\"http://localhost/login\" target=\"_blank\" "
                + "style=\"color:#0E5FD8\">登录</a></p></div>"
                + "<p>待筛选：" + table("<td style=\"border:1px solid #D9D9D9;padding:8px\"><a href=\"http://localhost/r/1\" "
                + "target=\"_blank\" style=\"color:#0E5FD8\">李四</a></td>") + "</p>"
                + "</div></div></body></html>", wellFormed(html));
    }

    @Test
    void previewFindsTheTableByNameAndShowsLinksWithoutTarget() throws Exception {
        String template = "<p>{待筛选简历列表}</p><p>{姓名}</p>";

        // With URL_REPLACE_FLAG false, {姓名} is expected to stay as typed, yet the resume table is
        // still built, with anchors that have no href or target.
        String html = new EmailMessageParser().parseMessage(template, params("URL_REPLACE_FLAG", false), labels());

        assertEquals(HEAD + "<p>" + table(td("<a style=\"color:#0E5FD8\">李四</a>")) + "</p>"
                + "<div id=\"U\" style=\"line-height:24px\"><p>{姓名}</p></div></div></div></body></html>", wellFormed(html));
    }

    @Test
    void interviewerLayoutWrapsTitleAndRows() throws Exception {
        // interviewertemplate is a string here and a Boolean in the next test; both are expected
        // to select the centered layout, with title and dashed-line HTML placed before the body.
        String html = new EmailMessageParser().parseMessage("<p>{姓名}，请面试</p>", params("replaceVar", "true",
                "interviewertemplate", "true", "interviewertitle", "<h3>面试安排</h3>", "interviewdashedline", "<hr/>"), labels());

        assertEquals("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"/></head><body>"
                + "<div style=\"background:#F5F6F8;padding:24px 0\"><div style=\"max-width:800px;margin:0 auto;background:#FFFFFF\">"
                + "<div style=\"padding:20px 0\"><h3>面试安排</h3><hr/>"
                + "<div style=\"margin-left: 20px;font-size: 14px;margin-right: 20px;margin-top:15px;\"><p>张三，请面试</p></div>"
                + "</div></div></div></body></html>", wellFormed(html));
    }

    @Test
    void interviewerLayoutClosesTheRowAfterTheTable() throws Exception {
        String html = new EmailMessageParser().parseMessage("<p>{待筛选简历列表}</p><p>{姓名}</p>",
                params("replaceVar", "true", "interviewertemplate", true), labels());

        // After the table paragraph a padding div is expected before the next row, and every row
        // must close for the XML parse to pass.
        assertTrue(wellFormed(html).contains("</table></p><div style=\" padding-bottom: 10px;\"></div><p>张三</p></div></div>"));
    }

    @Test
    void dollarInThemeAndRemarkShowsAsTyped() {
        Map<String, String> labels = labels();
        labels.put("filtermark", "备注");
        // Dollar signs in the values must come through literally, not as regex group references,
        // and both theme and remark land inside xmp elements.
        String html = new EmailMessageParser().parseMessage("<p>{备注}</p>",
                params("replaceVar", "true", "emailtheme", "薪资$面议", "filtermark", "期望$3000"), labels);

        assertTrue(html.contains(">薪资$面议</xmp>") && html.contains(">期望$3000</xmp>"), html);
    }

    @Test
    void smsReplacesOnlyVariablesWithValues() {
        // Only placeholders whose key has a value in params are replaced; "time" has no value, so
        // {面试时间} is left as typed.
        String sms = new SmsMessageParser().parseMessage("{姓名}您好，请于{面试时间}到场", params(), Map.of("name", "姓名", "time", "面试时间"));

        assertEquals("张三您好，请于{面试时间}到场", sms);
    }

    @Test
    void themeAndMarkFilters() {
        assertEquals("张三的面试通知", CfgMsgParserBizHelper.parseEmailTheme("{姓名}的面试通知", labels(), params()));
        assertEquals("C$开发\\面试", CfgMsgParserBizHelper.parseEmailTheme("{姓名}面试", labels(), params("name", "C$开发\\")));
        // MarkHtmlFilter splits on newlines: the first line goes in a display:contents xmp and
        // later lines in margin:0 xmp, with the text left unescaped.
        assertEquals("<xmp style = 'display:contents'>a<b></xmp><xmp style = 'margin:0'>c$</xmp>",
                CfgMsgParserBizHelper.MarkHtmlFilter("a<b>\nc$"));
    }

    @Test
    void closingTagInMarkAndThemeStaysText() {
        // A closing xmp tag inside the text gets its "<" escaped, matched case-insensitively by
        // the theme filter, so it cannot end the element early.
        assertEquals("<xmp style = 'display:contents'>a&lt;/xmp>b</xmp>", CfgMsgParserBizHelper.MarkHtmlFilter("a</xmp>b"));
        assertEquals("<xmp style = 'display:contents'>a&lt;/XMP>b</xmp>", CfgMsgParserBizHelper.EmailThemeHtmlFilter("a</XMP>b"));
    }

    @Test
    void singleParagraphWithStyleKeepsItsText() {
        String html = new EmailMessageParser().parseMessage("<p style=\"color:red\">您好{姓名}</p>", params("replaceVar", "true"), labels());

        assertTrue(html.contains("<p style=\"color:red\">您好张三</p>"), html);
    }
}
