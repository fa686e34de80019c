package com.elnovio.commons.metadata.internal.typeinfo2;

import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;

/**
 * Supplies extra property and method builders for an entity node.
 */
public interface CustomTypeInfoGenerator
{
  /**
   * Generate TypeInfoData from entity node.
   * @param node entity node
   * @return TypeInfoData with property / method builders
   */
  public TypeInfoData generate(EntityNodeBase node);
}
