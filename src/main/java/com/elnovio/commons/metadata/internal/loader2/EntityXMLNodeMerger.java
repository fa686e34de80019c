package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.xml.merger.IdentityXMLNodeFactory;
import com.elnovio.commons.xml.merger.XMLNodeFactory;
import com.elnovio.commons.xml.merger.XMLNodeMerger;

import gw.xml.parser2.PLXMLNode;

/**
 * Merges entity and typelist extensions into their base nodes: children are paired by
 * EntityXMLNodeMatcher, attributes mapped by EntityXMLNodeAttributeMapper, and every node an
 * extension adds is marked with whether a customer extension added it.
 */
public class EntityXMLNodeMerger extends XMLNodeMerger {

  private boolean _mergingCustomerExtensions;

  public EntityXMLNodeMerger() {
    setMatcher(new EntityXMLNodeMatcher());
    setAttributeMapper(new EntityXMLNodeAttributeMapper());
    setFactory(new XMLNodeFactory() {
      public PLXMLNode createNode(PLXMLNode source) {
        PLXMLNode node = IdentityXMLNodeFactory.INSTANCE.createNode(source);
        if (node instanceof ExtensionAware) {
          ((ExtensionAware) node).setCustomerExtension(_mergingCustomerExtensions);
        }
        return node;
      }
    });
  }

  /**
   * Set before each merge: true while merging a customer extension, false for an application one.
   */
  public void setMergingCustomerExtensions(boolean mergingCustomerExtensions) {
    _mergingCustomerExtensions = mergingCustomerExtensions;
  }
}
