/*
 * Entity type built for component metadata nodes. Its type info is created from this type's
 * reference, and it never reports itself as auto-split.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.ComponentNode;

class ComponentType extends EntityTypeBase {

  public ComponentType(ComponentNode componentNode, CarbonEntityTypeLoader typeLoader) {
    super(componentNode, typeLoader);
  }

  protected EntityTypeInfoBase createTypeInfo() {
    return new ComponentTypeInfo((IEntityTypeInternal) getTypeReference());
  }

  public boolean isAutoSplit() {
    return false;
  }

}
