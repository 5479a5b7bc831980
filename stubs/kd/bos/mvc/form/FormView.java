// Stand-in for the Kingdee platform's form view: one plain view holding a map-backed model, a page cache and
// its controls by key, recording the forms it is asked to show, the messages and operations it is asked for.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.id.ID;
import kd.bos.mvc.SessionManager;

public class FormView implements IFormView {

    private final FormShowParameter parameter;
    private final IDataModel model;
    private final IPageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new HashMap<>();
    private IFormView parentView;
    private boolean closed;

    /** What the view was asked to do: shown forms, messages, operations, control metadata, client actions. */
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    public final List<String> messages = new ArrayList<>();
    public final List<String> operations = new ArrayList<>();
    public final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    public final List<OperationResult> operationResults = new ArrayList<>();
    public final List<OperateOption> operationOptions = new ArrayList<>();
    /** Client actions as {name, param} pairs; a control method call as {"InvokeControlMethod", {key, method, args}}. */
    public final List<Object[]> clientActions = new ArrayList<>();

    public FormView(FormShowParameter parameter) {
        this.parameter = parameter;
        if (parameter.getPageId() == null) {
            parameter.setPageId(String.valueOf(ID.genLongId()));
        }
        this.model = new FormDataModel(parameter.getFormId());
        SessionManager.getCurrent().put(this);
    }

    public FormView(String formId) {
        this(newParameter(formId));
    }

    private static FormShowParameter newParameter(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    /** Puts a control of the type the code expects under its key. */
    public <T extends Control> T addControl(T control) {
        control.setView(this);
        controls.put(control.getKey(), control);
        return control;
    }

    public boolean isClosed() {
        return closed;
    }

    public String getPageId() {
        return parameter.getPageId();
    }

    public String getEntityId() {
        return parameter.getFormId();
    }

    public IDataModel getModel() {
        return model;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    public <T extends FormShowParameter> T getFormShowParameter() {
        return (T) parameter;
    }

    public void cacheFormShowParameter() {
    }

    public IFormView getParentView() {
        return parentView;
    }

    public IFormView getMainView() {
        return parentView == null ? this : parentView.getMainView();
    }

    public IFormView getView(String pageId) {
        return pageId != null && pageId.equals(getPageId()) ? this : null;
    }

    /** The control of that key, or null when the page has none. */
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    private Control control(String key) {
        return controls.containsKey(key) ? controls.get(key) : addControl(new Control(key));
    }

    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            control(key).setVisible(visible);
        }
    }

    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            control(key).setEnable(enable);
        }
    }

    /**
     * Does nothing in this stub; the platform view pushes model changes to the client.
     */
    public void updateView() {
    }

    public void updateView(String key) {
    }

    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key, metadata);
    }

    /**
     * Only records the parameter in this stub; no form opens, unlike the platform view.
     */
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public void showSuccessNotification(String message) {
        messages.add(message);
    }

    public void showTipNotification(String message) {
        messages.add(message);
    }

    public void showErrorNotification(String message) {
        messages.add(message);
    }

    public void showMessage(String message) {
        messages.add(message);
    }

    /** Records the question (and its detail); the host answers through the callback. */
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener callBack, Map<Integer, String> buttonNames) {
        messages.add(detail == null ? message : message + "\n" + detail);
    }

    public void showOperationResult(OperationResult result) {
        operationResults.add(result);
    }

    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        messages.add(message);
    }

    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /**
     * Only records the key and option and reports success in this stub; unlike the platform, no
     * operation or validation runs.
     */
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        operations.add(operateKey);
        operationOptions.add(option);
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        return result;
    }

    public void sendFormAction(IFormView view) {
    }

    public void close() {
        closed = true;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            return (T) new IClientViewProxy() {
                public void addAction(String name, Object param) {
                    clientActions.add(new Object[]{name, param});
                }

                public void invokeControlMethod(String key, String methodName, Object... args) {
                    clientActions.add(new Object[]{"InvokeControlMethod", new Object[]{key, methodName, args}});
                }
            };
        }
        return null;
    }
}
