// Stand-in for the Kingdee platform's business-app service: a form belongs to the app its number starts with.
package kd.bos.servicehelper.devportal;

import kd.bos.entity.AppMetadataCache;

public class BizAppServiceHelp {

    public static String getAppIdByFormNum(String formNumber) {
        return AppMetadataCache.getAppInfo(formNumber.split("_")[0]).getId();
    }

    public static String getAppIdByAppNumber(String appNumber) {
        return AppMetadataCache.getAppInfo(appNumber).getId();
    }
}
