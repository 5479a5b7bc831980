// Stand-in for the Kingdee SDK's message custom-parameter extension point.
package kd.sdk.tsc.tsrbd.extpoint.message;

import kd.sdk.tsc.common.vo.CustomMessageParamBo;

public interface IMessageCustomParamService {

    default void setMessageCustomParam(CustomMessageParamBo customParamBo) {
    }

    default void setMessageCustomParamForPreview(CustomMessageParamBo customParamBo) {
    }
}
