/*
 * Holds one parsed widget template: its top-level widget nodes, its declared template attributes
 * with their defaults, and settings such as the value type and the input and cell widget names.
 * compileValueWidgetConfig turns each top-level node into a widget config for a given context
 * widget. It passes parent attributes along, minus the names the template declares itself. While
 * nodes compile, each one pushes its source line here, so getLocation and getLineNumber report the
 * node being built. error, warn and makeChildElement are not supported and throw.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.GWConfigurationException;
import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;
import com.elnovio.pl.web.config.LineAwareConfigParserContext;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.util.ClassUtil;

import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.BaseAbstractNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class PCFTemplate extends AbstractNode implements ParentNode, LineAwareConfigParserContext {
  /**
   * Top-level PCFTemplateNode children, compiled in the order they were added.
   */
  private List _widgets = new ArrayList();
  /**
   * Declared PCFTemplateAttribute children, searched by getDefaultAttributeValue.
   */
  private List _templateDefs = new ArrayList();
  /**
   * Names of declared template attributes; parent attributes with these exact names are not copied
   * onto generated widgets.
   */
  private Set _excludedAttributes = new HashSet();
  private String _name;
  private String _inputWidgetName;
  private String _cellWidgetName;
  /**
   * Held as a LazyType and read through get() in getValueType; null until setValueType is called.
   */
  private LazyType _valueType;
  private File _file;
  /**
   * Line of the node currently being compiled; set by PCFTemplateNode.createWidgetConfig and read
   * by getLocation and getLineNumber.
   */
  private int _currentLine;

  /**
   * Routes each parsed child by its type; any other type is rejected with
   * IllegalArgumentException, so a template body may hold only widget nodes and attribute
   * declarations.
   */
  public void addChild(Object obj) {
    if (obj instanceof PCFTemplateNode) {
      _widgets.add(obj);
    } else if (obj instanceof PCFTemplateAttribute) {
      _templateDefs.add(obj);
      // Recording the name here keeps processParentAttributes from copying a same-named parent
      // attribute onto the generated widgets.
      _excludedAttributes.add(((PCFTemplateAttribute) obj).getName());
    } else {
      throw new IllegalArgumentException("element \"" + ClassUtil.getClassNameNoPackage(obj.getClass()) + "\" not a subclass of PCFTemplateNode or TemplateAttribute");
    }
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public IType getValueType() {
    // Returns null when no value type was set; otherwise resolves the stored reference.
    return _valueType == null? null : (IType) _valueType.get();
  }

  public void setValueType(String valueType) {
    _valueType = PebblesIntrinsicTypeReference.create(valueType);
  }

  public String getInputWidgetName() {
    return _inputWidgetName;
  }

  public void setInputWidgetName(String inputWidgetName) {
    _inputWidgetName = inputWidgetName;
  }

  public String getCellWidgetName() {
    return _cellWidgetName;
  }

  public void setCellWidgetName(String cellWidgetName) {
    _cellWidgetName = cellWidgetName;
  }

  public List compileValueWidgetConfig(PCFElementConfig context, Map parentAttributes) {
    // Reset so that a location read before the first node sets its line does not report a line
    // left from an earlier compile.
    _currentLine = 0;
    ArrayList configs = new ArrayList();
    for (Iterator iterator = _widgets.iterator(); iterator.hasNext();) {
      PCFTemplateNode pcfTemplateNode = (PCFTemplateNode) iterator.next();
      // Each node sets _currentLine to its own line and recursively builds its children;
      // parentAttributes and the excluded names apply only at this top level.
      PCFElementConfig widget = pcfTemplateNode.createWidgetConfig(this, context, parentAttributes, _excludedAttributes);
      configs.add(widget);
    }
    return configs;
  }

  public String getFileName() {
    // Requires setFile to have been called first, since _file is dereferenced directly.
    return _file.getName();
  }

  public File getFile() {
    return _file;
  }

  public void handleUnknownColumn(BaseAbstractNode baseAbstractNode, String name, String valueToSet) {
    // Any attribute the parser cannot map while this template is its context is fatal; the message
    // names the template and its file.
    throw new GWConfigurationException("Unable to parse attribute " + name + " with value " + valueToSet + " template " + getName() + " defined in " + getFileName());
  }

  public void error(String message, Throwable e) {
    throw new UnsupportedOperationException("PCFTemplate does not support the error method.  Error was: " + message);
  }

  public void warn(String message) {
    throw new UnsupportedOperationException("PCFTemplate does not support the warn method.  Waring was: " + message);
  }

  public BaseAbstractNode makeChildElement(String qName) {
    throw new UnsupportedOperationException("makeChildElement not implemented by PCFTemplate");
  }

  public int getLineNumber() {
    return _currentLine;
  }

  /**
   * Matches the declared name case-insensitively and the first matching declaration wins; null
   * means no declaration matched or the match has no default.
   */
  public String getDefaultAttributeValue(String attrName) {
    for (Iterator iterator = _templateDefs.iterator(); iterator.hasNext();) {
      PCFTemplateAttribute attribute = (PCFTemplateAttribute) iterator.next();
      if (StringUtils.equalsIgnoreCase(attrName, attribute.getName()))
        return attribute.getDefault();
    }
    return null;
  }

  public void setFile(File file) {
    _file = file;
  }

  public void setCurrentLine(int currentLine) {
    _currentLine = currentLine;
  }

  public FileNameAndLineNumber getLocation() {
    // Reports the file with the line of the node compiled most recently.
    return new FileNameAndLineNumber(_file, _currentLine);
  }
}
