// Stand-in for the Kingdee platform's form metadata: a form belongs to the application its number starts with.
package kd.bos.form;

public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        // Unlike the platform, which reads this from form metadata, the app id comes from the form
        // id alone: "ab_cd" gives "ab", and an id without '_' gives itself.
        int underscore = formId.indexOf('_');
        return new FormConfig(underscore < 0 ? formId : formId.substring(0, underscore));
    }
}
