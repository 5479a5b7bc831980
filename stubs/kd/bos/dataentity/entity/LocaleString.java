// Stand-in for the Kingdee platform's multi-language text: values by language id.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public String getLocaleValue() {
        String value = get(Lang.get().name());
        return value == null ? get(Lang.zh_CN.name()) : value;
    }

    public void setLocaleValue(String value) {
        put(Lang.get().name(), value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
