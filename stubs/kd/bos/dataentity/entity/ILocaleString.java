// Stand-in for the Kingdee platform's multi-language text: language code to text.
package kd.bos.dataentity.entity;

import java.util.Map;

import kd.bos.context.RequestContext;

public interface ILocaleString extends Map<String, String> {

    /** The text in the current language, else the general one ("GLang"). */
    default String getLocaleValue() {
        String value = get(RequestContext.get().getLang());
        return value != null ? value : get("GLang");
    }

    default void setLocaleValue(String value) {
        put(RequestContext.get().getLang(), value);
    }
}
