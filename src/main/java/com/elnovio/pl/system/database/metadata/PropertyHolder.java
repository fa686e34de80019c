/*
 * Pairs an entity definition node with one of its field nodes and resolves them to runtime types
 * on demand. The entity's intrinsic type is looked up by entity name on every call, and the
 * property is fetched from that type's info using the CICS key built once from the field name.
 */
package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.parser.CICS;

public class PropertyHolder {
  private EntityNodeBase _entity;
  private IFieldNode _field;
  private CICS _fieldName;

  PropertyHolder(EntityNodeBase entity, IFieldNode field) {
    _entity = entity;
    _field = field;
    _fieldName = CICS.get(field.getName());
  }

  public IEntityPropertyInfo getProperty()
  {
    IEntityType type = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(_entity.getEntityName());
    return (IEntityPropertyInfo) type.getTypeInfo_Entity().getProperty(_fieldName);
  }
  public IEntityType getType()
  {
    return MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(_entity.getEntityName());
  }
  public IFieldNode getField()
  {
    return _field;
  }
}
