// Stand-in for the Kingdee platform's client proxy: records the control methods it is asked to invoke.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IClientViewProxy;

public class ClientViewProxy implements IClientViewProxy {

    /** Each call as {key, methodName, args}. */
    public final List<Object[]> invokedMethods = new ArrayList<>();

    public void invokeControlMethod(String key, String methodName, Object... args) {
        invokedMethods.add(new Object[]{key, methodName, args});
    }
}
