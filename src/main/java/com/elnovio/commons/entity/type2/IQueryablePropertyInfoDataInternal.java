/*
 * Classifies a queryable property as a link, typekey, column, array or associative property,
 * offers combined checks, and gives its owning entity type.
 */
package com.elnovio.commons.entity.type2;

public interface IQueryablePropertyInfoDataInternal extends IQueryablePropertyInfoData
{
  boolean isLink();

  boolean isTypekey();

  boolean isColumn();

  boolean isAssociativeProperty();

  boolean isArray();

  boolean isNonDenormColumnOrArrayOrLink();

  boolean isColumnOrArrayOrLink();

  IEntityTypeInternal getOwnersType_Entity();
}
