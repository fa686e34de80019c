/*
 * Declares the Gosu-published contract for an entity version that carries an effective window, a
 * fixed ID, a link to its EffDatedBranch and a change type. Dynamic property descriptors name the
 * backing properties, and a shared comparator orders versions by effective date. Untyped accessors
 * reach the unsliced form, the based-on version and the branch. Implementations supply all
 * behavior; only the comparator has a body here.
 */
package com.elnovio.commons.entity.effdate;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.effdate.tl.EffDatedChangeType;
import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.LinkDynPropertyInfo;
import com.elnovio.commons.metadata.types.TypekeyDynPropertyInfo;

import gw.entity.EntityName;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Comparator;
import java.util.Date;

@EntityName(name = "entity.EffDated")
@PublishInGosu
public interface EffDated extends EffDatedBase {
  /**
   * Fields of an interface are implicitly public static final, so each descriptor is one shared
   * instance; BRANCHID is the only one here built from two names.
   */
  LinkDynPropertyInfo     FIXEDID_DYNPROP        = new LinkDynPropertyInfo("FixedID");
  ColumnDynPropertyInfo   EFFECTIVEDATE_DYNPROP  = new ColumnDynPropertyInfo("EffectiveDate");
  ColumnDynPropertyInfo   EXPIRATIONDATE_DYNPROP = new ColumnDynPropertyInfo("ExpirationDate");
  LinkDynPropertyInfo     BRANCHID_DYNPROP       = new LinkDynPropertyInfo("BranchValue", "BranchID");
  TypekeyDynPropertyInfo  CHANGETYPE_DYNPROP     = new TypekeyDynPropertyInfo("ChangeType");

  /**
   * Orders ascending by effective date, so a version starting earlier sorts first and equal dates
   * compare as zero; a null element or a null effective date on either side throws
   * NullPointerException.
   */
  public static final Comparator<EffDated> EFFECTIVE_DATE_COMPARATOR = new Comparator<EffDated>() {
    public int compare(EffDated e1, EffDated e2) {
      return e1.getEffectiveDate().compareTo(e2.getEffectiveDate());
    }
  };

  @Scriptable(ScriptabilityModifier.ALL)
  Key getFixedId();

  @Scriptable(ScriptabilityModifier.ALL)
  void setEffectiveDate(Date date);

  @Scriptable(ScriptabilityModifier.ALL)
  Date getEffectiveDate();

  @Scriptable(ScriptabilityModifier.ALL)
  void setExpirationDate(Date date);

  @Scriptable(ScriptabilityModifier.ALL)
  Date getExpirationDate();

  @Scriptable(ScriptabilityModifier.ALL)
  void setEffectiveWindow(Date effectiveDate, Date expirationDate);

  @Scriptable(ScriptabilityModifier.ALL)
  boolean isEffective(Date asOf);

  @Scriptable(ScriptabilityModifier.ALL)
  EffDated getUnslicedUntyped();

  @Scriptable(ScriptabilityModifier.ALL)
  EffDated getBasedOnUntyped();

  @Scriptable(ScriptabilityModifier.ALL)
  EffDatedBranch getBranchUntyped();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  EffDatedChangeType getChangeType();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  EffDated cloneUntyped();
  
  @Scriptable(ScriptabilityModifier.ALL)
  EffDated splitUntyped(Date newEffDate);
  
  @Scriptable(ScriptabilityModifier.HIDDEN)
  Key getBranchId();
  
  @Scriptable(ScriptabilityModifier.ALL)
  boolean isFieldChangedFromBasedOn(String fieldName);
}
