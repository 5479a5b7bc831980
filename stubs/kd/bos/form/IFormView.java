// Stand-in for the Kingdee platform's form view interface.
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    String getEntityId();

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends FormShowParameter> T getFormShowParameter();

    void cacheFormShowParameter();

    IFormView getParentView();

    IFormView getMainView();

    IFormView getView(String pageId);

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void showForm(FormShowParameter parameter);

    void showSuccessNotification(String message);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showMessage(String message);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener callBack, Map<Integer, String> buttonNames);

    void showOperationResult(OperationResult result);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    void sendFormAction(IFormView view);

    void close();

    <T> T getService(Class<T> type);
}
