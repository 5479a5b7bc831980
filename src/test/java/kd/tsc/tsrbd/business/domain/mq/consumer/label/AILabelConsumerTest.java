/*
 * Tests AILabelConsumer, which takes a queue message naming a tagged object and its type, asks the
 * iSC script service for the object's tags, and from the answer writes a portrait and relinks AI
 * labels. The script service registered in setUp echoes the message data back as the tag result,
 * so each test sets the tags through the data it sends. setUp also seeds three AI label codes, one
 * not displayed, and an existing AI-category label named 985. The acker records each ack, deny or
 * discard so that outcomes can be asserted in order.
 */
package kd.tsc.tsrbd.business.domain.mq.consumer.label;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ServiceRegistry;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsrbd.business.domain.label.service.AILabelApiServiceHelper;
import kd.tsc.tsrbd.business.domain.label.service.LabelBO;
import kd.tsc.tsrbd.business.domain.label.service.LabelTagObjServiceHelper;
import kd.tsc.tsrbd.business.domain.label.service.PortraitServiceHelper;
import kd.tsc.tsrbd.common.constants.label.LabelObjTypeMapperConstants;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AILabelConsumerTest {

    private static final Long TYPE = 2L;
    /**
     * Outcomes in arrival order, such as "ack m1".
     */
    private final List<String> acks = new ArrayList<>();
    private final MessageAcker acker = new MessageAcker() {
        public void ack(String id) {
            acks.add("ack " + id);
        }

        public void deny(String id) {
            acks.add("deny " + id);
        }

        public void discard(String id) {
            acks.add("discard " + id);
        }
    };

    /** The iSC script answers with the tags given in the message data (the host's part). */
    public static class CvTagScript {
        /**
         * Parses the data string as JSON and returns it under result only for the getCVTag script;
         * any other script gets an empty map.
         */
        public Map<String, Object> invokeScriptApi2(String script, Map<String, Object> body, String version) {
            JSONObject result = JSONObject.parseObject((String) body.get("data"));
            return "getCVTag".equals(script) ? Map.of("result", result) : Map.of();
        }
    }

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        ServiceRegistry.clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        context.setOrgId(100L);
        RequestContext.set(context);
        ServiceRegistry.register("iscb", "IscApicService", new CvTagScript());
        // Known codes for the AI tags; competition_count has display F, and a code missing from
        // this table is ignored.
        save("tsrbd_ailabel", "code", "school_title", "display", "T");
        save("tsrbd_ailabel", "code", "patents_count", "display", "T");
        save("tsrbd_ailabel", "code", "competition_count", "display", "F");
        // An existing AI-category 985 label; the repeated 985 value later leaves only one such
        // row.
        save("tsrbd_label", "name", "985", "labelcategory", "C", "display", "T");
    }

    private static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    /**
     * Wraps the data in a body for object 55 of TYPE and delivers it straight to a new consumer
     * with the recording acker.
     */
    private void send(Object data, String messageId) {
        Map<String, Object> body = new HashMap<>();
        body.put("tagobjid", 55L);
        body.put("tagobjtypeid", TYPE);
        body.put("data", data);
        new AILabelConsumer().onMessage(body, messageId, false, acker);
    }

    /**
     * Builds the script answer: the given simplified_tag array, a fixed report with one highlight
     * and one abnormal entry, and a complete_tag section holding a basics name.
     */
    private static String tags(String simplified) {
        return "{\"simplified_tag\":" + simplified + ",\"all_tag_report\":[{\"tag_type\":\"highlight\","
                + "\"tag_description\":\"名校\",\"tag_report\":\"985院校\"},{\"tag_type\":\"abnormal\","
                + "\"tag_description\":\"空档\",\"tag_report\":\"空档期长\"}],\"complete_tag\":{\"basics\":{\"name\":\"张三\"}}}";
    }

    /**
     * Names of the labels linked to object 55 as query returns them, sorted so the assertions do
     * not depend on link order.
     */
    private List<String> aiLabelNames() {
        return new LabelTagObjServiceHelper(LabelObjTypeMapperConstants.tagObjTypeMap.get(TYPE))
                .query(TYPE, 55L, 100L).stream().map(LabelBO::getName).sorted().collect(Collectors.toList());
    }

    @Test
    void messageBuildsPortraitAndRelinksAiLabels() {
        // First message: school_title 985, patents_count [2,0], an unknown code, and
        // competition_count 3 on the non-displayed code.
        send(tags("[{\"name\":\"school_title\",\"value\":[\"985\"]},{\"name\":\"patents_count\",\"value\":[2,0]},"
                + "{\"name\":\"unknown\",\"value\":[\"x\"]},{\"name\":\"competition_count\",\"value\":[3]}]"), "m1");

        assertEquals(List.of("ack m1"), acks);
        // Linked and visible afterwards are 985 and 2项专利, the label made from the patents value;
        // neither the unknown code nor competition_count adds a listed label.
        assertEquals(Arrays.asList("2项专利", "985"), aiLabelNames());
        Map<String, Object> overview = PortraitServiceHelper.getPortraitOverView(55L, TYPE);
        // The highlight entry feeds prominent through its description; the abnormal entry feeds
        // focus through its report text.
        assertEquals("名校", ((List<Map<String, String>>) overview.get("prominent")).get(0).get("prominentName"));
        assertEquals("空档期长", ((List<Map<String, String>>) overview.get("focus")).get(0).get("prominentDesc"));
        assertTrue(PortraitServiceHelper.getPortraitDetail(55L, TYPE).contains("张三"));

        // The second message omits patents_count, so that link goes away, and the portrait is
        // replaced rather than added, leaving one row.
        send(tags("[{\"name\":\"school_title\",\"value\":[\"985\"]},{\"name\":\"competition_count\",\"value\":[3]}]"), "m2");

        assertEquals(List.of("985"), aiLabelNames());
        assertEquals(1, MemoryStore.load("tsrbd_portrait", null, null, -1).length);
        QFilter ai = new QFilter("labelcategory", "=", "C");
        List<String> names = Arrays.stream(MemoryStore.load("tsrbd_label", ai.toArray(), null, -1))
                .map(row -> row.getString("name")).sorted().collect(Collectors.toList());
        // Category C label rows are the existing 985 plus 2项专利 and 3, with no duplicates from the
        // repeated values; the 2项专利 row remains though its link is gone.
        assertEquals(Arrays.asList("2项专利", "3", "985"), names);
        // A label created through createAILabel for type 9 is expected to carry two tagobjtype
        // rows.
        long created = AILabelApiServiceHelper.getInstance().createAILabel(9L, "T", "新标签");
        assertEquals(2, MemoryStore.loadByIds("tsrbd_label", new Object[]{created})[0].getDynamicObjectCollection("tagobjtype").size());
    }

    @Test
    void badMessageIsDeniedAndIoFailureDiscarded() {
        // An empty body is denied.
        new AILabelConsumer().onMessage(new HashMap<>(), "m1", false, acker);
        // Data whose toString throws an IOException without declaring it; a message failing this
        // way is discarded.
        send(new Object() {
            @Override
            public String toString() {
                return AILabelConsumerTest.<RuntimeException>sneaky(new IOException("unreadable"));
            }
        }, "m2");
        assertEquals(List.of("deny m1", "discard m2"), acks);
    }

    /**
     * Throws any Throwable undeclared: the cast to E is erased, so a checked IOException can
     * escape toString, which declares none.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> String sneaky(Throwable e) throws E {
        throw (E) e;
    }
}
