/*
 * Holds fixed HTML fragments that callers join into an email body: a document head, a titled
 * wrapper, lines, links, table pieces and a closing tag, plus a second head-and-wrapper set for
 * interviewer mail. Fragments with {0} and {1} are MessageFormat patterns to fill. None of them
 * contains a single quote, so they format as written; the fragments without placeholders are used
 * unchanged.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 邮件正文的 HTML 片段；带参数的片段是 MessageFormat 模式（单引号与花括号需转义）
 */
public enum CfgMsgHtmlTag {

    /**
     * Join in order: HTML_HEAD_START, HTML_HEAD_BODY_BEGIN, body lines or a table, then HTML_END.
     */
    HTML_HEAD_START("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"/></head><body>"),
    /** {0}: 邮件主题 */
    HTML_HEAD_BODY_BEGIN("<div style=\"width:100%;font-family:Microsoft YaHei\">"
            + "<div style=\"padding:16px 24px;font-size:18px;font-weight:bold;border-bottom:1px solid #E5E5E5\">{0}</div>"),
    /** {0}: 行标识, {1}: 行内容 */
    HTML_HEAD_BODY_LINE("<div id=\"{0}\" style=\"line-height:24px\">{1}</div>"),
    /**
     * Closes the one wrapper div that HTML_HEAD_BODY_BEGIN leaves open (its title div closes
     * itself), then body and html.
     */
    HTML_END("</div></body></html>"),
    /** {0}: 链接地址, {1}: 链接名称 */
    HTML_BODY_LINE_REF_ITEM("<a href=\"{0}\" target=\"_blank\" style=\"color:#0E5FD8\">{1}</a>"),
    /** {0}: 链接名称（预览，不可跳转） */
    HTML_BODY_LINE_REF_ITEM_PREVIEW("<a style=\"color:#0E5FD8\">{0}</a>"),
    /**
     * Tables nest as TABLE_BEGIN, then per row ROW_BEGIN, the cells and ROW_END, and finally
     * TABLE_END.
     */
    HTML_BODY_TABLE_BEGIN("<table style=\"border-collapse:collapse;width:100%\">"),
    HTML_BODY_TABLE_ROW_BEGIN("<tr>"),
    HTML_BODY_TABLE_ROW_END("</tr>"),
    HTML_BODY_TABLE_END("</table>"),
    /** {0}: 单元格标识, {1}: 单元格内容 */
    HTML_BODY_TABLE_COLUMN("<td id=\"{0}\" style=\"border:1px solid #D9D9D9;padding:8px\">{1}</td>"),
    /** {0}: 链接地址, {1}: 链接名称 */
    HTML_BODY_TABLE_REF_COLUMN("<td style=\"border:1px solid #D9D9D9;padding:8px\">"
            + "<a href=\"{0}\" target=\"_blank\" style=\"color:#0E5FD8\">{1}</a></td>"),
    /** {0}: 单元格标识, {1}: 链接名称（预览，不可跳转） */
    HTML_BODY_TABLE_REF_PREVIEW("<td id=\"{0}\" style=\"border:1px solid #D9D9D9;padding:8px\">"
            + "<a style=\"color:#0E5FD8\">{1}</a></td>"),
    INTERVIEWER_HTML_START("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"/></head><body>"),
    /** 打开三层容器，由调用方以 "</div></div></div>" 关闭 */
    INTERVIEWER_HTML_BODY_START("<div style=\"background:#F5F6F8;padding:24px 0\">"
            + "<div style=\"max-width:800px;margin:0 auto;background:#FFFFFF\"><div style=\"padding:20px 0\">"),
    INTERVIEWER_HTML_END("</body></html>");

    private final String html;

    CfgMsgHtmlTag(String html) {
        this.html = html;
    }

    /**
     * Returns the pattern unformatted; for example
     * MessageFormat.format(HTML_HEAD_BODY_LINE.getHtml(), "l1", "Hi") yields <div id="l1"
     * style="line-height:24px">Hi</div>.
     */
    public String getHtml() {
        return html;
    }
}
