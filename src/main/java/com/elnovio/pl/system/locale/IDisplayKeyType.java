/*
 * Extends the indexable external type with a setter for cached type info and access to the backing
 * display key tree node.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.pl.system.entity.external.IExternalType;

import gw.lang.tidb.ITypeInfoDatabaseIndexableType;

public interface IDisplayKeyType extends ITypeInfoDatabaseIndexableType, IExternalType
{
  public void setTypeInfo(DisplayKeyIntrinsicTypeInfo typeInfo);

  public DisplayKeyNode getNode();
}
