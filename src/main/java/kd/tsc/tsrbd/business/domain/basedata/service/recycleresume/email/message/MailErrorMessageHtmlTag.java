/*
 * Supplies the HTML fragments of the mailbox-error notification email as MessageFormat templates
 * that are concatenated in order: HEADER once, BODY once with the mailbox count, TABLE once per
 * failed mailbox with its address and reason, then END with the action link and a footer line.
 * BODY leaves the scrollable row container open, and the leading closing div of END closes it, so
 * rows render correctly only between those two pieces. Callers fill placeholders through the
 * static getHtml, while the instance getHtml returns the raw template.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.message;

import java.text.MessageFormat;

public enum MailErrorMessageHtmlTag {
    /**
     * Takes no placeholders; opens the outer centred frame and the bordered box, then the blue
     * title bar, which it closes. The frame and box stay open for END to close.
     */
    HEADER("    <div style = \"background-color: white;display: flex;display: -webkit-flex;align-items:center;justify-content:center;margin-top: 50px;\">\n" +
            "        <div style = \"background-color: white;border: 2px solid #E1E1E1;display: flex;display: -webkit-flex;align-items:center;justify-content:flex-start;flex-direction: column;\">\n" +
            "            <div style = \"width: 100%; background-color: #108EE9;display:flex;align-items:center;justify-content:flex-start;\">\n" +
            "                <label style= \"color:white;font-size: 14px;padding-left: 10px;margin-top: 20px;margin-bottom: 20px;\">收取邮箱异常提醒：</label>\n" +
            "            </div>"),
    /**
     * {0} takes the number of failing mailboxes; MessageFormat formats a numeric argument with the
     * default locale, so 1234 would show as 1,234 in an English locale. Ends with the 300px
     * scrolling list still open to receive TABLE rows.
     */
    BODY("            <div style = \"display: flex;display: -webkit-flex;align-items:center;justify-content:center;\">\n" +
            "                <div style=\"width:800px;margin-left: 100px;margin-right: 100px;\">\n" +
            "                    <div style = \"width: 100%;display:flex;align-items:flex-end;justify-content:flex-start;\">\n" +
            "                        <label style= \"font-size: 16px;padding-left: 10px;margin-top: 50px;margin-bottom: 20px;font-weight:bold;\">以下{0}个收取简历的邮箱异常，招聘网站的候选人简历无法自动进入系统，请尽快去处理。</label>\n" +
            "                    </div>\n" +
            "                    <div style=\"width: 780px;height: 50px;margin-left: 10px;border: 1px solid #E1E1E1;border-bottom:none;display: flex;flex-direction: row;align-items:flex-start;justify-content: center;background-color: #F2F2F2;position: relative;\">\n" +
            "                        <div style=\"width: 50%;height:50px;border-right: 1px solid #E1E1E1;display: flex;align-items:center;justify-content: flex-start;\">\n" +
            "                            <label style=\"margin-left: 20px;\">邮箱账号</label>\n" +
            "                        </div>\n" +
            "                        <div style=\"width: 50%;height:50px;display: flex;align-items:center;justify-content: flex-start;\">\n" +
            "                            <label style=\"margin-left: 20px;\">异常原因</label>\n" +
            "                        </div>\n" +
            "                    </div> \n" +
            "                    <div style = \"width: 780px;height: 300px;border: 1px solid #E1E1E1;margin-left: 10px;display: flex;flex-direction: column;align-items:flex-start;justify-content: flex-start;overflow-y: auto;overflow-x: hidden;\">"),
    /**
     * One row per mailbox: {0} fills the account column and {1} the reason column, matching the
     * two header cells laid out in BODY.
     */
    TABLE("<div style=\"width: 780px;height: 50px;border-bottom: 1px solid #E1E1E1;display: flex;flex-direction: row;align-items:flex-start;justify-content: center;\">\n" +
            "                            <div style=\"width: 50%;height:50px;border-right: 1px solid #E1E1E1;display: flex;align-items:center;justify-content: flex-start;\">\n" +
            "                                <label style=\"margin-left: 20px;\">{0}</label>\n" +
            "                            </div>\n" +
            "                            <div style=\"width: 50%;height:50px;display: flex;align-items:center;justify-content: flex-start;\">\n" +
            "                                <label style=\"margin-left: 20px;\">{1}</label>\n" +
            "                            </div>\n" +
            "                        </div> "),
    /**
     * The first closing div ends the list opened by BODY; {0} is the href of the action button and
     * {1} the line under the fixed platform label, after which the divs left open by BODY and
     * HEADER are closed.
     */
    END("</div>   \n" +
            "                    <div style = \"width:780px;height:150px;display: flex;flex-direction: column;align-items:flex-start;justify-content: flex-start;\">\n" +
            "                        <a href=\"{0}\" style=\"background-color: #108EE9;width: 80px;height:30px;line-height: 28px;border-radius: 4px;color: white;margin-left: 10px;margin-top: 20px;border: none;text-decoration: none;\n" +
            "                            display: inline-block;font-size: 14px;text-align: center;\">立即处理</a>\n" +
            "                        <div style=\"margin-left: 10px;display: flex;flex-direction: column;align-items:flex-start;justify-content: space-around;margin-top: 20px;\">\n" +
            "                            <label>示例平台-人才供应云</label>\n" +
            "                            <label>{1}</label>\n" +
            "                        </div>                        \n" +
            "                    </div>                 \n" +
            "                </div>\n" +
            "            </div>\n" +
            "        </div>\n" +
            "    </div>\n");

    /**
     * Raw template text with MessageFormat placeholders; the templates contain no single quotes,
     * which MessageFormat treats as quoting and which would stop later placeholders from being
     * filled.
     */
    private final String html;

    MailErrorMessageHtmlTag(String html) {
        this.html = html;
    }

    /**
     * Finds the tag among values() and formats its template with the arguments. Because every
     * constant is in values(), the empty string is returned only when htmlTag is null. Missing
     * arguments leave their placeholders as literal text, for example BODY with no argument keeps
     * {0}.
     */
    public static String getHtml(MailErrorMessageHtmlTag htmlTag, Object... arguments) {
        for (MailErrorMessageHtmlTag tag : values()) {
            if (tag == htmlTag) {
                return MessageFormat.format(tag.html,arguments);
            }
        }
        return "";
    }

    /**
     * Returns the unformatted template with its placeholders intact, for callers that format it
     * themselves.
     */
    public String getHtml() {
        return html;
    }
}
