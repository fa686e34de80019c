/*
 * Builds a value widget whose children come from compiling a PCF template instead of from its own
 * value. A template can be chosen in two ways. By tag name, an input or cell config passes in its
 * own attribute map. By type, `initFromOtherElement` copies another value widget's settings into a
 * text map keyed by attribute name. Either way `compileTemplate` takes each config the template
 * produces and adopts it as a child of this one. The widget reports no value of its own and no
 * render id.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.GosuActionListener;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.value.ValueWidgetConfig;

import gw.lang.reflect.IType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TemplateValueWidgetConfig extends ValueWidgetConfig {
    public void initFromOtherElement(PCFElementConfig config, IType type) {
        super.initFromOtherElement(config, type);
        // The id is copied after the superclass init, so this wrapper carries the same id as the
        // config it replaces.
        setId(config.getId());
        // Compile in the value template for the given type
        compileTemplateForType(type, (ValueWidgetConfig) config);
    }

    protected void verifyChildPickListener(PCFVerificationContextImpl ctx) {
        // No pick listener check for value templates
    }

    @Override
    public boolean allowsRenderId() {
        return false;
    }

    public void compileTemplateForTag(String tagName, TemplateInputWidgetConfig tagContext, Map tagAttributes) {
        compileTemplate(PLDependencies.getPCFClassMap().getTemplateForTagName(tagName), tagContext, tagAttributes);
    }

    public void compileTemplateForTag(String tagName, TemplateCellWidgetConfig tagContext, Map tagAttributes) {
        compileTemplate(PLDependencies.getPCFClassMap().getTemplateForTagName(tagName), tagContext, tagAttributes);
    }

    private void compileTemplateForType(IType type, ValueWidgetConfig copyFromConfig) {
        compileTemplate(PLDependencies.getPCFClassMap().getTemplateForType(type), this, compileAttributeMap(copyFromConfig));
    }

    /**
     * Each returned config gets this object as parent and is appended in the order the template
     * returns them, so repeated calls add more children rather than replacing them.
     */
    void compileTemplate(PCFTemplate template, PCFElementConfig context, Map attributeMap) {
        List configs = template.compileValueWidgetConfig(context, attributeMap);
        Iterator iterator = configs.iterator();
        while (iterator.hasNext()) {
            PCFElementConfig child = (PCFElementConfig) iterator.next();
            child.setParent(this);
            addChild(child);
        }
    }

    /**
     * Maps each source setting to the attribute name a template expects, for example the value
     * expression under "value" and the action listener under "action". Null settings are left out,
     * so the template sees only the attributes that were set.
     */
    private Map compileAttributeMap(ValueWidgetConfig valueWidget) {
        Map<String, Object> map = new HashMap<String, Object>();
        addAttribute(map, "id", valueWidget.getId());
        addAttribute(map, "visible", valueWidget.getVisible());
        addAttribute(map, "editable", valueWidget.getEditable());
        addAttribute(map, "available", valueWidget.getAvailable());
        addAttribute(map, "hideIfReadOnly", valueWidget.isHideIfReadOnly());
        addAttribute(map, "hideIfEditable", valueWidget.isHideIfEditable());
        addAttribute(map, "validationExpression", valueWidget.getModelValidationExpression());
        addAttribute(map, "printerClass", valueWidget.getPrinterClass());
        addAttribute(map, "required", valueWidget.getRequired());
        addAttribute(map, "setter", valueWidget.getSetter());
        addAttribute(map, "fontColor", valueWidget.getFontColor());
        addAttribute(map, "value", valueWidget.getValueExpression());
        addAttribute(map, "postOnChange", valueWidget.isPostOnChange());
        addAttribute(map, "alwaysEditable", valueWidget.isAlwaysEditable());
        addAttribute(map, "onPick", valueWidget.getOnPick());
        addAttribute(map, "inputConversion", valueWidget.getInputConversion());
        addAttribute(map, "outputConversion", valueWidget.getOutputConversion());
        addAttribute(map, "requestValidationExpression", valueWidget.getRequestValidationExpression());
        addAttribute(map, "helpText", valueWidget.getHelpText());
        addAttribute(map, "onChange", valueWidget.getOnChange());
        addAttribute(map, "formatType", valueWidget.getFormatType());
        addAttribute(map, "action", valueWidget.getActionListener());
        addAttribute(map, "label", valueWidget.getLabel());
        addAttribute(map, "styleClass", valueWidget.getStyleClass());
        addAttribute(map, "icon", valueWidget.getIconSrc());
        addAttribute(map, "confirmMessage", valueWidget.getConfirmMessage());
        addAttribute(map, "showConfirmMessage", valueWidget.getShowConfirmMessage());
        addAttribute(map, "promptQuestion", valueWidget.getPromptQuestion());
        addAttribute(map, "promptDefault", valueWidget.getPromptDefault());
        addAttribute(map, "shortcut", valueWidget.getShortcut());
        addAttribute(map, "default", valueWidget.isDefault());
        return map;
    }

    private void addAttribute(Map map, String attrName, Object valueObj) {
        // Values are turned into text: action listeners give their action string, method calls
        // their code string, and anything else its `toString`, so `Boolean.TRUE` becomes "true".
        if (valueObj != null) {
            CharSequence value;
            if (valueObj instanceof GosuActionListener) {
                value = ((GosuActionListener) valueObj).getActionString();
            } else if (valueObj instanceof BaseMethodCall) {
                value = ((BaseMethodCall) valueObj).getCodeString();
            } else {
                value = valueObj.toString();
            }
            map.put(attrName, value);
        }
    }

    public boolean isSimpleValueWrapper() {
        // True only when the template produced exactly one child config and that child is itself a
        // value widget config; zero or several children give false.
        List<PCFElementConfig> list = getChildren(PCFElementConfig.class);
        return list.size() == 1 && list.get(0) instanceof ValueWidgetConfig;
    }

    @Override
    protected boolean shouldHaveValue() {
        return false;
    }
}
