// Stand-in for the Kingdee HR platform's extension-point proxy: calls each registered plug-in in turn.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final List<T> plugins;

    public HRPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    public <R> List<R> callAfter(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        for (T plugin : plugins) {
            results.add(call.apply(plugin));
        }
        return results;
    }
}
