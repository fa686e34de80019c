package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.ColumnNode;
import com.elnovio.commons.metadata.schema.dm2.ComponentRefNode;
import com.elnovio.commons.metadata.schema.dm2.EdgeForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.schema.dm2.OneToOneNode;
import com.elnovio.commons.metadata.schema.dm2.TypekeyNode;

import gw.entity.IEntityPropertyInfo;

/**
 * Entity type info whose properties are built from DataModelXML field nodes, with one property
 * info class per node kind.
 */
class EntityTypeInfo extends EntityTypeInfoBase
{
  public EntityTypeInfo(IEntityTypeInternal entityType)
  {
    super(entityType);
  }

  /**
   * Creates the IEntityPropertyInfo instance matching the kind of the given field.
   *
   * @param field The DataModelXML metadata for a field
   *
   * @return A properly configured IEntityPropertyInfo instance
   */
  @Override
  protected IEntityPropertyInfo createFieldForType( FieldNodeBase field )
  {
    // Order matters because the first matching test wins. An array node never becomes a link, and
    // the edge and one-to-one kinds are tested before the general ForeignKeyNode.
    if( field instanceof ColumnNode )
    {
      //
      // A simple column (int, string, etc)
      //
      ColumnNode column = (ColumnNode) field;
      return new ColumnPropertyInfo( column, this );
    }
    else if( field.isArray() )
    {
      //
      // An array type instance
      //
      ArrayPropertyInfo arrayProp = new ArrayPropertyInfo( (IArrayNode) field, this );
      return arrayProp;
    }
    else if( field instanceof EdgeForeignKeyNode )
    {
      //
      // A link type instance that represents an edge traversed table
      //
      return new EdgeLinkPropertyInfo( (EdgeForeignKeyNode) field, this );
    }
    else if( field instanceof OneToOneNode )
    {
      //
      // A one-to-one link
      //
      return new OneToOnePropertyInfo( (OneToOneNode) field, this );
    }
    else if( field instanceof ForeignKeyNode )
    {
      //
      // A foreign key link
      //
      return new LinkPropertyInfo( (ForeignKeyNode) field, this );
    }
    else if( field instanceof TypekeyNode )
    {
      //
      // A typekey instance
      //
      return new TypekeyPropertyInfo( (TypekeyNode) field, this );
    }
    else if( field instanceof ComponentRefNode )
    {
      //
      // A component reference
      //
      ComponentRefNode componentRef = (ComponentRefNode) field;
      return new ComponentRefPropertyInfo( componentRef, this );
    }

    // Any other field kind is left to the base class.
    return super.createFieldForType( field );
  }
}
