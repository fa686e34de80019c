/*
 * Gives PLXMLNode trees structural equality so that sets of children can be compared with
 * Set.equals. The constructor wraps the node's whole subtree eagerly into nested HashSets. Two
 * wrappers are equal when their element names, attribute maps and child sets all match, so child
 * order and repeated identical children are ignored. hashCode combines the same three parts, which
 * keeps it consistent with equals.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import gw.xml.parser2.PLXMLNode;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.HashCodeBuilder;

class PLXMLNodeWrapper {
  private PLXMLNode _node;
  private Set<PLXMLNodeWrapper> _children;

  /**
   * Wraps the XML in equals/hashCode aware wrappers.
   */
  public PLXMLNodeWrapper( PLXMLNode node ) {
    _node = node;
    _children = new HashSet<>();
    for( PLXMLNode childNode : _node.getChildren() ) {
      _children.add( new PLXMLNodeWrapper( childNode ) );
    }
   }

  public String getNodeElementName() {
    return _node.getElementName();
  }

  @Override
  public boolean equals( Object obj ) {
    if( null == obj || !(obj instanceof PLXMLNodeWrapper) ) {
      return false;
    }
    PLXMLNodeWrapper wrapper = (PLXMLNodeWrapper) obj;
    return _node.getElementName().equals( wrapper._node.getElementName() ) &&
           _node.getAttributes().equals( wrapper._node.getAttributes() ) &&
           _children.equals( wrapper._children );
  }

  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder().append( _node.getElementName() );
    builder.append( _node.getAttributes() );
    builder.append( _children );
    return builder.toHashCode();
  }
}
