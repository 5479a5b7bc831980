/*
 * Tests that GptCustomParamService passes its calls to an IGptCustomParamService plugin registered
 * with HRPlugInProxyFactory. With the plugin, the title, the GPT id and the extra params all come
 * from it. With no plugin, both maps stay empty and the id is 0.
 */
package kd.tsc.tsrbd.business.domain.gpt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.tsc.tsrbd.extpoint.gpt.IGptCustomParamService;

class GptCustomParamServiceTest {

    /**
     * The service is a shared instance, so each test relies on the factory being cleared rather
     * than on a fresh service.
     */
    private final GptCustomParamService service = GptCustomParamService.getInstance();
    private final DynamicObject position = new DynamicObject();
    private final Map<String, String> titles = new HashMap<>();
    private final Map<String, String> param = new HashMap<>();

    @BeforeEach
    void setUp() {
        // Clearing the factory keeps a plugin registered by one test from being found by the next.
        HRPlugInProxyFactory.clear();
        position.set("name", "Java工程师");
    }

    @Test
    void pluginSuppliesTitleGptIdAndParams() {
        HRPlugInProxyFactory.register(IGptCustomParamService.class.getName(), new IGptCustomParamService() {
            public void setCustomPositionJdTitle(Map<String, String> titleMap) {
                titleMap.put("title", "自定义标题");
            }

            public long setCustomGptId(DynamicObject dynamicObject) {
                return 1001L;
            }

            public void addOrUpdateCustomParam(long gptId, Map<String, String> param, DynamicObject dynamicObject) {
                param.put("position", gptId + ":" + dynamicObject.getString("name"));
            }
        });
        service.setCustomPositionJdTitle(titles);
        service.toExtGptCustomParam(1001L, param, position);
        // The plugin's method calls getString on its position argument, so this call with a null
        // position must not reach it. The final map holds only the first call's entry.
        service.toExtGptCustomParam(1001L, param, null);
        assertEquals("自定义标题", titles.get("title"));
        // The GPT id comes straight from the plugin, whatever position is passed.
        assertEquals(1001L, service.getGptId(position));
        assertEquals("{position=1001:Java工程师}", param.toString());
    }

    @Test
    void withoutPluginNothingChanges() {
        service.setCustomPositionJdTitle(titles);
        service.toExtGptCustomParam(5L, param, position);
        assertEquals(0L, service.getGptId(position));
        // Joining both maps' toString output into "{}{}" checks in one assertion that neither map
        // was touched.
        assertEquals("{}{}", titles.toString() + param);
    }
}
