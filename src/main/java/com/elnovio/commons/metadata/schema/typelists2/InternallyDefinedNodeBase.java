/*
 * Adds an internal flag to XML nodes; setting it marks nested nodes of this kind as well, and
 * clone carries the flag to the copy.
 */
package com.elnovio.commons.metadata.schema.typelists2;

import gw.xml.XMLNodeVisitor;
import gw.xml.parser2.PLXMLNode;

public abstract class InternallyDefinedNodeBase extends PLXMLNode
{
  private boolean _internal;

  public boolean isInternal() {
    return _internal;
  }
  
  public void setInternal(final boolean internal) {
    // Spreads the flag through visitAll, so InternallyDefinedNodeBase nodes found in the walk,
    // such as typecodes under a typelist, get the same value and other node types are passed over.
    this.visitAll(new XMLNodeVisitor<PLXMLNode>() {
      @Override
      public void visit(PLXMLNode node) {
        if (node instanceof InternallyDefinedNodeBase) {
          ((InternallyDefinedNodeBase) node)._internal = internal;
        }
      }
    });
  }

  @Override
  public InternallyDefinedNodeBase clone() {
    InternallyDefinedNodeBase copy = (InternallyDefinedNodeBase) super.clone();
    copy._internal = _internal;
    return copy;
  }
}
