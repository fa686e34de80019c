/*
 * Binds the generic node builder to TypecodelocalizationNode and adds no setters of its own.
 */
package com.elnovio.commons.metadata.schema.typelists2;

import com.elnovio.commons.xml.XMLNodeBuilderBase;

public class TypecodelocalizationNodeBuilder extends XMLNodeBuilderBase<TypecodelocalizationNode, TypecodelocalizationNodeBuilder>
{
  public TypecodelocalizationNodeBuilder()
  {
    super(TypecodelocalizationNode.class);
  }
}
