// Stand-in for the Kingdee platform's confirm box types.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save
}
