/*
 * Fluent builder for TypelistNode that sets its name, tableName, final, desc and platform
 * attributes and adds typecode and typefilter children, with each method returning the builder so
 * calls can be chained.
 */
package com.elnovio.commons.metadata.schema.typelists2;

import com.elnovio.commons.xml.XMLNodeBuilderBase;

public class TypelistNodeBuilder extends XMLNodeBuilderBase<TypelistNode, TypelistNodeBuilder>
{
  public TypelistNodeBuilder() {
    super(TypelistNode.class);
  }

  public TypelistNodeBuilder withName(String name) {
    return set(TypelistNode.NAME, name);
  }

  public TypelistNodeBuilder withTableName(String tableName) {
    return set(TypelistNode.TABLE_NAME, tableName);
  }

  public TypelistNodeBuilder withFinal(boolean bFinal) {
    return set(TypelistNode.FINAL, bFinal);
  }

  public TypelistNodeBuilder withDesc(String desc) {
    return set(TypelistNode.DESC, desc);
  }

  /**
   * Takes a builder rather than a finished node and adds the typecode it produces to the TYPECODES
   * child list. withTypefilter works the same way for TYPEFILTERS.
   */
  public TypelistNodeBuilder withTypecode(XMLNodeBuilderBase<? extends TypecodeNode, ?> typecodeBuilder) {
    return withChildListElement(TypelistNode.TYPECODES, typecodeBuilder);
  }

  public TypelistNodeBuilder withTypefilter(XMLNodeBuilderBase<? extends TypefilterNode, ?> typefilterBuilder) {
    return withChildListElement(TypelistNode.TYPEFILTERS, typefilterBuilder);
  }

  public TypelistNodeBuilder withPlatform(boolean platform) {
    return set(TypelistNode.PLATFORM, platform);
  }
}
