// Stand-in for the Kingdee platform's multi-language text: the text of the current language.
package kd.bos.dataentity.entity;

import java.util.Map;

import kd.bos.context.RequestContext;

public class LocaleString {

    private String localeValue;

    public LocaleString(String localeValue) {
        this.localeValue = localeValue;
    }

    /** The text of the current language from texts by language code. */
    public static LocaleString fromMap(Map<String, String> values) {
        return new LocaleString(values.get(RequestContext.get().getLang()));
    }

    public String getLocaleValue() {
        return localeValue;
    }

    @Override
    public String toString() {
        return localeValue;
    }
}
