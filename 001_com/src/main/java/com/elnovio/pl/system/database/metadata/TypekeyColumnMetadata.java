/*
 * Column metadata for a typekey field, whose value is a key from a typelist. The typelist and the
 * default key are resolved through the TypeSystem from the field's ITypekeyNode schema data. A
 * typekey column is never a sequence, and asking for its sequence name throws
 * UnsupportedOperationException.
 */
package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.TypelistTypeLoader;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ITypekeyNode;
import com.elnovio.commons.metadata.schema.dm2.TypekeyNode;

import gw.entity.ITypeList;
import gw.lang.reflect.TypeSystem;

public class TypekeyColumnMetadata extends DBColumnPropertyMetadata
  {
    public TypekeyColumnMetadata(TableMetadata table, EntityNodeBase entity, TypekeyNode fieldNode)
      {
        super(table, entity, fieldNode);
      }

    @Override
    public boolean isTypekey()
      {
        return true;
      }

    /**
     * The full type name is TypelistTypeLoader.TYPELIST_PREFIX followed by the typelist's name,
     * and the result is cast to ITypeList.
     */
    public ITypeList getTypeList()
      {
        return (ITypeList) TypeSystem.getByFullName(TypelistTypeLoader.TYPELIST_PREFIX + getFieldData().getTypelistData().getName());
      }

    @Override protected ITypekeyNode getFieldData()
      {
        return (ITypekeyNode) super.getFieldData();
      }

    @Override public boolean isNullOK()
      {
        return getFieldData().isNullok();
      }

    @Override public boolean isSequence()
      {
        return false;
      }

    @Override public String getSequenceName()
      {
        throw new UnsupportedOperationException();
      }

    /**
     * The stored default string names a key in the field's typelist, fetched with getTypeKey. A
     * missing default yields null without resolving the typelist.
     */
    @Override public Object getDefaultValue()
      {
        String strDefault = getFieldData().getDefault();
        return (strDefault == null) ? null : ((ITypeList) TypeSystem.getByFullNameIfValid(
            EntityUtil.getTypelistTypeName(getFieldData().getTypelist()))
        ).getTypeKey(strDefault);
      }

    @Override public boolean isCreateHistogram() {
      return getFieldData().isCreateHistogram();
    }

    @Override public boolean isOverwrittenInStagingTable() {
      return getFieldData().isOverwrittenInStagingTable();
    }
  }
