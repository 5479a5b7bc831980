// Stand-in for the Kingdee platform's languages: the current one is the request context's.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN, zh_TW, en_US;

    public static Lang get() {
        return valueOf(RequestContext.get().getLang());
    }
}
