/*
 * Declares a "subtype-map" association that always keys on the "Subtype" field of the parent
 * array's target entity. Its keys are the typecodes of that field's typelist.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import java.util.Collection;
import java.util.Collections;

public class SubtypeMapNode extends ArrayAssociationMapNodeBase {
  public static String getClassDescription() {
    return null;
  }

  public String getDefaultElementName() {
    return "subtype-map";
  }

  @Override
  public String getField() {
    return "Subtype";
  }

  @Override
  public Collection<? extends AssociativeArrayElement> getArrayAssociationKeys() {
    // Follows parent, then array, then target entity to its "Subtype" field; an entity without one
    // gives no keys.
    final TypekeyNode associatedField = (TypekeyNode)getParent().getArray().getTargetEntity().getField(getField());
    if (associatedField == null) {
      return Collections.emptyList();
    }
    
    final TypelistNode typelistNode = associatedField.getTypelistData();
    // Each typecode of the field's typelist becomes one association key.
    return typelistNode.getTypecodes();
  }
}
