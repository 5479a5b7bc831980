// Stand-in for the Kingdee platform's attachment panel: its value is the list of attachments uploaded to it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {

    public AttachmentPanel(String key) {
        super(key);
        setValue(new ArrayList<Map<String, Object>>());
    }

    @SuppressWarnings("unchecked")
    public void upload(List<Map<String, Object>> attachments) {
        ((List<Map<String, Object>>) getValue()).addAll(attachments);
    }
}
