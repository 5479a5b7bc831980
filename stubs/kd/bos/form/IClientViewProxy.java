// Stand-in for the Kingdee platform's client view proxy: actions handed on to the client.
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String actionName, Object param);
}
