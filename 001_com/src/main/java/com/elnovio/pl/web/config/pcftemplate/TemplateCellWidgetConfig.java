/*
 * A list cell widget config whose value widget is built from a template. It records every
 * attribute it receives and exposes them by case-insensitive name to template macros. It forwards
 * a filtered set to the value widget config, which compiles the template for this element's tag
 * during postInit.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.pl.web.listview.cell.CellWidgetConfig;
import com.elnovio.pl.web.value.ValueWidgetConfig;

import gw.util.CaseInsensitiveHashMap;

import java.util.Map;

import org.xml.sax.Attributes;

public class TemplateCellWidgetConfig extends CellWidgetConfig {

  Map _attributes = new CaseInsensitiveHashMap();
  Map _childAttributes = new CaseInsensitiveHashMap();

  protected void determineValueWidgetClass(Attributes attributes) {
    // The value widget class is fixed, whatever the attributes are.
    setValueWidgetClass(TemplateValueWidget.class);
  }

  public Object getAttribute(String name) {
    return _attributes.get(name);
  }

  protected void processAttribute(String name, String value) {
    super.setAttribute(name, value);
    _attributes.put(name, value);

    // Example: visible="false", valueVisible="true", width="10" and label="x" give the child
    // visible="true" and label="x", while visible and width stay on the cell only.
    if (name.equals("valueVisible"))
      _childAttributes.put("visible", value);
    else if (!name.equals("visible") && !name.equals("width")) {
      _childAttributes.put(name, value);
    }
  }

  protected ValueWidgetConfig constructValueWidgetConfig() {
    return new TemplateValueWidgetConfig();
  }

  protected void postInit(Map<String, String> attributes) {
    // getValueWidgetConfig must return the config built by constructValueWidgetConfig, or this
    // cast fails.
    TemplateValueWidgetConfig valueWidgetConfig = (TemplateValueWidgetConfig) getValueWidgetConfig();
    valueWidgetConfig.compileTemplateForTag(getElementName(), this, _childAttributes);
  }
}
