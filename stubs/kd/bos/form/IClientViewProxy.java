// Stand-in for the Kingdee platform's client proxy of a view.
package kd.bos.form;

public interface IClientViewProxy {

    void invokeControlMethod(String key, String methodName, Object... args);
}
