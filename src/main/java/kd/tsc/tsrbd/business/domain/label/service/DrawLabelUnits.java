/*
 * Builds form layout metadata for a row of labels: an outer flex panel holding one clickable
 * sub-panel per LabelBO, followed by a trailing add panel that shows "+". Each sub-panel holds a
 * text label and, except for the add panel, an icon vector. Control keys are made by putting
 * caller-supplied prefixes in front of each label's category string, so the category serves as the
 * identifier for the panel, label and vector and should be unique within one outer panel. The add
 * panel is recognised only by its category containing "+".
 */
package kd.tsc.tsrbd.business.domain.label.service;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;

public class DrawLabelUnits {
    /***
     *
     * @param labelBOList
     * @param key
     * @param panelprefixKey
     * @param fontClass  矢量图的字体
     * @param backColor
     * @return
     */
    public static FlexPanelAp createLabelShowPanel(List<LabelBO> labelBOList, String key, String panelprefixKey, String fontClass, String backColor , String vectorPrefixKey, String labelPrefixKey, String addKeyPrefix) {
        // The outer panel key is used as given; child keys come from each label's category.
        FlexPanelAp labelShowPanelAp = new FlexPanelAp();
        labelShowPanelAp.setKey(key);

        //根据list数据添加标签，标签文字和矢量图
        for (LabelBO labelBO : labelBOList) {
            // Labels are added in list order; an empty list still yields a panel that holds only
            // the add label.
            FlexPanelAp completeLabelPanel = createCompleteLabelPanel(labelBO, panelprefixKey, fontClass, backColor, vectorPrefixKey, labelPrefixKey);
            labelShowPanelAp.getItems().add(completeLabelPanel);
        }

        //添加加号的标签
        LabelBO labelBO =new LabelBO();
        labelBO.setName("+");
        // Example: addKeyPrefix "rsm" gives the category "rsm-+", which becomes the add panel key
        // and the label's id and operation key; the "+" in it is what later suppresses the vector.
        labelBO.setLabelCategory(addKeyPrefix + "-+");
        FlexPanelAp completeLabelPanel = createCompleteLabelPanel(labelBO, panelprefixKey, fontClass, backColor, vectorPrefixKey, labelPrefixKey);
        labelShowPanelAp.getItems().add(completeLabelPanel);

        return labelShowPanelAp;
    }

    /***
     *  生成一个标签结构,包括标签文字，矢量图
     * @param labelBO
     * @param prefixKey
     * @param fontClass
     * @param backColor
     * @return
     */
    private static FlexPanelAp createCompleteLabelPanel(LabelBO labelBO, String prefixKey, String fontClass, String backColor, String vectorPrefixKey, String labelPrefixKey) {
        FlexPanelAp completeLabelPanelAp = new FlexPanelAp();
        completeLabelPanelAp.setClickable(true);
        // The panel key is the bare category with no prefix, unlike the inner label and vector,
        // which carry their own prefixes.
        completeLabelPanelAp.setKey( labelBO.getLabelCategory());
        completeLabelPanelAp.setLazyLoad(false);
        completeLabelPanelAp.setGrow(0);
        // A fixed custom style payload applied to every label panel, the add panel included, so
        // changing it changes the look of all of them.
        String value = "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbiAgICBib3JkZXI6IDFweCBzb2xpZCAjRDlEOUQ5O1xuICAgIHBhZGRpbmc6IDAgOHB4O1xuICAgIG1hcmdpbjogMCA4cHggOHB4IDA7XG4gICAgYm9yZGVyLXJhZGl1czogMTBweDtcbiAgICBjb2xvcjogIzY2NjY2NjtcbiAgICBoZWlnaHQ6IDIwcHg7XG4gICAganVzdGlmeS1jb250ZW50OiBjZW50ZXI7XG4gICAgYWxpZ24taXRlbXM6IGNlbnRlcjtcbiAgICBmbGV4LXdyYXA6IG5vd3JhcDtcbn0ifQ==";
        completeLabelPanelAp.setCustomeStyles(value);

        String labelCategory = labelBO.getLabelCategory();

        // The text takes the free width (grow and shrink 1), while the vector added below keeps a
        // fixed size (grow and shrink 0).
        LabelAp label = createLabel(labelBO.getName(),labelCategory, labelPrefixKey);
        label.setGrow(1);
        label.setShrink(1);

        completeLabelPanelAp.getItems().add(label);

        //如果是‘+’的标签 则不需要添加矢量图
        if (!labelBO.getLabelCategory().contains("+")) {
            VectorAp vector = createVectorByType(fontClass, labelCategory, vectorPrefixKey);

            vector.setGrow(0);
            vector.setShrink(0);
            completeLabelPanelAp.getItems().add(vector);
        }
        return completeLabelPanelAp;
    }


    private static LabelAp createLabel(String labelName,String labelCategory, String prefixKey) {
        LabelAp labelAp = new LabelAp();
        // The key is prefix plus category, while the id and operation key are the bare category;
        // example: prefix "lbl" and category "123" give key "lbl123" and id and operation key
        // "123".
        labelAp.setKey(prefixKey + labelCategory);
        labelAp.setId( labelCategory);
        labelAp.setOperationKey(labelCategory);
        labelAp.setName(new LocaleString(labelName));
        return labelAp;

    }

    /**
     * 创建矢量图控件
     *
     * @param fontclass
     * @param labelTagObjId
     * @return
     */
    public static VectorAp createVectorByType(String fontclass, String labelTagObjId, String prefixKey) {
        VectorAp vectorAp = new VectorAp();
        // Same prefix-plus-id key scheme as the label, so the label and vector of one category
        // differ only by their prefixes.
        vectorAp.setKey(prefixKey + labelTagObjId);
        vectorAp.setId(labelTagObjId);
        vectorAp.setfontClass(fontclass);

        // Icons are drawn light grey at size 8 with a 6px left margin, separating them from the
        // text before them.
        vectorAp.setForeColor("#CCCCCC");
        vectorAp.setFontSize(8);
        Style style = new Style();
        Margin margin = new Margin();
        margin.setLeft("6px");
        style.setMargin(margin);
        vectorAp.setStyle(style);

        // 标识为空时矢量图不可点击
        if ("".equals(labelTagObjId)) {
            vectorAp.setClickable(false);
            vectorAp.setNeedHoverClass(false);
        }
        return vectorAp;
    }
}
