// Stand-in for the Kingdee platform's message service utilities.
package kd.bos.message.service.utils;

import java.util.HashMap;
import java.util.Map;

public class MessageUtils {

    public static Map<String, Object> wrapResult(String description) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", "success".equals(description));
        result.put("description", description);
        return result;
    }
}
