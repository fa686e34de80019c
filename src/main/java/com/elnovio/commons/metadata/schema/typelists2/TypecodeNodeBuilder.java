/*
 * Builds TypecodeNode instances fluently. Each with-method records either an attribute value or a
 * child builder against TypecodeNode's own declarations, then returns the builder so that calls
 * can chain.
 */
package com.elnovio.commons.metadata.schema.typelists2;

import com.elnovio.commons.xml.XMLNodeBuilderBase;

public class TypecodeNodeBuilder extends XMLNodeBuilderBase<TypecodeNode, TypecodeNodeBuilder> {

  public TypecodeNodeBuilder() {
    super(TypecodeNode.class);
  }

  public TypecodeNodeBuilder withCode(String code) {
    return set(TypecodeNode.CODE, code);
  }

  public TypecodeNodeBuilder withDesc(String desc) {
    return set(TypecodeNode.DESC, desc);
  }

  public TypecodeNodeBuilder withName(String name) {
    return set(TypecodeNode.NAME, name);
  }

  public TypecodeNodeBuilder withPriority(int priority){
    // Passes the int unconverted to the base set, whereas TypecodeNode.setPriority writes the
    // number's decimal text itself.
    return set(TypecodeNode.PRIORITY, priority);
  }

  public TypecodeNodeBuilder withRetired(boolean retired){
    return set(TypecodeNode.RETIRED, retired);
  }

  public TypecodeNodeBuilder withCategory(XMLNodeBuilderBase<? extends CategoryNode, ?> categoryBuilder) {
    // Adds one category child built by the given builder, so call it once for each category.
    return withChildListElement(TypecodeNode.CATEGORYS, categoryBuilder);
  }

  public TypecodeNodeBuilder withCategorylist(XMLNodeBuilderBase<? extends CategorylistNode, ?> categorylistBuilder) {
    return withChildListElement(TypecodeNode.CATEGORYLISTS, categorylistBuilder);
  }
}
