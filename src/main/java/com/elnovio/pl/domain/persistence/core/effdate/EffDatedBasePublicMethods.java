/*
 * Adds, beyond column accessors, operations for slicing by date, checking effectiveness on a date,
 * reading the untyped version list and getting or setting the version list of a given link
 * property. A static link-property reference is shared by every implementor.
 */
package com.elnovio.pl.domain.persistence.core.effdate;

import com.elnovio.commons.metadata.types.LinkDynPropertyInfo;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.EffDatedBase;

import gw.entity.ILinkPropertyInfo;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.effdate.EffDatedKey;
import gw.pl.persistence.core.effdate.EffDatedVersionList;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

/**
 * This portion of the entity PublicMethods interface contains the public
 * accessor definitions for all columns defined on the "EffDatedBase"
 * subtype.
 */
@PublishInGosu()
@EntityInterface( InterfaceVisibility.DOMAIN )
public interface EffDatedBasePublicMethods {

  /**
   * Link-property reference built from two names, "BasedOnValue" and "BasedOnID". As an interface
   * field it is a single static instance.
   */
  public final static DynamicEntityPropertyInfoReference<ILinkPropertyInfo> BASEDONID_DYNPROP =
      new LinkDynPropertyInfo( "BasedOnValue", "BasedOnID" );

  boolean isPromoted();

  java.util.Date getSliceDate();

  boolean isSlice();

  EffDatedVersionList getVersionListUntyped();

  EffDatedVersionList getLinkVersionList(ILinkPropertyInfo property);

  /**
   * Pairs with getLinkVersionList for the same property, but it takes an EffDatedKey rather than
   * the EffDatedVersionList the getter returns.
   */
  void setLinkVersionList(ILinkPropertyInfo property, EffDatedKey versionList);

  EffDatedBase getSliceUntyped( java.util.Date date );

  EffDatedKey getEffDatedKey();

  boolean isEffective( java.util.Date date );

}
