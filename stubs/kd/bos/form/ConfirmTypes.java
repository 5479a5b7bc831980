// Stand-in for the Kingdee platform's confirm dialog types.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save, Delete
}
