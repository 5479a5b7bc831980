/*
 * Drives the AI-label flow. It registers CvTagScript as the iscb IscApicService, saves five label
 * types with display set to "T", and sends one message with a resume text to AILabelConsumer. It
 * then prints the labels and the portrait read back for resume 90001. The script builds three JSON
 * parts (simplified_tag, all_tag_report and complete_tag) from regex matches and substring checks
 * on the text. Registration and the label types are set up before onMessage runs, and the
 * read-back uses the same object id and type id as the message.
 */
package kd.tsc.tsrbd.example;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageAcker;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ServiceRegistry;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsrbd.business.domain.label.service.LabelTagObjServiceHelper;
import kd.tsc.tsrbd.business.domain.label.service.PortraitServiceHelper;
import kd.tsc.tsrbd.business.domain.mq.consumer.label.AILabelConsumer;
import kd.tsc.tsrbd.common.constants.label.LabelObjTypeMapperConstants;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;

/**
 * The AI-label part of the example: the host's iSC script getCVTag, one MQ message handed to AILabelConsumer,
 * then the labels and portrait the module reads back for the resume.
 */
public class LabelExample {

    /** The iSC script getCVTag (the host's part): derives tags from the resume text in the message data. */
    public static class CvTagScript {
        /**
         * String.valueOf turns a missing "data" entry into the text "null". The version argument
         * is ignored. The result is always built, but it is returned under "result" only for the
         * script "getCVTag"; any other script name gets an empty immutable map.
         */
        public Map<String, Object> invokeScriptApi2(String script, Map<String, Object> body, String version) {
            String text = String.valueOf(body.get("data"));
            JSONArray simplified = new JSONArray();
            JSONArray report = new JSONArray();
            // Each lookup keeps the first capture group. For the sample text, years becomes "6"
            // and patents becomes "2". skill becomes "Java", because \w matches only ASCII word
            // characters by default and so stops at the full-width comma.
            String years = find(text, "(\\d+)年工作经验");
            String patents = find(text, "(\\d+)项专利");
            String skill = find(text, "精通(\\w+)");
            simplified.add(tag("total_work_duration", years));
            simplified.add(tag("patents_count", patents));
            // A found skill gets its level appended, so "Java" becomes "Java|精通". A missing skill
            // stays null.
            simplified.add(tag("job_skill_list", skill == null ? null : skill + "|精通"));
            simplified.add(tag("school_title", text.contains("985") ? "985" : null));
            // This tag is always "Y" or "N", unlike school_title, which is null when "985" is
            // absent.
            simplified.add(tag("is_oversea_education", text.contains("留学") ? "Y" : "N"));
            // Report entries are added only when their marker appears in the text. The sample
            // contains both "985" and "跳槽", so it yields two entries.
            if (text.contains("985")) {
                report.add(JSONObject.parseObject("{\"tag_type\":\"highlight\",\"tag_description\":\"名校背景\",\"tag_report\":\"985院校毕业\"}"));
            }
            if (text.contains("跳槽")) {
                report.add(JSONObject.parseObject("{\"tag_type\":\"abnormal\",\"tag_description\":\"跳槽频繁\",\"tag_report\":\"近年多次跳槽\"}"));
            }
            // The JSON is assembled by string concatenation. The name is the text before the first
            // full-width comma, and top_education is the first of 本科, 硕士 or 博士 found. A missing
            // match is concatenated as the text null.
            JSONObject complete = JSONObject.parseObject("{\"basics\":{\"name\":\"" + text.split("，")[0] + "\"},"
                    + "\"educations\":{\"overall\":{\"school_tag\":{},\"other_tag\":{\"top_education\":\"" + find(text, "(本科|硕士|博士)")
                    + "\"}},\"partition\":[]},\"employments\":{\"overall\":{\"other_tag\":{\"total_work_duration\":\"" + years
                    + "\"}},\"partition\":[]},\"projects\":{\"overall\":{\"project_count\":0},\"partition\":[]},"
                    + "\"skills\":{\"language_list\":[],\"certificate_list\":[],\"job_skill_list\":[{\"skill_name\":\"" + skill
                    + "\",\"skill_level\":\"精通\"}]}}");
            JSONObject result = new JSONObject();
            result.put("simplified_tag", simplified);
            result.put("all_tag_report", report);
            result.put("complete_tag", complete);
            return "getCVTag".equals(script) ? Map.of("result", result) : Map.of();
        }

        /**
         * The pattern is compiled on every call. It must contain a capture group, because group(1)
         * is read.
         */
        private static String find(String text, String regex) {
            Matcher matcher = Pattern.compile(regex).matcher(text);
            return matcher.find() ? matcher.group(1) : null;
        }

        /**
         * The value is always wrapped in a one-element array, so a null value gives an array
         * holding a single null.
         */
        private static JSONObject tag(String name, Object value) {
            JSONObject tag = new JSONObject();
            tag.put("name", name);
            JSONArray values = new JSONArray();
            values.add(value);
            tag.put("value", values);
            return tag;
        }
    }

    static void run() {
        ServiceRegistry.register("iscb", "IscApicService", new CvTagScript());
        // These five codes are the same names the script emits in simplified_tag.
        for (String code : new String[]{"total_work_duration", "patents_count", "job_skill_list", "school_title", "is_oversea_education"}) {
            DynamicObject type = BusinessDataServiceHelper.newDynamicObject("tsrbd_ailabel");
            type.set("code", code);
            type.set("display", "T");
            SaveServiceHelper.save(new DynamicObject[]{type});
        }

        // This one type id is used for the message, for choosing the helper and for the query, so
        // all three refer to the same object type.
        Long typeId = LabelTagObjTypeEnum.OUT_RESUME.getId();
        Map<String, Object> body = new HashMap<>();
        body.put("tagobjid", 90001L);
        body.put("tagobjtypeid", typeId);
        body.put("data", "李雷，本科，985院校毕业，有留学经历，6年工作经验，精通Java，拥有2项专利，近年跳槽较多。");
        // The acker only prints which outcome the consumer chose for message "msg-1".
        new AILabelConsumer().onMessage(body, "msg-1", false, new MessageAcker() {
            public void ack(String messageId) {
                System.out.println("AI-label message " + messageId + ": acked");
            }

            public void deny(String messageId) {
                System.out.println("AI-label message " + messageId + ": denied");
            }

            public void discard(String messageId) {
                System.out.println("AI-label message " + messageId + ": discarded");
            }
        });

        // The helper is picked from tagObjTypeMap by type id. The query is scoped to the org id
        // held in the current request context.
        new LabelTagObjServiceHelper(LabelObjTypeMapperConstants.tagObjTypeMap.get(typeId))
                .query(typeId, 90001L, RequestContext.get().getOrgId())
                .forEach(label -> System.out.println("Resume 90001 label: " + label.getName() + " (category " + label.getLabelCategory() + ")"));
        System.out.println("Resume 90001 portrait: " + PortraitServiceHelper.getPortraitOverView(90001L, typeId));
    }
}
