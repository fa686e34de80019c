/*
 * Gives a bean proxy a keyed identity: it holds the private ID and public ID, binds the bean to a
 * bundle, and sends deletion, refresh, lazy loading, copying and array loads through that bundle.
 * Edge and one-to-one foreign keys are not read from the row. They are derived from a backing
 * child array, so reading one loads that array, and writing one adds or removes child or join
 * beans. Whole-array writes become set differences fed to addArrayElement and removeArrayElement,
 * which set or delete each child's key to this bean. A config parameter picks the event model, and
 * subclasses can add events through hooks.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.BeanStatus;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IOneToOnePropInfoInternal;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods;
import com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods;
import com.elnovio.pl.system.bundle.ArrayDeltaKey;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.integration.messaging.events.EventDescriptor;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Assignable;
import entity.KeyableBean;

import gw.api.system.PLConfigParameters;
import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IEventType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IOneToOnePropertyInfo;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class AbstractKeyableBeanProxy extends BeanProxy implements KeyableBeanPublicMethods, KeyableBeanInternalMethods {
  /**
   * Starts false; copyInstanceVariables carries it to downcast and transfer clones, so they report
   * the same import state as their source.
   */
  private boolean _newlyImported = false;

  public AbstractKeyableBeanProxy(KeyableBean owner) {
    super(owner);
  }

  @Override
  protected KeyableBean getOwner() {
    return (KeyableBean) super.getOwner();
  }

  public void remove() {
    // With no bundle the call does nothing; otherwise the owner itself is handed to the bundle's
    // delete.
    Bundle bundle = getBundle();
    if (bundle != null) {
      bundle.delete(getOwner());
    }
  }

  public KeyableBean refresh() {
    Bundle bundle = getBundle();
    // A null bundle yields null. If the bean's status in the bundle is READ, the bundle refreshes
    // just this bean: an empty result returns the owner, and a non-empty result returns null. Any
    // other status returns the owner without refreshing.
    return (bundle == null) ?
           null :
           (BeanStatus.READ.equals(InternalMethods.asBundleInternal(bundle).getStatusInBundle(getID()))) ?
           ((EntityBundleImpl) bundle).refreshBeans(Collections.<Bean>singleton(getOwner())).isEmpty() ?
           getOwner() :
           null :
           getOwner();
  }

  public void removed() {
    // Cascades to the children in the type's cascade-delete arrays; the list of removed children
    // is discarded here.
    cascadeDelete();
  }

  @Override
  public String getPublicID() {
    // Reads the cached value through getDataObject, so a lazy row is refreshed first.
    return getDataObject().getCachedPublicIdValue();
  }

  @Override
  public void setPublicID(String id) {
    setFieldValue(getIntrinsicType().getPublicIdProperty(), id);
  }

  public void assignPermanentId(Key id) {
    // if no public ID is set yet, assign one derived from the given private ID.
    if (StringUtils.isEmpty(getPublicID())) {
      setPublicID(generateInternalPublicId(id));
    }
  }

  public static String generateInternalPublicId(Key id) {
    // different IDs generate different public IDs by encoding the private ID
    String prefix = PLConfigParameters.PublicIDPrefix.getValue();
    StringBuilder publicID = new StringBuilder(prefix);
    publicID.append(":").append(Long.toString(id.getValue()));
    return publicID.toString();
  }

  @Override
  public Key getID() {
    return getMinimalDataObject().getId();
  }

  public void initInBundle(Key id, Bundle bundle) {
    // The ID is written before the bundle is attached; immutable rows skip the commit across
    // versions that mutable rows get.
    getDataObject().setColumnValue(getIntrinsicType().getIDProperty(), id);
    if (!getDataObject().isImmutable()) {
      getDataObject().commitFieldToAllVersions(getIntrinsicType().getIDProperty());
    }
    setBundle(bundle);
  }

  @Override
  public Object getFieldValue(IEntityPropertyInfo info, boolean returnBeanForFK) {
    Object retVal;
    // The ID property is answered from the minimal data object, so reading it never triggers the
    // lazy refresh in getDataObject.
    if (info.equals(getIntrinsicType().getIDProperty())) {
      retVal = getID();
    }
    else {
      retVal = super.getFieldValue(info, returnBeanForFK);
    }

    return retVal;
  }

  public void setLazyLoadedRow() {
    // The lazy row keeps only type and ID; the next getDataObject call on a bundled bean refreshes
    // it.
    setDataObject(new LazyEntityRow(getIntrinsicType(), getID()));
  }

  @Override
  public EntityRow getDataObject() {
    // A lazy row is refreshed only when a bundle exists; without one, the lazy row itself is
    // returned. The refresh result is ignored.
    if (isLazyLoaded()) {
      Bundle bundle = getBundle();
      if (bundle != null) {
        ((EntityBundleImpl) bundle).refreshBeans(Collections.<Bean>singleton(getOwner()));
      }
    }
    return super.getDataObject();
  }

  public KeyableBean reload(Bundle bundle) {
    // Loads by this bean's ID from the given bundle, which need not be this bean's own bundle.
    return bundle.loadBean(getID());
  }

  @Override
  public boolean isNewlyImported() {
    return _newlyImported;
  }

  public void setNewlyImported(boolean newlyImported) {
    _newlyImported = newlyImported;
  }

  private boolean useDeprecatedEventModel() {
    return PLConfigParameters.DeprecatedEventGeneration.getValue();
  }

  @Override
  public List<EventDescriptor> generateInsertEventsInternal() {
    // The DeprecatedEventGeneration parameter is read on every call, so a change to it affects the
    // next event generated.
    if (useDeprecatedEventModel()) {
      return generateDeprecatedInsertEvents();
    }
    else {
      EventDescriptor standardEvent = new EventDescriptor(getIntrinsicType().getEventType().getNameOfSyncEventForAdd(), getOwner());
      return combineEventLists(standardEvent, generateAdditionalInsertEvents());
    }

  }

  /**
   * Subclass hook; an empty list makes the result just the single standard add event.
   */
  protected List<EventDescriptor> generateAdditionalInsertEvents() {
    return Collections.emptyList();
  }

  protected List<EventDescriptor> generateDeprecatedInsertEvents() {
    IEventType eventType = getIntrinsicType().getEventType();
    return Collections.singletonList(
      new EventDescriptor(eventType.getNameOfSyncEventForAdd(), getOwner())
    );
  }

  @Override
  public List<EventDescriptor> generateUpdateEventsInternal() {
    if (useDeprecatedEventModel()) {
      return generateDeprecatedUpdateEvents();
    }

    EventDescriptor standardEvent = new EventDescriptor(getIntrinsicType().getEventType().getNameOfSyncEventForChange(), getOwner());
    return combineEventLists(standardEvent, generateAdditionalUpdateEvents());
  }

  protected List<EventDescriptor> generateAdditionalUpdateEvents() {
    return Collections.emptyList();
  }

  protected List<EventDescriptor> generateDeprecatedUpdateEvents() {
    IEventType eventType = getIntrinsicType().getEventType();
    return Collections.singletonList(
      new EventDescriptor(eventType.getNameOfSyncEventForChange(), getOwner())
    );
  }

  @Override
  public List<EventDescriptor> generateRemoveEventsInternal() {
    if (useDeprecatedEventModel()) {
      return generateDeprecatedRemoveEvents();
    }
    EventDescriptor standardEvent = new EventDescriptor(getIntrinsicType().getEventType().getNameOfSyncEventForRemoval(), getOwner());
    return combineEventLists(standardEvent, generateAdditionalRemoveEvents());
  }

  public List<KeyableBean> cascadeDelete() {
    List<KeyableBean> removedChildren = new ArrayList<>();
    //Remove children objects of first level arrays.
    List<IArrayPropertyInfo> cascadeDeleteArrays = getIntrinsicType().getTypeInfo_Entity().getCachedCascadeDeleteArraysInDMFile();

    for (IArrayPropertyInfo array : cascadeDeleteArrays) {
      List<KeyableBean> children = getChildrenForCascadeDelete(InternalMethods.asIArrayPropInfoInternal(array));

      for (KeyableBean child : children) {

        // Children already marked for delete are skipped, so they are not removed twice or
        // reported in the result.
        if (!InternalMethods.asBundleInternal(getBundle()).isForDelete(child.getID())) {
          child.remove();
          removedChildren.add(child);
        }
      }
    }
    return removedChildren;

  }

  //Subclasses may override which children of an array are cascade deleted.
  protected List<KeyableBean> getChildrenForCascadeDelete(IArrayPropInfoInternal array) {
    // Defaults to the whole array via loadArrayInternal, so each child has already passed through
    // beforeReturn.
    return loadArrayInternal(array);
  }

  protected List<EventDescriptor> generateAdditionalRemoveEvents() {
    return Collections.emptyList();
  }

  protected List<EventDescriptor> generateDeprecatedRemoveEvents() {
    List<EventDescriptor> eventList = new ArrayList<>();

    // Types that are not retireable produce an empty list, meaning no remove event under this
    // model.
    if (getIntrinsicType().isRetireable()) {
      // note if a _parent_ of an entity with soft-remove status is hard deleted, we also
      //  need to NOT fire a soft-remove event, because the target component will already
      //  received a hard delete event
      boolean parentAddedForRemove = false;

      IEventType eventType = getIntrinsicType().getEventType();
      // Only arrays whose component type fits this bean's type are checked; the first container
      // found pending delete stops the search and suppresses the event.
      for (IArrayNode info : eventType.getArraysReferingToMe()) {
        IEntityType arrayCompType = (IEntityType) TypeSystem.getByFullName("entity." + info.getArrayEntity());
        if (TypeUtil.isNominallyOrStructurallyAssignable(arrayCompType, getIntrinsicType())) {
          ILinkPropertyInfo fkToContainer = (ILinkPropertyInfo) arrayCompType.getTypeInfo_Entity().getProperty(info.getArrayField());
          IEventType referringType = InternalMethods.asIEntityTypeInternal(fkToContainer.getOwnersType_Entity()).getEventType();
          // The check gets null when the referring type fires events and a failure message
          // otherwise.
          Assert.check(referringType.shouldFireEvents() ? null :
                       "Owning entity for " + info + ", " + fkToContainer + ", is not a top level object");
          Key idOfContainer = (Key) getRawFieldValue(fkToContainer);
          // A null container key, meaning no parent, never suppresses the event.
          if (idOfContainer != null && InternalMethods.asBundleInternal(getBundle()).isForDelete(idOfContainer)) {
            parentAddedForRemove = true;
            break;
          }
        }
      }

      if (!parentAddedForRemove) {
        eventList.add(new EventDescriptor(eventType.getNameOfSyncEventForRemoval(), getOwner()));
      }
    }
    return eventList;
  }

  private List<EventDescriptor> combineEventLists(EventDescriptor standardEvent, List<EventDescriptor> additionalEvents) {
    // Additional events come first and the standard one last: [A, B] becomes [A, B, S]. With none,
    // a singleton [S] is returned.
    if (additionalEvents.size() > 0) {
      List<EventDescriptor> retVal = new ArrayList<>(additionalEvents);
      retVal.add(standardEvent);
      return retVal;
    }
    return Collections.singletonList(standardEvent);
  }

  @Override
  public boolean isNew() {
    // Asks the bundle whether this ID is pending insert; a bean without a bundle cannot answer
    // this.
    return InternalMethods.asBundleInternal(getBundle()).isForInsert(getID());
  }

  public boolean isTemporary() {
    return getID().isTemporary();
  }

  public KeyableBean downcast(IEntityType newSubtype) {
    // The same type returns this very owner, so callers cannot assume they get a new instance.
    if (newSubtype == getIntrinsicType()) {
      return getOwner();
    }

    Profiler.peek().incrementCounter("BeanProxy_CopyRow");
    // The data row is cloned into the subtype, and instance variables are copied before the bundle
    // sees the new bean.
    EntityRow newRow = getDataObject().cloneAndDowncast(newSubtype);

    KeyableBean newBean = (KeyableBean) newBeanInstanceWithoutBundle(newRow);
    InternalMethods.asKeyableBeanInternal(newBean).copyInstanceVariables(getOwner());

    if (getBundle() != null) {
      // addAssociatedBean may return a different instance than it was given, so its result
      // replaces newBean.
      newBean = addAssociatedBean(newBean, null);
    }
    return newBean;
  }

  public KeyableBean cloneBeanForBundleTransfer() {
    EntityRow newRow;
    // Immutable rows are shared between the two beans, while mutable rows are cloned so edits stay
    // separate; the new bean has no bundle.
    if (getDataObject().isImmutable()) {
      Profiler.peek().incrementCounter("BeanProxy_CopyShareImmutableRow");
      newRow = getDataObject();
    }
    else {
      Profiler.peek().incrementCounter("BeanProxy_CopyRow");
      newRow = getDataObject().clone();
    }
    KeyableBean newBean = (KeyableBean) newBeanInstanceWithoutBundle(newRow);

    InternalMethods.asKeyableBeanInternal(newBean).copyInstanceVariables(getOwner());
    return newBean;
  }

  public void handleChange(ChangeType changeType, boolean possibleStateChange, IEntityPropertyInfo property, Object oldValue) {
    // The superclass runs first; unbundled beans stop there with no bundle notification.
    super.handleChange(changeType, possibleStateChange, property, oldValue);
    if (getBundle() == null) {
      return;
    }
    EntityBundleImpl bundle = (EntityBundleImpl) getBundle();

    if (possibleStateChange) {
      bundle.handleBeanChange(getOwner());
    }
    // Only property changes on links that feed arrays notify the bundle, with the old value passed
    // as the previous parent key.
    if (ChangeType.PROPERTY.equals(changeType) && InternalMethods.asIQueryablePropertyInfoInternal(property).isLink() && InternalMethods.asILinkPropInfoInternal(InternalMethods.asIEntityPropInfoInternal(property).asLink()).hasAssociatedArrays()) {
      Key oldParentId = (Key) oldValue;
      bundle.handleArrayChange(InternalMethods.asIEntityPropInfoInternal(property).asLink(), getOwner(), oldParentId);
    }
  }

  public KeyableBean copy() {
    // Passes this bean's bundle, which may be null, together with the flag true.
    return (KeyableBean) createNewBeanFromData(getBundle(), true);
  }

  public void copyInstanceVariables(Bean source) {
    super.copyInstanceVariables(source);
    // The source must be a KeyableBean, or the cast fails.
    _newlyImported = InternalMethods.asKeyableBeanInternal((KeyableBean) source).isNewlyImported();
  }


  @Override
  public boolean alwaysReserveID() {
    return false;
  }

  public Key getIdToSetForForeignKey(ILinkPropertyInfo link) {
    // Default key other beans store when linking here; subclasses may supply another.
    return getID();
  }

  protected Key getIdToSetForChildForeignKeyToContainer(IArrayPropertyInfo array) {
    // Default key written into a child's container foreign key by addArrayElement.
    return getID();
  }

  @Override
  protected Key getForeignKeyId(ILinkPropertyInfo link) {
    // Edge and one-to-one keys are derived from their backing arrays; every other link is read by
    // the superclass.
    if (InternalMethods.asILinkPropInfoInternal(link).isEdgeLink()) {
      return getEdgeForeignKeyId((IEdgeLinkPropertyInfo) link);
    }
    else if (InternalMethods.asILinkPropInfoInternal(link).isOneToOneLink()) {
      return getOneToOneForeignKeyId(InternalMethods.asIOneToOnePropInfoInternal((IOneToOnePropertyInfo) link));
    }
    else {
      return super.getForeignKeyId(link);
    }
  }

  @Override
  protected void setForeignKeyId(ILinkPropertyInfo linkProp, Key fkId, boolean internalChange) {
    if (InternalMethods.asILinkPropInfoInternal(linkProp).isEdgeLink()) {
      setEdgeForeignKeyId(InternalMethods.asILinkPropInfoInternal(linkProp).asEdgeLink(), fkId);
    }
    else if (InternalMethods.asILinkPropInfoInternal(linkProp).isOneToOneLink()) {
      setOneToOneForeignKeyId(InternalMethods.asIOneToOnePropInfoInternal(InternalMethods.asILinkPropInfoInternal(linkProp).asOneToOne()), fkId);
    }
    else {
      // For a bean with a permanent ID whose link has an owned associated array, the current value
      // is read, with beans returned for keys, and discarded before the superclass writes the new
      // key.
      if (!isTemporary() && InternalMethods.asILinkPropInfoInternal(linkProp).isAnyAssociatedPropertyOwnedArray()) {
        getFieldValue(linkProp, true);
      }
      super.setForeignKeyId(linkProp, fkId, internalChange);
    }
  }

  @Override
  protected void setArrayValue(IArrayPropertyInfo arrayProp, Object newArray) {
    // Old {a,b} and new {b,c} remove a, then add c, and leave b untouched; duplicate entries
    // collapse in the sets.
    Object value = getRawFieldValue(arrayProp);
    Collection<? extends KeyableBean> oldBeans = Arrays.asList((KeyableBean[]) value);
    Collection<? extends KeyableBean> newBeans = Arrays.asList((KeyableBean[]) newArray);
    Set<KeyableBean> remove = new HashSet<>(oldBeans);
    Set<KeyableBean> add = new HashSet<>(newBeans);
    remove.removeAll(newBeans);
    for (KeyableBean bean : remove) {
      removeArrayElement(arrayProp, bean);
    }

    add.removeAll(oldBeans);
    for (KeyableBean bean : add) {
      addArrayElement(arrayProp, bean);
    }
  }

  @Override
  protected void resetFieldsOnClone(EntityRow row) {
    super.resetFieldsOnClone(row);
    IEntityType type = getIntrinsicType();
    // Remove id and public ID from the clone
    row.setColumnValue(InternalMethods.asIEntityTypeInternal(type).getIDProperty(), null);
    row.setColumnValue(InternalMethods.asIEntityTypeInternal(type).getPublicIdProperty(), null);
  }

  private Key getOneToOneForeignKeyId(IOneToOnePropInfoInternal oneToOneProp) {
    // An empty array gives null, and more than one element raises OneToOneException; a single
    // element supplies its getIdToSetForForeignKey.
    List<KeyableBean> beans = loadArrayInternal(oneToOneProp.getArrayProperty());
    Key id = null;
    if (beans.size() > 0) {
      if (beans.size() > 1) {
        throw new OneToOneException(getOwner(), oneToOneProp, beans);
      }
      id = InternalMethods.asKeyableBeanInternal(beans.get(0)).getIdToSetForForeignKey(oneToOneProp);
    }
    return id;
  }

  private Key getEdgeForeignKeyId(IEdgeLinkPropertyInfo edgeProp) {
    // Same one-element rule as one-to-one, but the key is the join bean's raw foreign-entity link
    // value, and excess length is an IllegalArgumentException.
    List<KeyableBean> beans = loadArrayInternal(InternalMethods.asIEdgeLinkPropertyInfoInternal(edgeProp).getArrayProperty());
    Key id = null;
    if (beans.size() > 0) {
      if (beans.size() > 1) {
        throw new IllegalArgumentException("Edge table array for " + getOwner() + " had length " + beans.size());
      }
      id = (Key) InternalMethods.asKeyableBeanInternal(beans.get(0)).getRawFieldValue(InternalMethods.asIEdgeLinkPropertyInfoInternal(edgeProp).getForeignEntityLinkProperty());
    }
    return id;
  }

  private void setOneToOneForeignKeyId(IOneToOnePropInfoInternal oneToOneProp, Key id) {
    Key oldID = getOneToOneForeignKeyId(oneToOneProp);
    // ObjectUtils.equals treats two nulls as equal, so setting null on an empty link changes
    // nothing.
    if (!ObjectUtils.equals(oldID, id)) {
      changeOneToOne(oneToOneProp, oldID, id);
    }
  }

  protected void changeOneToOne(IOneToOnePropInfoInternal oneToOneProp, Key oldID, Key newID) {
    // The old target's back-link is cleared before the new target's is set to the owner; either
    // side is skipped when its key is null.
    if (oldID != null) {
      KeyableBean originalBean = getBundle().loadBean(oldID);
      originalBean.setFieldValue(InternalMethods.asIArrayPropInfoInternal(oneToOneProp.getArrayProperty()).getAssociatedProperty(), null);
    }
    if (newID != null) {
      KeyableBean fkBean = getBundle().loadBean(newID);
      fkBean.setFieldValue(InternalMethods.asIArrayPropInfoInternal(oneToOneProp.getArrayProperty()).getAssociatedProperty(), getOwner());
    }
  }

  private void setEdgeForeignKeyId(IEdgeLinkPropertyInfo edgeProp, Key id) {
    Key oldID = getEdgeForeignKeyId(edgeProp);
    if (!ObjectUtils.equals(oldID, id)) {
      changeEdgeForeignKey(edgeProp, id);
    }
  }

  protected void changeEdgeForeignKey(IEdgeLinkPropertyInfo edgeProp, Key newId) {
    IArrayPropertyInfo arrayProp = InternalMethods.asIEdgeLinkPropertyInfoInternal(edgeProp).getArrayProperty();
    // The raw array is read without loading, and at most one join element is expected.
    Collection<? extends KeyableBean> existingArray = Arrays.asList((KeyableBean[]) getRawFieldValue(arrayProp));

    int numElts = existingArray.size();
    Assert.check(numElts <= 1 ? null : "Edge table array for " + getOwner() + " had length " + numElts);
    if (numElts > 0) {
      // removeArrayElement deletes the old join bean, not just detaches it.
      removeArrayElement(arrayProp, existingArray.iterator().next());
    }

    if (newId != null) {
      // A null newId only removes; otherwise a new join bean links the owner to newId and joins
      // the array.
      KeyableBean joinEntity = (KeyableBean) newLHSPathBeanInstance(InternalMethods.asIEdgeLinkPropertyInfoInternal(edgeProp).getJoinTableType());
      joinEntity.setFieldValue(InternalMethods.asIEdgeLinkPropertyInfoInternal(edgeProp).getOwnerLinkProperty(), getOwner());
      joinEntity.setFieldValue(InternalMethods.asIEdgeLinkPropertyInfoInternal(edgeProp).getForeignEntityLinkProperty(), newId);
      addArrayElement(arrayProp, joinEntity);
    }
  }

  public boolean isEmptyArray(IArrayPropertyInfo array) {
    // Asks the bundle using a delta key built from this ID, so a bundle is required.
    return ((EntityBundleImpl) getBundle()).isEmptyArray(array, ArrayDeltaKey.createKey(getID()));
  }

  @Override
  protected List<KeyableBean> loadArrayInternal(IArrayPropertyInfo array) {
    EntityBundleImpl bundle = (EntityBundleImpl) getBundle();
    // Each element is replaced in place by its beforeReturn result, which needs the bundle to
    // return a modifiable list.
    List<KeyableBean> beans = bundle.loadArray(array, ArrayDeltaKey.createKey(getID()));
    for (int i = 0; i < beans.size(); i++) {
      Bean bean = beans.get(i);
      beans.set(i, InternalMethods.asBeanInternal(bean).beforeReturn());
    }
    return beans;
  }

  public void putInBundle() {
    // do nothing
  }


  public KeyableBean overrideBundleAdd(Bundle bundle) {
    return null;
  }

  public KeyableBean overrideBundleRemove(Bundle bundle) {
    return null;
  }

  public boolean addArrayElement(IArrayPropertyInfo array, Bean element) {
    KeyableBean beanElem = (KeyableBean) element;
    // The cast above does not fail on null, so this check is what rejects a null element.
    if (element == null) {
      throw new NullPointerException("Cannot add a null value to " + array.getName());
    }
    if (!TypeUtil.isNominallyOrStructurallyAssignable(InternalMethods.asIArrayPropInfoInternal(array).getComponentEntityType(), beanElem.getIntrinsicType())) {
      throw new IllegalArgumentException(
        "Bean element " + beanElem + "(type " + beanElem.getIntrinsicType() + ") is not an instance of " + InternalMethods.asIArrayPropInfoInternal(array).getComponentEntityType() + " and cannot be set on " + array.getName());
    }
    //A bean pending deletion is added back to its own bundle.
    //It is only added to this bundle if this is not a read only bundle.
    if (beanElem.getBundle() != null && InternalMethods.asBundleInternal(beanElem.getBundle()).isForDelete(beanElem.getID())) {
      beanElem = beanElem.getBundle().add(beanElem);
    }
    if (!getBundle().isReadOnly()) {
      beanElem = addAssociatedBean(beanElem, InternalMethods.asIArrayPropInfoInternal(array).getAssociatedProperty());
    }

    ILinkPropertyInfo fkToContainer = InternalMethods.asIEntityPropInfoInternal(InternalMethods.asIArrayPropInfoInternal(array).getAssociatedProperty()).asLink();
    // True only if the child's key did not already point here; the key is written either way,
    // using the hook's ID.
    boolean modifiedArray = !getID().equals(InternalMethods.asKeyableBeanInternal(beanElem).getRawFieldValue(fkToContainer));
    beanElem.setFieldValue(fkToContainer, getIdToSetForChildForeignKeyToContainer(array));
    return modifiedArray;
  }

  public boolean removeArrayElement(IArrayPropertyInfo array, Bean element) {
    KeyableBean beanElem = (KeyableBean) element;
    Bundle bundle = getBundle();
    ILinkPropertyInfo linkProperty = InternalMethods.asIEntityPropInfoInternal(InternalMethods.asIArrayPropInfoInternal(array).getAssociatedProperty()).asLink();
    // True only for a non-null element not already pending delete whose key points to this bean.
    boolean modifiedArray = beanElem != null && !(InternalMethods.asBundleInternal(bundle).isForDelete(beanElem.getID())) && getID().equals(InternalMethods.asKeyableBeanInternal(beanElem).getRawFieldValue(linkProperty));

    //note: if the given element is not in DELETE status, removing the array
    //element will actually delete it - behavior which may surprise developers.

    if (beanElem != null) {
      // An element from another bundle is added to this one first, then removed, so removal always
      // deletes it.
      if (beanElem.getBundle() != bundle) {
        beanElem = bundle.add(beanElem);
      }
      beanElem.remove();
    }

    return modifiedArray;
  }

  public boolean removeArrayElement(IArrayPropertyInfo field, Key elementID) {

    // Loads the element through this bundle before delegating.
    return removeArrayElement(field, getBundle().loadBean(elementID));
  }

  public void rollbackVersion() {
    // Superclass rollback runs first; Assignable owners then get their assignment rollback hook.
    super.rollbackVersion();
    if (getOwner() instanceof Assignable) {
      InternalMethods.asAssignableInternal((Assignable) getOwner()).handleAssignmentRollback();
    }
  }

  public void afterBundleWritten() {
    // After the superclass, Assignable owners get their commit hook.
    super.afterBundleWritten();
    if (getOwner() instanceof Assignable) {
      InternalMethods.asAssignableInternal((Assignable) getOwner()).handleAssignmentCommit();
    }
  }
}
