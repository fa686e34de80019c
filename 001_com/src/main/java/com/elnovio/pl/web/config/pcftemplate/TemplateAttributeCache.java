/*
 * Copies the SAX attributes of one template element into AttrInfo records so they outlive the
 * parser callback. It hands them out wrapped as TemplateAttributes for macro evaluation, and
 * containsAttribute tells a node whether it sets an attribute itself.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.pl.web.config.PCFElementConfig;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class TemplateAttributeCache {

  private ArrayList _attributes = new ArrayList();

  /**
   * A SAX Attributes object is only valid during its startElement call, so every field is copied
   * out here.
   */
  public TemplateAttributeCache(Attributes attributes) {
    int len = attributes.getLength();

    for(int i = 0; i < len; i++){
      TemplateAttributes.AttrInfo attrInfo = new TemplateAttributes.AttrInfo();
      attrInfo._qName = attributes.getQName(i);
      attrInfo._localName = attributes.getLocalName(i);
      attrInfo._value = attributes.getValue(i);
      attrInfo._type = attributes.getType(i);
      attrInfo._uri = attributes.getURI(i);
      this._attributes.add(attrInfo);
    }
  }

  public TemplateAttributes genTemplateAttributes(PCFTemplate template, PCFElementConfig context) {
    // Each call wraps the same cached list with a new context; nothing is copied.
    return new TemplateAttributes( _attributes, context, template );
  }

  public boolean containsAttribute(String name) {
    for (int i = 0; i < _attributes.size(); i++) {
      TemplateAttributes.AttrInfo attrInfo = (TemplateAttributes.AttrInfo) _attributes.get(i);
      // Exact, case-sensitive match on the qualified name.
      if ( attrInfo._qName.equals(name) )
        return true;
    }
    return false;
  }

}
