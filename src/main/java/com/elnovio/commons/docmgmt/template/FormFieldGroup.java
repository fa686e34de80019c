/*
 * Groups form fields that share display formatting and holds at most one default DisplayValues
 * plus one per language. Both are collected as the parser adds children. getDisplayValues(locale)
 * returns the language's values, falling back to the default, or to a shared empty instance when
 * no default was declared. createNode writes the group, its display values and its fields back as
 * XML.
 */
package com.elnovio.commons.docmgmt.template;

import com.elnovio.commons.metadata.i18n.LocalizedValue;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.logging.LoggerCategory;

import gw.i18n.ILocale;
import gw.xml.parser2.BaseAbstractNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FormFieldGroup extends BaseAbstractNode implements ParentNode {
  private String _name;
  private Map<GWLanguage, DisplayValues> _displayValuesByLocale =  new HashMap<GWLanguage, DisplayValues>();
  private LocalizedValue<DisplayValues> _displayValues = null;

  private DisplayValues _defaultDisplayValues = null;
  private List<FormField> _formFields = new ArrayList<FormField>();
  private Map<String,FormField> _formFieldsByName = new HashMap<String,FormField>();
  private DocumentTemplateDescriptor _parent;

  public void setParent(BaseAbstractNode parent) {
    // The parent must be a DocumentTemplateDescriptor or the cast throws; it is used only to put
    // the template id in error messages.
    _parent = (DocumentTemplateDescriptor)parent;
  }
  public DocumentTemplateDescriptor getParent() { return _parent; }

  public void addChild(Object obj) {
    if (obj instanceof DisplayValues) {
      DisplayValues dv = (DisplayValues)obj;
      GWLanguage locale = dv.getGWLanguage();
      // A DisplayValues without a language is the group's default, and only one default is
      // allowed.
      if (locale == null) {
        if (_defaultDisplayValues != null)
          throw new RuntimeException("In " + (_parent != null ? _parent.getTemplateid() : "") + " FormFieldGroup " + getName() + " a default DisplayValues locales was defined twice.");
        _defaultDisplayValues = dv;
      }
      else if (_displayValuesByLocale.put(locale, dv) != null)
        throw new RuntimeException("In " + (_parent != null ? _parent.getTemplateid() : "") + " FormFieldGroup " + getName() + " DisplayValues locales must be unique. Locale found twice: " + dv.getDocLanguage());
    }
    else if (obj instanceof FormField) {
      FormField ff = (FormField)obj;
      // Duplicate field names only log a warning; the name map keeps the later field while
      // _formFields keeps both, so createNode writes both.
      if (_formFieldsByName.put(ff.getName(), ff) != null)
        LoggerCategory.CONFIG.warn("In " + (_parent != null ? _parent.getTemplateid() : "") + " FormFieldGroup " + getName() + " FormField names must be unique. Name found twice: " + ff.getName() + " Should be an error but preexisting condition.");
      _formFields.add(ff);
    }
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public DisplayValues getDisplayValues() {
    return _defaultDisplayValues != null ? _defaultDisplayValues : DEFAULT_DISPLAY_VALUES;
  }

  public DisplayValues getDisplayValues(ILocale locale) {
    // Built on the first call and then reused, so every DisplayValues child must be added before
    // any locale lookup.
    if (_displayValues == null) {
      _displayValues = new LocalizedValue<DisplayValues>(_displayValuesByLocale,
              _defaultDisplayValues != null ? _defaultDisplayValues : DEFAULT_DISPLAY_VALUES);
    }
    return _displayValues.get(locale);
  }

  public java.util.List<FormField> getFormFields() {
    return _formFields;
  }

  public Node createNode(Document doc) {
    Element element = doc.createElement("FormFieldGroup");
    element.setAttribute("name", getName());
    if (_defaultDisplayValues != null)
      element.appendChild(_defaultDisplayValues.createNode(doc));
    // Per-language values come from a HashMap, so their order in the output is unspecified.
    for (DisplayValues dv : _displayValuesByLocale.values())
      element.appendChild(dv.createNode(doc));
    for (FormField formField : _formFields)
      element.appendChild(formField.createNode(doc));
    return element;
  }

  /**
   * One shared instance serves every group that declares no default.
   */
  private static final DisplayValues DEFAULT_DISPLAY_VALUES = new DisplayValues();
}
