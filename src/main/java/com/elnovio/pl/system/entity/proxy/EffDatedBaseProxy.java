/*
 * Implements the master/slice model for effective-dated beans. A master owns the data row and a
 * date-keyed map of slice beans; each slice keeps only its master and slice date and forwards row
 * access, events, bundle, change handling, the effectivity cache and writes to gw-defined fields
 * to that master. Links and arrays that are effective-dated are resolved through version lists at
 * the traversal date and then sliced to the caller's slice date. Effectivity answers are cached
 * per date on the master and dropped after a reload or rollback. Edge foreign keys and localized
 * values changed on a master are redirected to its slice at the version effective date, which
 * finds, clones or creates the version covering that date.
 */
package com.elnovio.pl.system.entity.proxy;

import static com.elnovio.pl.system.internal.InternalMethods.*;

import com.google.common.collect.Lists;
import com.elnovio._generated.entity.EffDatedBaseInternal;
import com.elnovio.commons.entity.effdate.VersionListUtil;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo;
import com.elnovio.commons.entity.type2.IOneToOnePropInfoInternal;
import com.elnovio.pl.domain.persistence.core.effdate.EffDatedBasePublicMethods;
import com.elnovio.pl.domain.persistence.core.effdate.impl.EffDatedBaseInternalMethods;
import com.elnovio.pl.system.entity.BeanEvent;
import com.elnovio.pl.system.util.DateRange;

import entity.EffDated;
import entity.EffDatedBase;
import entity.EffDatedBranch;
import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;
import gw.pl.persistence.core.effdate.EffDatedVersionList;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class EffDatedBaseProxy extends AbstractEditableBeanProxy implements EffDatedBasePublicMethods,
                                                                                     EffDatedBaseInternalMethods {
  
  /**
   * Written only through setSliceDate, which addSlice calls with a FastCompareDate copy;
   * getSliceDate refuses to return it for masters.
   */
  private Date _sliceDate; // if this an EffDatedBase, this indicates that we are a slice with this date
  /**
   * Non-null exactly when isSlice() is true, and every forwarding override below branches on that
   * test.
   */
  private EffDatedBase _master; // if this an EffDatedBase, this is the bean from which we are sliced; null if we're the
                                // master or not effdated
  private Map<Date, EffDatedBase> _slices; // (non null) if this is the master and we have slices, those slices
  /**
   * Per-date results of isEffectiveInternal, created lazily; only a master's map is used, since
   * getEffectiveCache sends slices to their master.
   */
  private Map<Date, Boolean> _effectiveCache;

  protected EffDatedBaseProxy(EffDatedBase owner) {
    super(owner);
  }

  @Override
  protected EffDatedBase getOwner() {
    return (EffDatedBase) super.getOwner();
  }
  
  /**
   * For effective-dated entity types the new instance comes from this bean's branch instead of the
   * base implementation.
   */
  @Override
  public Bean newLHSPathBeanInstance(IEntityType type) {
    if (asIEntityTypeInternal(type).isEffDated()) {
      return asEffDatedBranchInternal(getBranchUntyped()).newBeanInstance(type, Collections.emptyList());
    }
    
    return super.newLHSPathBeanInstance(type);
  }    

  /**
   * A slice's row is set to null by addSlice, so row access goes to the master; the event, bundle
   * and change-handling overrides below forward to the master in the same way.
   */
  @Override
  public EntityRow getDataObject() {
    return isSlice() ? asEffDatedBaseInternal(getMaster()).getDataObject() : super.getDataObject();
  }

  @Override
  public MinimalEntityRow getMinimalDataObject() {
    return isSlice() ? asEffDatedBaseInternal(getMaster()).getMinimalDataObject() : super.getMinimalDataObject();
  }      

  @Override
  public void refreshDataObject(EntityRow newDataObject) {
    if (isSlice()) {
      asEffDatedBaseInternal(getMaster()).refreshDataObject(newDataObject);
    } else {
      super.refreshDataObject(newDataObject);
      clearEffectiveCache(); // If a bean has been reloaded, previous calculations may no longer be accurate
    }
  }

  /**
   * Changes made through a slice are recorded on the master, so every slice of one bean reports
   * into the same change state.
   */
  @Override
  public void handleChange(ChangeType type, boolean isStateChange, IEntityPropertyInfo property, Object oldValue) {
    if (isSlice()) {
      asEffDatedBaseInternal(getMaster()).handleChange(type, isStateChange, property, oldValue);
    } else {
      super.handleChange(type, isStateChange, property, oldValue);
    }
  }

  @Override
  public void addEventInternal(String eventName) {
    if (isSlice()) {
      asEffDatedBaseInternal(getMaster()).addEventInternal(eventName);
    } else {
      super.addEventInternal(eventName);
    }
  }

  @Override
  public void addEventInternal(BeanEvent event) {
    if (isSlice()) {
      asEffDatedBaseInternal(getMaster()).addEventInternal(event);
    } else {
      super.addEventInternal(event);
    }
  }

  @Override
  public boolean hasEvents() {
    return isSlice() ? asEffDatedBaseInternal(getMaster()).hasEvents() : super.hasEvents();
  }

  @Override
  public BeanEvent[] getEventsInternal() {
    return isSlice() ? asEffDatedBaseInternal(getMaster()).getEventsInternal() : super.getEventsInternal();
  }

  @Override
  public void clearEvents() {
    if (isSlice()) {
      asEffDatedBaseInternal(getMaster()).clearEvents();
    } else {
      super.clearEvents();
    }
  }   

  /**
   * Slices report and set the master's bundle rather than any bundle of their own.
   */
  @Override
  public Bundle getBundle() {
    return isSlice() ? getMaster().getBundle() : super.getBundle();
  }

  @Override
  public void setBundle(Bundle bundle) {
    if (isSlice()) {
      asEffDatedBaseInternal(getMaster()).setBundle(bundle);
    } else {
      super.setBundle(bundle);
    }
  }

  /**
   * Masters and beans that were never sliced both return false here.
   */
  @Override
  public boolean isSlice() {
    return getMaster() != null;
  }

  /**
   * Throws for a master instead of returning the unused field, so callers must test isSlice()
   * first.
   */
  @Override
  public Date getSliceDate() {
    if (!isSlice()) {
      throw new IllegalArgumentException("Not sliced");
    }      
    return _sliceDate;
  }

  /**
   * Reloads at master level, then, when this was a slice and the reloaded bean is still effective
   * at that slice date, returns the slice at the same date; otherwise the unsliced reloaded bean
   * is returned.
   */
  @Override
  public KeyableBean reload(Bundle bundle) {
    EffDatedBase me = (EffDatedBase) super.reload(bundle);
    if (isSlice() && asEffDatedBaseInternal(me).isEffective(getSliceDate())) {
      me = asEffDatedBaseInternal(me).getSliceUntyped(getSliceDate());
    }
    return me;
  }

  @Override
  public KeyableBean overrideBundleAdd(Bundle bundle) {
    if (isSlice()) {
      // When we push a slice to an overridden bundle add, we push the master instead. This will automatically
      // handle adding the bean as a slice for us.
      EffDatedBase master = getMaster();
      master = bundle.add(master);
      // Now pull out what we expect to be the bean we were pushed
      return asEffDatedBaseInternal(master).getSliceUntyped(getSliceDate());
    } else {
      return super.overrideBundleAdd(bundle);
    }
  }

  @Override
  public boolean addArrayElement(IArrayPropertyInfo prop, Bean bean) {
    checkIsInWriteableBundle();
    boolean success = super.addArrayElement(prop, bean);
    // If a sliced bean was added to an EffDated array, we automatically slice it to match the effective date of the array owner (us)
    if (asIArrayPropInfoInternal(prop).isEffDated() && isSlice()) {
      EffDated elt = (EffDated) bean;
      // The element's master is the bean whose effective date is compared and which gets split, so
      // a slice passed in is unwrapped first.
      if (elt.isSlice()) {
        elt = (EffDated) asEffDatedInternal(elt).getMaster();
      }
      // Example: this slice is at t2 and the element's effective date is t1, which differs, so an
      // auto-split element is split at t2; an element already starting at t2 is left alone.
      if (!elt.getEffectiveDate().equals(getSliceDate()) && asEffDatedInternal(elt).isAutoSplit()) {
        elt.splitUntyped(getSliceDate());
      }
    }
    return success;
  }      

  @Override
  public boolean removeArrayElement(IArrayPropertyInfo prop, Bean bean) {
    checkIsInWriteableBundle();
    // The element first goes through addAssociatedBean with the array's associated link, which
    // checks branch and slice compatibility for effective-dated links and may hand back a slice,
    // before the base removal runs.
    KeyableBean elt = (KeyableBean) bean;
    elt = addAssociatedBean(elt, asIArrayPropInfoInternal(prop).getAssociatedProperty());
    return super.removeArrayElement(prop, elt);
  }

  /**
   * A slice is always returned as itself.
   */
  @Override
  public KeyableBean beforeReturn() {
    if (!isSlice()) {
      // An unsliced bean is returned as its slice at the edit effective date, if it is effective then.
      Date editEffectiveDate = getEditEffectiveDate();
      return isEffective(editEffectiveDate)
          ? getSliceUntyped(editEffectiveDate)
          : getOwner();
    } else {
      return getOwner();
    }      
  }

  /**
   * Returns the beans to run rules on: the bean returned by {@link #beforeReturn()} if it is a slice, otherwise a
   * slice of this bean for every slice date of the branch at which this bean is effective.
   *
   * @return the sliced entities represented by this bean.
   */
  @Override
  public List<KeyableBean> beforeRules() {
    List<KeyableBean> result = new ArrayList<KeyableBean>();

    // The bean chosen by beforeReturn decides the path: a slice is returned alone, a master is
    // expanded into slices.
    EffDatedBase effDated = (EffDatedBase) beforeReturn();
    if (!asEffDatedBaseInternal(effDated).isSlice()) {
      // If the result is unsliced then we have to find all slices. We do this by first finding the branch
      // to which we belong and then iterating over the slices on that branch.
      EffDatedBranch branch = getBranchUntyped();
      // Slices are listed on the master branch, so a sliced branch is unwrapped first.
      if (branch.isSlice()) {
        branch = (EffDatedBranch) asEffDatedBranchInternal(branch).getMaster();
      }
      Collection<EffDatedBase> slices = asEffDatedBranchInternal(branch).getSlices();
      for (EffDatedBase slice : slices) {
        Date sliceDate = asEffDatedBaseInternal(slice).getSliceDate();
        // Only branch slice dates at which this bean is effective produce an entry; with branch
        // slices at t1 and t2 and this bean effective only at t2, one slice is returned.
        if (isEffective(sliceDate)) {
          result.add(getSliceUntyped(sliceDate));
        }
      }
    } else {
      result.add(effDated);
    }
    return result;
  }      

  /**
   * Date beforeReturn uses to choose which slice to hand back for a master.
   */
  public abstract Date getEditEffectiveDate();
  
  /**
   * Branch this bean belongs to; used by newLHSPathBeanInstance and beforeRules.
   */
  protected abstract EffDatedBranch getBranchUntyped();

  /**
   * Checks whether this bean is effective at a given date. Results are cached per date.
   *
   * @return true, if this bean is effective at the given date; false otherwise
   */
  @Override
  public boolean isEffective(Date sliceDate) {
    Map<Date, Boolean> effectiveCache = getEffectiveCache();
    Boolean effective = effectiveCache.get(sliceDate);
    // A null lookup means the date has not been computed yet; false is cached too, so each date is
    // computed once until the cache is cleared.
    if (effective == null) {
      effective = isEffectiveInternal(sliceDate);
      effectiveCache.put(sliceDate, effective);
    }
    return effective;
  }

  /**
   * Rolled-back field values can change the effective range, so cached answers are dropped.
   */
  @Override
  public void rollbackVersion() {
    super.rollbackVersion();
    clearEffectiveCache();
  }
  
  /**
   * Uncached effectivity test; isEffective calls it and stores the result per date.
   */
  protected abstract boolean isEffectiveInternal(Date sliceDate);

  protected void clearEffectiveCache() {
    getEffectiveCache().clear();
  }

  /**
   * Final so that a master and all its slices share one map, the master's, created with a small
   * initial capacity on first use.
   */
  @Override
  public final Map<Date, Boolean> getEffectiveCache() {
    if (isSlice()) {
      return asEffDatedBaseInternal(getMaster()).getEffectiveCache();
    } else {
      if (_effectiveCache == null) {
        _effectiveCache = new HashMap<Date, Boolean>(3);
      }
      return _effectiveCache;
    }
  }

  @Override
  public Key getBasedOnId() {
    // Returns the stored key without resolving it; getBasedOnUntypedBase reads the same field as a
    // bean.
    return (Key) getRawFieldValue(BASEDONID_DYNPROP.get(getIntrinsicType()));
  }

  @Override
  public void setBasedOnId(Key id) {
    setFieldValue(BASEDONID_DYNPROP.get(getIntrinsicType()), id);
  }

  protected EffDatedBase getBasedOnUntypedBase() {
    return (EffDatedBase) getFieldValue(BASEDONID_DYNPROP.get(getIntrinsicType()));
  }

  @Override
  public boolean isBasedOn() {
    return getBasedOnId() != null;
  }

  /**
   * The row belongs to the master, so copy-on-write must happen there.
   */
  @Override
  public void copyRowOnWrite() {
    if (isSlice()) {
      asEffDatedBaseInternal(getMaster()).copyRowOnWrite();
    } else {
      super.copyRowOnWrite();
    }
  }

  @Override
  public void setFieldValue(IEntityPropertyInfo info, Object value, boolean checkISAssignable, boolean userAction) {
    // Only gw-defined fields are forwarded; other fields go through the base setter on the slice
    // itself.
    if (isSlice() && asIEntityPropInfoInternal(info).isGWDefinedField()) {
      // Defer the setting of gw-defined properties on slices to the master.
      asEffDatedBaseInternal(getMaster()).setFieldValue(info, value, checkISAssignable, userAction);
    } else {
      super.setFieldValue(info, value, checkISAssignable, userAction);
    }
  }
  
  @Override
  protected KeyableBean addAssociatedBean(KeyableBean bean, ILinkPropertyInfo link) {
    // Slice rules apply when the link is owned by this bean's type and is effective-dated, or, for
    // a link owned elsewhere, when its first associated array is effective-dated; otherwise the
    // base behavior is used unchanged.
    boolean shouldHandleSlices;
    if (link != null && bean instanceof EffDatedBase) {
      if (TypeUtil.isNominallyOrStructurallyAssignable(link.getOwnersType_Entity(), this.getIntrinsicType())) {
        shouldHandleSlices = asILinkPropInfoInternal(link).isEffDated();
      } else {
        List<? extends IArrayPropertyInfo> arrays = asILinkPropInfoInternal(link).getAssociatedArrays();
        // An empty associated-array list means no slice handling.
        shouldHandleSlices = !arrays.isEmpty() && asIArrayPropInfoInternal(arrays.get(0)).isEffDated();
      }
    } else {
      shouldHandleSlices = false;
    }
    if (!shouldHandleSlices) {
      return super.addAssociatedBean(bean, link);
    }
    else {
      EffDatedBase newBean = (EffDatedBase) bean;
  
      if (!getBranchId().equals(asEffDatedBaseInternal(newBean).getBranchId())) {
        throw new IllegalArgumentException("Can't add a bean with a different branch?");
      }
      // A master accepts only unsliced beans; a slice accepts a slice at the same date, or an
      // unsliced bean, which is added via the base and then converted to its slice at this bean's
      // slice date.
      if (!isSlice()) {
        if (asEffDatedBaseInternal(newBean).isSlice()) {
          throw new IllegalArgumentException("Can't associate a sliced bean with a non-sliced bean");
        }
        return super.addAssociatedBean(bean, link);
      } else {
        if (asEffDatedBaseInternal(newBean).isSlice()) {
          if (!getSliceDate().equals(asEffDatedBaseInternal(newBean).getSliceDate())) {
            throw new IllegalArgumentException("Can't associate a sliced bean with a bean from a differnt slice date");
          }
          return super.addAssociatedBean(bean, link);
        }
        newBean = (EffDatedBase) super.addAssociatedBean(newBean, link);
        return asEffDatedBaseInternal(newBean).getSliceUntyped(getSliceDate());
      }
    }
  }

  @Override
  protected KeyableBean loadForeignKeyBean(ILinkPropertyInfo prop, Key id) {
    // Effective-dated links are resolved by this branch and the fixed id at the traversal date,
    // and sliced to this bean's date when this is a slice.
    if (asILinkPropInfoInternal(prop).isEffDated()) {
      Date slice = isSlice() ? getSliceDate() : null;
      return loadEffDatedBean(new EffDatedKey(getBranchId(), id), getTraversalDate(), slice);
    } else {
      KeyableBean bean =  super.loadForeignKeyBean(prop, id);
      // A non-effective-dated link to this bean's own branch is also returned as the branch slice
      // at the same date, so a slice sees its branch sliced consistently.
      if (bean instanceof EffDatedBranch) {
        EffDatedBranch branch = (EffDatedBranch) bean;
        if (isSlice() && branch.getID().equals(getBranchId())) {
          bean = branch.getSliceUntyped(getSliceDate());
        }
      }
      return bean;
    }
  }

  /**
   * Returns null when no version is effective at traversalDate; a null sliceDate leaves the found
   * version unsliced.
   */
  protected EffDatedBase loadEffDatedBean(EffDatedKey id, Date traversalDate, Date sliceDate) {
    EffDated bean = new EffDatedVersionListImpl(getBundle(), id).getVersionAsOf(traversalDate);
    return bean != null && sliceDate != null
        ? bean.getSliceUntyped(sliceDate)
        : bean;
  }

  @Override
  protected List<KeyableBean> loadArrayInternal(IArrayPropertyInfo pi) {
    // Effective-dated arrays come from the version list at the traversal date; for a slice, each
    // element is replaced in place by its slice, and the cast returns that same list object.
    if (asIArrayPropInfoInternal(pi).isEffDated()) {
      List<EffDated> beans = getVersionListUntyped().getArrayAsOf(pi, getTraversalDate());
      if (isSlice()) {
        slice(beans, getSliceDate());
      }
      return (List<KeyableBean>) (List<?>) beans;
    } else {
      return super.loadArrayInternal(pi);
    }
  }

  @Override
  public boolean isEmptyArray(IArrayPropertyInfo ipi) {
    // Always throws for effective-dated beans.
    throw new UnsupportedOperationException("isEmptyArray not supported on EffDated");
  }

  /**
   * Replaces each element in place with its slice at the given date, so the list must be
   * modifiable; loadArrayInternal passes the slice date here.
   */
  protected void slice(List<EffDated> beans, Date traversalDate) {
    for (int iChild = 0; iChild < beans.size(); iChild++) {
      EffDated bean = beans.get(iChild);
      beans.set(iChild, (EffDated) bean.getSliceUntyped(traversalDate));
    }
  }

  @Override
  public EffDatedBase getMaster() {
    return _master;
  }

  @Override
  public Collection<EffDatedBase> getSlices() {
    // Returns a copy of the values, so it is not affected by later additions or moves; it is empty
    // when there is no slice map.
    return _slices != null ? new ArrayList<EffDatedBase>(_slices.values()) : Collections.<EffDatedBase>emptyList();
  }

  /**
   * Returns slice of this bean for a given date
   */
  @Override
  public EffDatedBase getSliceUntyped(Date date) {
    if (date == null) {
      throw new IllegalArgumentException("Can't use null slice date");
    }
    // An out-of-range date fails with a message holding the effective range for EffDated owners or
    // the period range for branches.
    if (!isEffective(date)) {
      DateRange dr = getOwner() instanceof EffDated
          ? asEffDatedInternal((EffDated) getOwner()).getEffectiveRange()
          : asEffDatedBranchInternal((EffDatedBranch) getOwner()).getPeriodRange();
      throw new IllegalArgumentException("Slice date " + date + " outside of range [" + dr + "]" +
          " for bean of type " + getOwner().getClass().getSimpleName());
    }
    // A slice forwards to its master, so all slices for one date come from the same map.
    if (isSlice()) {
      return asEffDatedBaseInternal(getMaster()).getSliceUntyped(date);
    } else {
      // Slices are created lazily and cached by date: a new one starts as a bundle-less instance
      // over the master's row, then addSlice clears its row and links it to this master.
      EffDatedBase slice = _slices != null ? _slices.get(date) : null;
      if (slice == null) {
        slice = (EffDatedBase) newBeanInstanceWithoutBundle(getDataObject());
        addSlice(slice, date);
      }
      return slice;
    }
  }

  /**
   * Makes this bean a slice at newSliceDate; nothing happens when it is already a slice at that
   * date.
   */
  protected void changeSlice(Date newSliceDate) {
    if (!isSlice() || !getSliceDate().equals(newSliceDate)) {
      EffDatedBase master;
      if (!isSlice()) {
        // A master that already has slices cannot itself be turned into a slice.
        if (_slices != null) {
          throw new IllegalArgumentException("Already sliced");
        }
        // Clone current bean, convert to a new master
        master = (EffDatedBase) newBeanInstanceWithoutBundle(getDataObject());
        Bundle bundle = getBundle();
        asBundleInternal(bundle).evict(getID());
        bundle.add(master);
      } else {
        // An existing slice is only re-registered on its master under the new date.
        master = getMaster();
      }
      // Add an entry for the current bean on the master
      asEffDatedBaseInternal(master).addSlice(getOwner(), newSliceDate);
    }        
  }

  @Override
  public void changeSlice(Date oldDate, Date newDate) {
    // Moves the slice stored at oldDate to newDate by re-adding it; since its master is this bean,
    // addSlice removes the old entry. A date with no slice is ignored.
    if (isSlice()) {
      throw new IllegalArgumentException("Can only be called on master");
    }
    if (_slices != null) {
      EffDatedBase existingSlice = _slices.get(oldDate);
      if (existingSlice != null) {
        addSlice(existingSlice, newDate);
      }
    }
  }

  @Override
  public void addSlice(EffDatedBase slice, Date newSliceDate) {
    if (isSlice()) {
      throw new IllegalArgumentException("Can only add a slice to a master");
    }
    // The slice is detached from any previous master first, and that master's map is set to null
    // once empty, so getSlices reports none for it.
    EffDatedBaseInternal internalSlice = asEffDatedBaseInternal(slice);
    EffDatedBase oldMaster = (internalSlice.getMaster());
    if (oldMaster != null) {
      EffDatedBaseInternal internalMaster = asEffDatedBaseInternal(oldMaster);
      // When the previous master is this bean itself, its only entry may be removed here, which
      // nulls the map; it is recreated below before the new entry is stored.
      internalMaster.getSlicesMap().remove(internalSlice.getSliceDate());
      if (internalMaster.getSlicesMap().isEmpty()) {
        internalMaster.setSlicesMap(null);
      }
    }
    // Clearing the slice's row makes its row access fall through to this master.
    internalSlice.setDataObject(null);
    internalSlice.setMaster(getOwner());
    internalSlice.setSliceDate(new FastCompareDate(newSliceDate.getTime())); // Make sure we're getting a FastCompareDate
    if (_slices == null) {
      _slices = new HashMap<Date, EffDatedBase>();
    }
    // Keyed by the stored FastCompareDate, so getSliceUntyped finds the slice through that key's
    // equality.
    _slices.put(internalSlice.getSliceDate(), slice);
  }

  @Override
  public final void setSliceDate(Date sliceDate) {
    _sliceDate = sliceDate;
  }

  @Override
  public final void setMaster(EffDatedBase master) {
    _master = master;
  }

  /**
   * Exposes the live map, unlike getSlices, so addSlice can edit another master's entries.
   */
  @Override
  public final Map<Date, EffDatedBase> getSlicesMap() {
    return _slices;
  }

  @Override
  public final void setSlicesMap(Map<Date, EffDatedBase> slices) {
    _slices = slices;
  }

  @Override
  public EffDatedVersionList getVersionListUntyped() {
    return VersionListUtil.createVersionList(getOwner());
  }

  @Override
  public EffDatedVersionList getLinkVersionList(ILinkPropertyInfo linkProp)
  {
    // Version list of the bean the link points to, keyed by this bean's branch and the link's
    // stored foreign key id.
    return new EffDatedVersionListImpl(getBundle(), new EffDatedKey(getBranchId(), getForeignKeyId(linkProp)));
  }

  @Override
  public void setLinkVersionList(ILinkPropertyInfo linkProp, EffDatedKey edKey)
  {
    // Only the fixed id is stored in the link, so the branch part must match this bean's branch.
    if (!edKey.getBranchId().equals(getBranchId())) {
      throw new IllegalArgumentException("Can't add a bean from a different branch");
    }
    setFieldValue(linkProp, edKey.getFixedId());
  }

  @Override
  protected boolean setDataFieldValue(IEntityPropertyInfo propInfo, Object value, boolean isUserAction) {
    // Dates written to properties chosen by convertToFastCompareDate are copied into a
    // FastCompareDate with the same millisecond value; values already of that type pass through
    // unchanged.
    if (value instanceof Date && !(value instanceof FastCompareDate) && convertToFastCompareDate(propInfo)) {
      value = new FastCompareDate(((Date) value).getTime());
    }
    return super.setDataFieldValue(propInfo, value, isUserAction);
  }

  /**
   * Decides per property whether setDataFieldValue converts dates.
   */
  protected abstract boolean convertToFastCompareDate(IEntityPropertyInfo propInfo);

  @Override
  protected void changeOneToOne(IOneToOnePropInfoInternal oneToOne, Key oldId, Key newId) {
    // For effective-dated one-to-one links, the old target's back link (the array's associated
    // property) is cleared before the new target's is set to this owner; each target is loaded at
    // the traversal date and sliced to this bean's date when it is a slice.
    if (oneToOne.isEffDated()) {
      Date slice = isSlice() ? getSliceDate() : null;
      Date timeline = getTraversalDate();
      if (oldId != null) {
        EffDatedBase target = loadEffDatedBean(new EffDatedKey(getBranchId(), oldId), timeline, slice);
        target.setFieldValue(asIArrayPropInfoInternal(oneToOne.getArrayProperty()).getAssociatedProperty(), null);
      }
      if (newId != null) {
        EffDatedBase target = loadEffDatedBean(new EffDatedKey(getBranchId(), newId), timeline, slice);
        target.setFieldValue(asIArrayPropInfoInternal(oneToOne.getArrayProperty()).getAssociatedProperty(), getOwner());
      }
    }
    else {
      super.changeOneToOne(oneToOne, oldId, newId);
    }
  }

  @Override
  public void changeEdgeForeignKey(IEdgeLinkPropertyInfo edgeProp, Key newForeignKeyId) {
    // A master applies the change to its slice at the version effective date; the rest runs on a
    // slice.
    if (!isSlice()) {
      asEffDatedBaseInternal(getSliceUntyped(getVersionEffectiveDate())).changeEdgeForeignKey(edgeProp, newForeignKeyId);
    } else {
      IArrayPropInfoInternal arrayProp = asIArrayPropInfoInternal(asIEdgeLinkPropertyInfoInternal(edgeProp).getArrayProperty());
      if (arrayProp.isEffDated()) {
        List<EffDatedVersionList> edgeVersionLists = getVersionListUntyped().getArray(arrayProp);
        int numElts = edgeVersionLists.size();
        // The check receives a message only when more than one edge version list is found.
        Assert.check(numElts <= 1 ? null : "Edge table array for " + getOwner() + " had length " + numElts);
        EffDated edgeVersion = null;
        if (!edgeVersionLists.isEmpty()) {
          EffDatedVersionList edgeVersionList = edgeVersionLists.get(0);
          // Takes the edge version effective at the slice date; when none is, a version is cloned
          // to cover that date.
          edgeVersion = edgeVersionList.getVersionAsOf(getSliceDate());
          if (edgeVersion == null) {
            List<EffDated> allEdgeVersions = edgeVersionList.getAllVersionsUntyped();
            if (!allEdgeVersions.isEmpty()) {
              // If there are edgeVersions in the array but none are effective on the slice 
              // date then we have the case where an edge version is linked to a row that has a gap before the 
              // slice date. We need to handle this scenario by creating a new version
              for (EffDated version : allEdgeVersions) {
                // Example: slice at t5, versions starting at t3 and t8 and none covering t5, so
                // the t8 version is cloned with a window from t5 to t8.
                if (getSliceDate().before(version.getEffectiveDate())) {
                  edgeVersion = asEffDatedInternal(version).cloneUntyped();
                  edgeVersion.setEffectiveWindow(getSliceDate(), version.getEffectiveDate());
                  break;
                }
              }
              // If no version starts after the slice date, the last version in the list is cloned
              // with a window from the slice date to the branch period end.
              if (edgeVersion == null) {
                EffDated lastVersion = allEdgeVersions.get(allEdgeVersions.size() - 1);
                edgeVersion = asEffDatedInternal(lastVersion).cloneUntyped();
                edgeVersion.setEffectiveWindow(getSliceDate(), edgeVersion.getBranchUntyped().getPeriodEnd());
              }
            }
          } else if (isSlice()) {
            // If the row was returned from the version list then the version list will return the actual master
            // instance so it only contains the effective range. We want our slice of that master.
            edgeVersion = (EffDated) edgeVersion.getSliceUntyped(getSliceDate());
          }
        }
        // With no edge list or no versions at all, a new edge bean is created, linked to this
        // owner and added to the array, where addArrayElement may split it to the slice date.
        if (edgeVersion == null) {
          edgeVersion = (EffDated) newLHSPathBeanInstance(asIEdgeLinkPropertyInfoInternal(edgeProp).getJoinTableType());
          edgeVersion.setFieldValue(asIEdgeLinkPropertyInfoInternal(edgeProp).getOwnerLinkProperty(), getOwner());
          addArrayElement(arrayProp, edgeVersion);
        }
        // Whichever edge version was found, cloned or created receives the new foreign key.
        edgeVersion.setFieldValue(asIEdgeLinkPropertyInfoInternal(edgeProp).getForeignEntityLinkProperty(), newForeignKeyId);
      } else {
        super.changeEdgeForeignKey(edgeProp, newForeignKeyId);
      }
    }
  }

  @Override
  public void changeNonDefaultLocaleValue(IAssociativeArrayPropertyInfo nonDefaultLocaleProperty, Object value) {
    // As with edge keys, a master forwards to its slice at the version effective date.
    if (!isSlice()) {
      asEffDatedBaseInternal(getSliceUntyped(getVersionEffectiveDate()))
          .changeNonDefaultLocaleValue(nonDefaultLocaleProperty, value);
    } else {
      IArrayPropInfoInternal arrayProp = asIArrayPropInfoInternal(nonDefaultLocaleProperty.getParentArray());
      if (arrayProp.isEffDated()) {
        final List<EffDatedVersionList> localizedBeanVersionLists = getVersionListUntyped().getArray(arrayProp);
        // The list whose versions carry this property's locale key, or null if no list does.
        EffDatedVersionList beanVersionListForLocale = findBeanVersionListForLocale(localizedBeanVersionLists, nonDefaultLocaleProperty);
        EffDated beanValue = null;
        if (beanVersionListForLocale != null) {
          // If a value exists for this locale, see if there is one that is effective at the slice date
          beanValue = beanVersionListForLocale.getVersionAsOf(getSliceDate());
          if (beanValue == null) {
            // No version is effective at the slice date; create one from the next later version, or from the last one
            List<EffDated> allBeanValueVersions = beanVersionListForLocale.getAllVersionsUntyped();
            if (!allBeanValueVersions.isEmpty()) {
              for (EffDated version : allBeanValueVersions) {
                // Same gap rule as for edge versions: clone the first later version to start at
                // the slice date, else clone the last one up to the period end.
                if (getSliceDate().before(version.getEffectiveDate())) {
                  beanValue = asEffDatedInternal(version).cloneUntyped();
                  beanValue.setEffectiveWindow(getSliceDate(), version.getEffectiveDate());
                  break;
                }
              }
              if (beanValue == null) {
                EffDated lastVersion = allBeanValueVersions.get(allBeanValueVersions.size() - 1);
                beanValue = asEffDatedInternal(lastVersion).cloneUntyped();
                beanValue.setEffectiveWindow(getSliceDate(), beanValue.getBranchUntyped().getPeriodEnd());
              }
            }
          } else if (isSlice()) {
            // If the row was returned from the version list then the version list will return the actual master
            // instance so it only contains the effective range. We want our slice of that master.
            beanValue = (EffDated) beanValue.getSliceUntyped(getSliceDate());
          }
        }
        if (beanValue == null) {
          // There is no localized value at all, so create a new bean value
          beanValue = (EffDated) newLHSPathBeanInstance(asIArrayPropInfoInternal(nonDefaultLocaleProperty.getParentArray()).getComponentEntityType());
          // The new bean is attached through the associative link setter rather than
          // addArrayElement.
          setAssociativeLinkValue(nonDefaultLocaleProperty, beanValue);
        }
        // The value goes into the property named Value on whichever bean was found, cloned or
        // created.
        beanValue.setFieldValue("Value", value);
      } else {
        super.changeNonDefaultLocaleValue(nonDefaultLocaleProperty, value);
      }
    }        
  }  

  private EffDatedVersionList findBeanVersionListForLocale(final List<EffDatedVersionList> localizedBeanVersionLists, IAssociativeArrayPropertyInfo nonDefaultLocaleProperty) {
    // Collects every matching list so that more than one match can be detected and rejected; none
    // yields null.
    ArrayList<EffDatedVersionList> versionLists = Lists.newArrayList();
    for (EffDatedVersionList localizedBeanVersionList : localizedBeanVersionLists) {
      if (this.matchesLocale(localizedBeanVersionList, nonDefaultLocaleProperty)) {
        // There should be only one locale sub-array entry
        versionLists.add(localizedBeanVersionList);
      }
    }
    if (versionLists.size() > 1) {
      throw new IllegalStateException("For localized property " + nonDefaultLocaleProperty.getParentArray() + ", found multiple entries for locale " + nonDefaultLocaleProperty.getMatchingValue());
    }
    return versionLists.isEmpty() ? null : versionLists.get(0);
  }

  private boolean matchesLocale(EffDatedVersionList localizedBeanVersionList, IAssociativeArrayPropertyInfo nonDefaultLocaleProperty) {
    Object versionListLocaleKey = null;
    // All versions in a list must share one locale key, which is then compared with the property's
    // matching value.
    for (EffDated localizedBean : localizedBeanVersionList.getAllVersionsUntyped()) {
      // See if the key value is the same for all versions
      Object localeKey = asEffDatedInternal(localizedBean).getRawFieldValue(nonDefaultLocaleProperty.getField());
      // A null key from earlier versions is replaced by the next version's key instead of being
      // compared with it.
      if (versionListLocaleKey == null) {
        versionListLocaleKey = localeKey;
      } else if (!versionListLocaleKey.equals(localeKey)) {
        throw new IllegalStateException("Version list "+localizedBeanVersionList.getKey()+" has multiple locale keys: "+versionListLocaleKey+", "+localeKey);
      }
    }
    return nonDefaultLocaleProperty.getMatchingValue().equals(versionListLocaleKey);
  }

  /**
   * Clones never carry over the based-on key; it is cleared after the base reset.
   */
  @Override
  protected void resetFieldsOnClone(EntityRow clone) {
    super.resetFieldsOnClone(clone);
    IEntityType otype = getIntrinsicType();
    clone.setColumnValue(BASEDONID_DYNPROP.get(otype), null);
  }

  /**
   * Date that picks the slice changeEdgeForeignKey and changeNonDefaultLocaleValue work on when
   * called on a master.
   */
  protected abstract Date getVersionEffectiveDate();
}
