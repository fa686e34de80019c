package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;

import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.ITypeInfo;

/**
 * Type info for delegate types. Field creation adds nothing to the base behaviour.
 */
class DelegateTypeInfo extends EntityTypeInfoBase implements ITypeInfo
{
  /**
   * Constructor for DelegateTypeInfo
   * @param entityType the owning type of the type info
   */
  public DelegateTypeInfo( IEntityTypeInternal entityType )
  {
    super( entityType );
  }

  @Override
  protected IEntityPropertyInfo createFieldForType( FieldNodeBase field )
  {
    return super.createFieldForType( field );
  }

}
