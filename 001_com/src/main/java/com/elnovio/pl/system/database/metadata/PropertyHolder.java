/*
 * Pairs a schema entity node with one of its field nodes and resolves them to runtime type
 * information on demand. Nothing is cached, so each getProperty or getType call looks up the
 * entity's intrinsic type again by entity name.
 */
package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.parser.CaseInsensitiveCharSequence;

public class PropertyHolder
  {
    private EntityNodeBase _entity;
    private FieldNodeBase _field;
    private CaseInsensitiveCharSequence _fieldName;

    PropertyHolder(EntityNodeBase entity, FieldNodeBase field)
      {
        _entity = entity;
        _field = field;
        // Wrapped once here so that the property lookup in getProperty matches the field name
        // whatever its case.
        _fieldName = CaseInsensitiveCharSequence.get(field.getName());
      }

    public IEntityPropertyInfo getProperty()
      {
        IEntityType type = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(_entity.getEntityName());
        return (IEntityPropertyInfo) type.getTypeInfo().getProperty(_fieldName);
      }

    public IEntityType getType()
      {
        IEntityType type = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(_entity.getEntityName());
        return type;
      }

    public FieldNodeBase getField()
      {
        return _field;
      }
  }
