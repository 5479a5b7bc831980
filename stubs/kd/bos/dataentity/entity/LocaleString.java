// Stand-in for the Kingdee platform's multi-language text: language code to text.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> {

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public String getLocaleValue() {
        String value = get(RequestContext.get().getLang());
        if (value == null) {
            value = get("zh_CN");
        }
        return value == null && !isEmpty() ? values().iterator().next() : value;
    }

    public void setLocaleValue(String value) {
        put(RequestContext.get().getLang(), value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
