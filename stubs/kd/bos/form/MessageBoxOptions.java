// Stand-in for the Kingdee platform's message box buttons.
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel, YesNo, YesNoCancel
}
