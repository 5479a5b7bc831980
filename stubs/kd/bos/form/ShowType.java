// Stand-in for the Kingdee platform's form show types.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, InContainer, Floating, NonModal, NewWindow, InCurrentForm, Drawer
}
