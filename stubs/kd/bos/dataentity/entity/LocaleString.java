// Stand-in for the Kingdee platform's multi-language text.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(RequestContext.get().getLang(), value);
    }

    public static LocaleString fromMap(Map<String, String> values) {
        LocaleString text = new LocaleString();
        text.putAll(values);
        return text;
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
