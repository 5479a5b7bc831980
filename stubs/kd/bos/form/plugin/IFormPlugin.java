// Stand-in for the Kingdee platform's form plug-in interface.
package kd.bos.form.plugin;

public interface IFormPlugin {
}
