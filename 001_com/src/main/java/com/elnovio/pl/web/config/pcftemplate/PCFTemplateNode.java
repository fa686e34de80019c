/*
 * Represents one element inside a template body and expands it into a real widget config tree. At
 * parse time it stores its source line and a snapshot of its raw attributes, and it collects child
 * nodes. At compile time, createWidgetConfig evaluates the attribute macros against the context
 * widget and builds a config of the element type named by the tag. It then recurses into the
 * children. Last, it copies inherited parent attributes that neither the template declares nor
 * this node sets.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;
import com.elnovio.pl.web.config.LineAwareConfigParserContext;
import com.elnovio.pl.web.config.PCFElementConfig;

import gw.xml.parser2.ConfigParserContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

public class PCFTemplateNode extends AbstractNode implements ParentNode
{
  private String _name = null;
  private ArrayList _children = new ArrayList();
  private TemplateAttributeCache _attributeCache = null;
  private int _line;

  public PCFTemplateNode(String name)
  {
    _name = name;
  }

  public void initFromNameAndAttributes(ConfigParserContext parser, String qName, Attributes attributes) {
    // The parser must be a LineAwareConfigParserContext or this cast fails; the line is captured
    // before super handles the element.
    _line = ((LineAwareConfigParserContext)parser).getLineNumber();
    super.initFromNameAndAttributes(parser, qName, attributes);
  }

  public void parseAttributes(ConfigParserContext parser, Attributes attributes) {
    // Only caches the raw attributes; their #{...} macros are evaluated later, once per
    // createWidgetConfig call, against that call's context widget.
    _attributeCache = new TemplateAttributeCache(attributes);
  }

  public void addChild(Object node) {
    if (node instanceof PCFTemplateNode)
      _children.add(node);
    else
      throw new IllegalArgumentException("Cannot add a node of type " + node.getClass() + " to a PCFTemplateNode");
  }

  public List getChildren() {
    return _children;
  }

  public PCFElementConfig createWidgetConfig(PCFTemplate template, PCFElementConfig widgetConfig, Map parentAttributes, Set excludedAttributes) {
    // Set first so that template.getLocation below names this node's line.
    template.setCurrentLine(getFileLine());
    TemplateAttributes attrs = _attributeCache.genTemplateAttributes(template, widgetConfig);
    Class elementClass = PCFElementConfig.getClassFromQName(_name);
    PCFElementConfig config = PLDependencies.getPCFClassMap().createPCFElementConfig(elementClass);
    // getValueMap expands macros as it reads each value, so the config receives final strings.
    config.initNode(_name, template.getLocation(), attrs.getValueMap(), null);

    for (Iterator iterator = _children.iterator(); iterator.hasNext();) {
      PCFTemplateNode child = (PCFTemplateNode) iterator.next();
      // Children get no parent attributes, so inheritance happens only on top-level nodes.
      PCFElementConfig childConfig = child.createWidgetConfig(template, widgetConfig, null, null);
      config.addChild( childConfig );
      // Replaces the setParent(widgetConfig) made inside the child's own call, leaving the child
      // attached to this config.
      childConfig.setParent( config );
    }

    // Only top-level configs keep the context widget as parent; nested ones are re-parented by the
    // loop in the calling node.
    config.setParent( widgetConfig );

    if (parentAttributes != null)
      processParentAttributes(config, parentAttributes, excludedAttributes);

    config.markAsBuiltFromXML();
    return config;
  }

  private void processParentAttributes(PCFElementConfig config, Map parentAttributes, Set excludedAttributes) {
    for (Iterator it = parentAttributes.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      // Example: with parent attributes label and editable, where the template declares label and
      // this node sets editable itself, neither is copied; names are matched exactly.
      if ( !excludedAttributes.contains(entry.getKey()) &&
           !isAttributeSpecifiedLocally((String) entry.getKey()) )
        config.setAttribute((String)entry.getKey(), (String)entry.getValue());
    }
  }

  private boolean isAttributeSpecifiedLocally(String attributeName) {
    return this._attributeCache.containsAttribute(attributeName);
  }

  private int getFileLine() {
    return _line;
  }

  public void setLine(int line) {
    _line = line;
  }
}
