/*
 * Link property for a plain foreign key node; unlike the base class, which always answers false,
 * it reads include-id-in-index from the node.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;

class LinkPropertyInfo extends LinkPropertyInfoBase {

  LinkPropertyInfo( ForeignKeyNode foreignKey, EntityTypeInfoBase typeInfo ) {
    super( foreignKey, typeInfo );
  }

  @Override
  public boolean isIncludeIdInIndex() {
    return getFieldNode().isIncludeIdInIndex();
  }

  @Override
  protected ForeignKeyNode getFieldNode() {
    return ( ForeignKeyNode ) super.getFieldNode();
  }

}
