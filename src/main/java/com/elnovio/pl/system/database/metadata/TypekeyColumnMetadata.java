package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.entity.type2.TypelistTypeFactory;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ITypekeyNode;

import gw.entity.ITypeList;
import gw.lang.reflect.TypeSystem;

/**
 * Metadata for a single column in a database table, corresponding to an <code>ITypekeyNode</code> in an 
 * entity's metadata.
 */
public class TypekeyColumnMetadata extends DBColumnPropertyMetadata
{

  /**
   * Constructs an instance representing the given entity's typekey column.
   *
   * @param table metadata for the entity's table 
   * @param entity metadata for the entity which owns the typekey
   * @param fieldNode typekey fields are always represented by ITypekeyNode 
   */
  public TypekeyColumnMetadata( TableMetadata table, EntityNodeBase entity, ITypekeyNode fieldNode )
  {
    super( table, entity, fieldNode );
  }

  /** {@inheritDoc} */
  public boolean isTypekey()
  {
    return true;
  }

  /**
   * Returns the type list used to map the column's database key to the type safe enum. 
   */
  public ITypeList getTypeList()
  {
    // The full type name is TYPELIST_PREFIX plus the typelist's name. If the resolved type is not
    // an ITypeList, the cast throws ClassCastException.
    return (ITypeList)TypeSystem.getByFullName( TypelistTypeFactory.TYPELIST_PREFIX + getFieldData().getTypelistData().getName() );
  }

  /** {@inheritDoc} */
  protected ITypekeyNode getFieldData()
  {
    // The constructor accepts only an ITypekeyNode, so this cast holds for any instance built
    // through it.
    return (ITypekeyNode)super.getFieldData();
  }

  /** {@inheritDoc} */
  public boolean isNullOK()
  {
    return getFieldData().isNullok();
  }

  /**
   * not an auto-inc column the database
   */
  public boolean isAutoIncrement()
  {
    return false;
  }

  /** {@inheritDoc} */
  public String getSequenceName()
  {
    // Typekey columns are never auto-increment, so they have no sequence. SequencePredicate checks
    // isAutoIncrement first, so it never reaches this for them.
    throw new UnsupportedOperationException();
  }

  /** {@inheritDoc} */
  public Object getDefaultValue()
  {
    // With no default, the result is null. Otherwise the default string is treated as a code and
    // resolved to that typekey of the field's typelist.
    String strDefault = getFieldData().getDefault();
    return strDefault == null ? null
      : MetadataDependencies.getTypelistTypeFactory()
        .getTypeListIntrinsicType( getFieldData().getTypelist() )
        .getTypeKey( strDefault );
  }

  @Override
  public boolean isCreateHistogram()
  {
    return getFieldData().isCreateHistogram() ;
  }

  @Override
  public boolean isOverwrittenInStagingTable()
  {
    return getFieldData().isOverwrittenInStagingTable();
  }

  @Override
  public boolean allowInitialValueForUpgrade()
  {
    return getFieldData().allowInitialValueForUpgrade();
  }

}
