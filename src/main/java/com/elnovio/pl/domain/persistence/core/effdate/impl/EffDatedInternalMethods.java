/*
 * Declares internal operations of an effective-dated bean: cloning, setting its effective window
 * and dates, reading changed fields against a based-on version, future versions and forward
 * merging, and slice handling. It also holds a shared ordering and declares cascadeDelete with the
 * same signature as KeyableBeanInternalMethods.
 */
package com.elnovio.pl.domain.persistence.core.effdate.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.util.DateRange;

import entity.EffDated;
import entity.EffDatedBase;
import entity.EffDatedBranch;
import entity.KeyableBean;

import gw.lang.reflect.IPropertyInfo;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface EffDatedInternalMethods {

  /**
   * Orders beans by effective date, then expiration date, then ID. For two beans that are both
   * effective on one date, the one that expires first sorts first. Dates use natural ordering, so
   * a null date throws NullPointerException.
   */
  Comparator<EffDated> EFFECTIVE_DATE_COMPARATOR = Comparator.comparing(EffDated::getEffectiveDate)
          .thenComparing(EffDated::getExpirationDate)
          .thenComparing(KeyableBean::getID);

  EffDated cloneUntyped();

  void setEffectiveDateInternal(Date effectiveDate);

  void setExpirationDateInternal(Date expirationDate);

  boolean isAutoSplit();

  boolean deletableInternal();

  boolean isZeroWidth();

  boolean isTerminated();

  EffDated cloneIntoBranch(EffDatedBranch branch);

  DateRange getEffectiveRange();

  void setEffectiveWindow(DateRange range, Date sliceDate, Date localizedSlice);

  void setEffectiveWindowInternal(Date effectiveDate, Date expirationDate);

  boolean isSliceAddedBeforeBasedOn();

  void extendExpirationDate(Date date);

  Set<IPropertyInfo> getChangedFieldsFromBasedOn();

  /**
   * Takes the based-on bean explicitly, whereas getChangedFieldsFromBasedOn above takes no
   * argument.
   */
  Set<IPropertyInfo> getChangedFields(EffDated untypedBasedOn);

  void setPeriodWindow(DateRange rowVersion);

  boolean isSliceChange();

  boolean hasFutureVersions();

  List<EffDated> getFutureVersions();

  void markAsMerged();

  void mergeForwardFieldValue(IPropertyInfo branchVersionsID, Object futureVal);

  boolean hasMergeBase();

  void addSlice(EffDatedBase slice, Date newSliceDate);

  void changeSlice(Date oldDate, Date newDate);

  EffDatedBase getMaster();

  boolean isBasedOn();

  List<KeyableBean> cascadeDelete();

}
