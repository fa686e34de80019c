package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.xml.XMLNodeBuilderBase;

/**
 * B is the concrete builder type, so chained with-calls keep returning the subclass builder. Each
 * with-method sets one FieldNodeBase attribute declaration.
 */
abstract class FieldNodeBuilderBase<T extends FieldNodeBase, B extends FieldNodeBuilderBase<T, B>> extends XMLNodeBuilderBase<T, B> {
  protected FieldNodeBuilderBase(Class<T> nodeClass) {
    super(nodeClass);
  }

  public B withName(String name) {
    return set(FieldNodeBase.NAME, name);
  }

  public B withDesc(String desc) {
    return set(FieldNodeBase.DESC, desc);
  }

  public B withGenerateCode(boolean generateCode) {
    return set(FieldNodeBase.GENERATE_CODE, generateCode);
  }
}
