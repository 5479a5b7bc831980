// Stand-in for the Kingdee platform's form view interface.
package kd.bos.form;

public interface IFormView {

    String getPageId();
}
