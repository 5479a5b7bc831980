// Stand-in for the Kingdee platform's client proxy of a form view: actions sent to the client.
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String actionName, Object param);

    void invokeControlMethod(String key, String methodName, Object... args);
}
