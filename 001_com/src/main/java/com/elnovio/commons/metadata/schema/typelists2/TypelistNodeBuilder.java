/*
 * Builds TypelistNode instances fluently. Each with method records one attribute value or adds a
 * child builder to the typecode or typefilter list, then returns the builder so calls can be
 * chained.
 */
package com.elnovio.commons.metadata.schema.typelists2;

import com.elnovio.commons.xml.XMLNodeBuilderBase;

public class TypelistNodeBuilder extends XMLNodeBuilderBase<TypelistNode, TypelistNodeBuilder> {
  public TypelistNodeBuilder() {
    super(TypelistNode.class);
  }

  public TypelistNodeBuilder withName( String name ) {
    return set(TypelistNode.NAME, name );
  }

  public TypelistNodeBuilder withFinal( boolean bFinal ) {
    return set(TypelistNode.FINAL, bFinal);
  }

  public TypelistNodeBuilder withDesc( String desc ) {
    return set(TypelistNode.DESC, desc);
  }

  /**
   * Takes a builder for the child typecode rather than a finished node.
   */
  public TypelistNodeBuilder withTypecode(XMLNodeBuilderBase<? extends TypecodeNode, ?> typecodeBuilder) {
    return withChildListElement(TypelistNode.TYPECODES, typecodeBuilder);
  }

  public TypelistNodeBuilder withTypefilter(XMLNodeBuilderBase<? extends TypefilterNode, ?> typefilterBuilder) {
    return withChildListElement(TypelistNode.TYPEFILTERS, typefilterBuilder);
  }

  public TypelistNodeBuilder withJavaClass( String javaClass ) {
    return set(TypelistNode.JAVA_CLASS, javaClass);
  }
}
