/*
 * Declares the domain contract for an effective-dated row: its fixed ID and branch link, effective
 * and expiration dates, and navigation to its unsliced, based-on and branch entities. It also
 * supports splitting at a date and checking whether a named field differs from the based-on row.
 */
package com.elnovio.pl.domain.persistence.core.effdate;

import com.elnovio.commons.metadata.types.LinkDynPropertyInfo;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import entity.EffDated;

import gw.entity.ILinkPropertyInfo;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

@PublishInGosu()
@EntityInterface( InterfaceVisibility.DOMAIN )
public interface EffDatedPublicMethods {

  /**
   * FIXEDID_DYNPROP is built from one name and BRANCHID_DYNPROP from two.
   */
  public final static DynamicEntityPropertyInfoReference<ILinkPropertyInfo> FIXEDID_DYNPROP =
      new LinkDynPropertyInfo( "FixedID" );

  public final static DynamicEntityPropertyInfoReference<ILinkPropertyInfo> BRANCHID_DYNPROP =
      new LinkDynPropertyInfo( "BranchValue", "BranchID" );

  Key getFixedId();

  @OverridesAccessor
  public void setEffectiveDate( java.util.Date value );

  @OverridesAccessor
  public java.util.Date getEffectiveDate();

  @OverridesAccessor
  public void setExpirationDate( java.util.Date value );

  @OverridesAccessor
  public java.util.Date getExpirationDate();

  void setEffectiveWindow( java.util.Date effDate, java.util.Date expirationDate );
  EffDated getUnslicedUntyped();
  EffDated getBasedOnUntyped();
  entity.EffDatedBranch getBranchUntyped();

  /**
   * Takes the slice date and returns an untyped EffDated, like the other navigation methods above.
   */
  EffDated splitUntyped( java.util.Date sliceDate );

  /**
   * The column or link is named by a plain String, not by a property-info reference.
   */
  boolean isFieldChangedFromBasedOn( String columnOrLinkName );
}
