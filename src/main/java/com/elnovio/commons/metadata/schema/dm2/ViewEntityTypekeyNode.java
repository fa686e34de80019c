/*
 * Describes a typekey column of a view entity by delegating the typelist, typelist data,
 * typefilter and default to its primary associated field, which must be a TypekeyNode. Keyfilters
 * are never carried over, and SOAP nullability follows isNullok.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import java.util.Collections;
import java.util.List;

public class ViewEntityTypekeyNode
    extends ViewEntitySimpleFieldNodeBase
    implements IViewEntityTypekeyNode
{
  public static String getClassDescription() {
    return "Represents a column in a viewEntity.";
  }

  @Override
  public String getDefaultElementName() {
    return "viewEntityTypekey";
  }

  @Override
  public boolean isTypeKey() {
    return true;
  }

  @Override
  public TypekeyNode getPrimaryAssociatedField()
  {
    // Casts the inherited result; if the primary field is of any other type, every delegating
    // getter below fails.
    return (TypekeyNode)super.getPrimaryAssociatedField();
  }

  @Override
  public TypelistNode getTypelistData()
  {
    return getPrimaryAssociatedField().getTypelistData();
  }

  @Override
  public String getDefault()
  {
    return getPrimaryAssociatedField().getDefault();
  }

  public boolean isImmutable()
  {
    return false;
  }

  @Override
  public String getTypelist()
  {
    return getPrimaryAssociatedField().getTypelist();
  }

  @Override
  public String getTypefilter()
  {
    return getPrimaryAssociatedField().getTypefilter();
  }

  @Override
  public List<? extends KeyfilterNode> getKeyfilters() {
    // Always returns an empty list, even when the underlying typekey has keyfilters; the returned
    // list is immutable.
    return Collections.emptyList();
  }

  @Override
  public boolean isSoapNullok()
  {
    return isNullok();
  }
}
