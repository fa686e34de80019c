package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.BeanStatus;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.CarbonEntityTypeLoader;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.commons.entity.type2.IOneToOnePropInfoInternal;
import com.elnovio.commons.metadata.schema.dm2.ArrayNode;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.system.bundle.ArrayDeltaKey;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.integration.messaging.events.EventDescriptor;
import com.elnovio.util.Assert;

import gw.api.system.PLConfigParameters;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityCollection;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IEventType;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Common base for Bean proxy classes for entities that have keys.
 */
@SuppressWarnings({"RedundantMethodOverride"})
public abstract class AbstractKeyableBeanProxy extends AbstractEntityBeanProxy implements KeyableBean {

  private boolean _newlyImported = false;

  protected AbstractKeyableBeanProxy() {
  }

  public void remove() {
    EntityBundle bundle = getBundle();
    if (bundle != null) {
      bundle.remove(this);
    }
  }

  public KeyableBean refresh() {
    EntityBundle bundle = getBundle();
    KeyableBean result;
    if (bundle == null) {
      result = null;
    } else if (BeanStatus.READ.equals(bundle.getStatusInBundle(getId()))) {
      // Only beans still in READ state are refreshed from the database. refreshBeans returns the
      // beans found deleted, so a non-empty result means this bean no longer exists and null is
      // returned.
      Collection deletedBeans = ((EntityBundleImpl) bundle).refreshBeans(Collections.singleton(this));
      result = deletedBeans.isEmpty() ? this : null;
    } else {
      // Inserted or changed beans are returned unrefreshed so their pending edits are kept.
      result = this;
    }
    return result;
  }

  public void removed() {
    cascadeDelete();
  }

  public String getPublicID() {
    // The cached public id value is used rather than reading the public id directly; it only fetches
    // the value when it may be needed instead of forcing a fetch on every call.
    return getDataObject().getCachedPublicIdValue();
  }

  public void setPublicID(String id) {
    setFieldValue(getEntityIntrinsicType().getPublicIdProperty(), id);
  }

  /**
   * Assigns a public id to the bean based on the given permanent key.
   */
  public void assignPermanentId(Key id) {
    // We treat an empty public ID as if it were null.
    if (StringUtils.isEmpty(getPublicID())) {
      setPublicID(generateInternalPublicId(id));
    }
  }

  /**
   * Returns the internal public id (the key transformed into Pub Id form) that is created for all
   * PublicIdEntity objects if a user doesn't manually specify anything.
   *
   * @param id the id of the bean (usually will be a persistent key)
   * @return the public id for the bean
   */
  public static String generateInternalPublicId(final Key id) {
    String prefix = PLConfigParameters.PublicIDPrefix.getValue();
    StringBuilder builder = new StringBuilder(prefix);
    builder.append(":");
    // Example: with prefix "abc" and key value 42 the result is "abc:42".
    builder.append(Integer.toString(id.getValue()));
    return builder.toString();
  }

  public Key getId() {
    return getMinimalDataObject().getId();
  }

  public Key getID() {
    return getId();
  }

  public void initInBundle(Key id, EntityBundle bundle) {
    // The id is written to the row before the bundle is set.
    getDataObject().setColumnValue(getEntityIntrinsicType().getIDProperty(), id);
    // need to commit the ID value since at loading time, the deserializer loaded the row values then set the bundle
    // (thus fields were loaded at that point with the null id
    if (!getDataObject().isImmutable()) {
      // Immutable rows are not committed.
      getDataObject().commitFieldToAllVersions(getEntityIntrinsicType().getIDProperty());
    }
    setBundle(bundle);
  }

  public Object getFieldValue(final IEntityPropertyInfo info, final boolean returnBeanForFK) {
    final Object retVal;
    if (info.equals(getEntityIntrinsicType().getIDProperty())) {
      // The ID property is answered from getId rather than the row's column value.
      retVal = getId();
    } else {
      retVal = super.getFieldValue(info, returnBeanForFK);
    }

    return retVal;
  }

  /**
   * Replaces the row with a lazy row so that its contents are fetched from the database on first access.
   */
  public void setLazyLoadedRow() {
    // The new row holds only the type and id. createComponents must run after it so components are
    // built over the new row.
    setDataObject(new LazyEntityRow(getEntityIntrinsicType(), getId()));
    createComponents();
  }

  /**
   * We override here so that in case some action is being taken upon this bean that requires to have access to the data
   * object, we can lazy load the row contents at the latest possible time. We only actually load the contents if the
   * bean is in a bundle and the row contents indicate that everything has not been loaded.
   */
  public EntityRow getDataObject() {
    // The load happens only inside a bundle. Outside one, the unloaded LazyEntityRow is returned
    // as it is.
    if (isLazyLoaded()) {
      EntityBundle bundle = getBundle();
      if (bundle != null) {
        ((EntityBundleImpl) bundle).refreshBeans(Collections.singleton(this));
      }
    }
    return super.getDataObject();
  }

  public KeyableBean reload(final EntityBundle bundle) {
    return bundle.loadBean(getId());
  }

  public boolean isNewlyImported() {
    return _newlyImported;
  }

  public void setNewlyImported(boolean newlyImported) {
    _newlyImported = newlyImported;
  }

  /**
   * Code indicating whether or not to use the deprecated event model.
   */
  private boolean useDeprecatedEventModel() {
    return PLConfigParameters.DeprecatedEventGeneration.getValue();
  }

  /**
   * Get all the insert events generated by this bean, plus any
   * other objects this application requires to be inserted as well. This
   * method is part of the internal interface of
   * AbstractBeanTypeImpl classes, and should not be used directly
   * from other classes.
   */
  public List<EventDescriptor> generateInsertEventsInternal() {
    if (useDeprecatedEventModel()) {
      return generateDeprecatedInsertEvents();
    } else {
      EventDescriptor standardEvent = new EventDescriptor(
          getEntityIntrinsicType().getEventType().getNameOfSyncEventForAdd(), this);
      return combineEventLists(standardEvent, generateAdditionalInsertEvents());
    }
  }

  /**
   * Generate any events that are specific to this kind of bean. Must be overridden by any classes that generate
   * non-standard insert events.
   */
  protected List<EventDescriptor> generateAdditionalInsertEvents() {
    return Collections.emptyList();
  }

  /**
   * Generates the events to insert using the old event model.
   *
   * @return {@link List} of instances of {@link EventDescriptor}.
   */
  protected List<EventDescriptor> generateDeprecatedInsertEvents() {
    IEventType eventType = getEntityIntrinsicType().getEventType();
    return Collections.singletonList(new EventDescriptor(eventType.getNameOfSyncEventForAdd(), this));
  }

  /**
   * Get all the update events generated by this bean, plus any
   * other objects this application requires to be inserted as well. This
   * method is part of the internal interface of
   * AbstractBeanTypeImpl classes, and should not be used directly
   * from other classes.
   */
  public List<EventDescriptor> generateUpdateEventsInternal() {
    if (useDeprecatedEventModel()) {
      return generateDeprecatedUpdateEvents();
    } else {
      EventDescriptor standardEvent = new EventDescriptor(
          getEntityIntrinsicType().getEventType().getNameOfSyncEventForChange(), this);
      return combineEventLists(standardEvent, generateAdditionalUpdateEvents());
    }
  }

  /**
   * Override this method only if implementing a type that generates additional update events.
   *
   * @return  List of event descriptors generated by the implementing class
   */
  protected List<EventDescriptor> generateAdditionalUpdateEvents() {
    return Collections.emptyList();
  }

  /**
   * Generates an update event for the bean.
   *
   * @return {@link List} of instances of {@link EventDescriptor}.
   */
  protected List<EventDescriptor> generateDeprecatedUpdateEvents() {
    IEventType eventType = getEntityIntrinsicType().getEventType();
    return Collections.singletonList(new EventDescriptor(eventType.getNameOfSyncEventForChange(), this));
  }

  /**
   * Get all the remove events generated by this bean, plus any
   * other objects this application requires to be inserted as well.
   */
  public List<EventDescriptor> generateRemoveEventsInternal() {
    if (useDeprecatedEventModel()) {
      return generateDeprecatedRemoveEvents();
    } else {
      EventDescriptor standardEvent = new EventDescriptor(getEntityIntrinsicType().getEventType()
          .getNameOfSyncEventForRemoval(), this);
      return combineEventLists(standardEvent, generateAdditionalRemoveEvents());
    }
  }

  /**
   * Cascades deletes through the cascade-delete array relationships. This method must be called very carefully! It
   * changes the state of the bundle, marking all the children of this bean as removed in the bundle.
   *
   * @return the children that were removed
   */
  @SuppressWarnings({"UnnecessaryLabelOnContinueStatement", "UnnecessaryLabelOnBreakStatement"})
  protected List<KeyableBean> cascadeDelete() {
    List<KeyableBean> removedChildren = new ArrayList<KeyableBean>();
    List<IArrayPropertyInfo> cascadeDeleteArrays = getEntityIntrinsicType().getTypeInfo()
        .getCachedCascadeDeleteArraysInDMFile();
    for (IArrayPropertyInfo array : cascadeDeleteArrays) {
      List<KeyableBean> children = getChildrenForCascadeDelete((IArrayPropInfoInternal) array);
      for (KeyableBean child : children) {
        // Children already removed in the bundle are skipped. A child reached through more than
        // one cascade array is then removed and returned only once.
        if (!getBundle().isRemoved(child.getId())) {
          child.remove();
          removedChildren.add(child);
        }
      }
    }

    return removedChildren;
  }

  /**
   * Gets the children that need to be cascade deleted in a given array
   */
  protected List<KeyableBean> getChildrenForCascadeDelete(final IArrayPropInfoInternal array) {
    return loadArray(array);
  }

  /**
   * Generate any events that are specific to this kind of bean. Must be overriden by subtypes if they generate events
   * besides the generic retire and sync delete events.
   */
  protected List<EventDescriptor> generateAdditionalRemoveEvents() {
    return Collections.emptyList();
  }

  /**
   * Generates an remove event for the bean.
   *
   * @return {@link List} of instances of {@link EventDescriptor}.
   */
  protected List<EventDescriptor> generateDeprecatedRemoveEvents() {
    List<EventDescriptor> eventList = new ArrayList<EventDescriptor>();
    if (getEntityIntrinsicType().isRetireable()) {
      /*
       * No remove event is created if a containing bean referring to this one through an array
       * has already been removed in the bundle.
       */
      boolean parentAddedForRemove = false;
      IEventType eventType = getEntityIntrinsicType().getEventType();
      for (ArrayNode info : eventType.getArraysReferingToMe()) {
        // get the IEntityType for the type of the array
        IEntityType arrayCompType = (IEntityType) TypeSystem.getByFullName(CarbonEntityTypeLoader.ENTITY_PREFIX + info.getArrayEntity());
        // if the array is defined on a supertype, check its values- else do nothing
        if (!arrayCompType.isAssignableFrom(getEntityIntrinsicType())) {
          continue;
        }
        // now we know its defined on a supertype.  Get the array and its FK
        ILinkPropertyInfo fkToContainer = (ILinkPropertyInfo) arrayCompType.getTypeInfo().getProperty(info.getArrayField());
        // make sure that the fk leads to a top level entity.
        IEventType referringType = fkToContainer.getOwnersType().getEventType();
        // Assert.check passes on null and fails with the message otherwise. Every array referring
        // to this type must be owned by a type that fires events.
        Assert.check(referringType.shouldFireEvents() ? null : "Owning entity for " + info + ", " + fkToContainer
            + ", is not a top level object");
        Key idOfContainer = (Key) getFieldValue(fkToContainer);
        // The first container found removed decides the result. No remove event is queued, because
        // the container's removal covers this bean.
        if ((idOfContainer != null) && getBundle().isRemoved(idOfContainer)) {
          // The parent has been removed, so no remove event is sent for this bean.
          parentAddedForRemove = true;
          break; // outermost foreach
        }
      }
      if (!parentAddedForRemove) {
        eventList.add(new EventDescriptor(eventType.getNameOfSyncEventForRemoval(), this));
      }
    }
    return eventList;
  }

  /**
   * Combines several lists of EventDescriptors into a single list.
   *
   * @param standardEvent   standard insert, update or remove event.
   * @param additionalEvents  additional events to be generated
   * @return                  a list of all event descriptors
   */
  private List<EventDescriptor> combineEventLists(EventDescriptor standardEvent, List<EventDescriptor> additionalEvents) {
    if (additionalEvents.size() > 0) {
      // Additional events come first and the standard event is appended last.
      List<EventDescriptor> retVal = new ArrayList<EventDescriptor>(additionalEvents);
      retVal.add(standardEvent);
      return retVal;
    } else {
      // Treat as a singleton list as most of the time there will be
      // only one event.
      return Collections.singletonList(standardEvent);
    }
  }

  public boolean isLazyLoaded() {
    // Goes through super.getDataObject() because the overridden getDataObject calls this method
    // and would start the load it is checking for.
    return super.getDataObject() instanceof LazyEntityRow;
  }

  public boolean isNew() {
    return getBundle().isInserted(getId());
  }

  public boolean isTemporary() {
    return getId().isTemporary();
  }

  /**
   * Creates a copy of this bean as the given subtype.
   *
   * @param newSubtype the new type into which to downcast this object
   * @return a KeyableBean of the correct subtype
   */
  public KeyableBean downcast(IEntityType newSubtype) {
    // No copy is made when the type already matches.
    if (newSubtype == getEntityIntrinsicType()) {
      return this;
    }
    Profiler.peek().incrementCounter("BeanProxy_CopyRow");
    EntityRow newRow = getDataObject().cloneAndDowncast(newSubtype);
    AbstractKeyableBeanProxy newBeanProxy = (AbstractKeyableBeanProxy) newBeanInstanceWithoutBundle(newRow);
    newBeanProxy.copyInstanceVariables(this);
    // A copy of a bean that is in a bundle is registered in that bundle.
    if (getBundle() != null) {
      newBeanProxy = (AbstractKeyableBeanProxy) addAssociatedBean(newBeanProxy, null);
    }
    return newBeanProxy;
  }

  public KeyableBean cloneBeanForBundleTransfer() {
    final EntityRow newRow;
    final AbstractKeyableBeanProxy newBeanProxy;
    // Immutable rows are shared between the copies. Mutable rows are cloned so edits in one bundle
    // are not seen in the other.
    if (getDataObject().isImmutable()) {
      Profiler.peek().incrementCounter("BeanProxy_CopyShareImmutableRow");
      newRow = getDataObject();
    } else {
      Profiler.peek().incrementCounter("BeanProxy_CopyRow");
      newRow = (EntityRow) getDataObject().clone();
    }

    // The copy is left without a bundle. The caller is responsible for placing it.
    newBeanProxy = (AbstractKeyableBeanProxy) newBeanInstanceWithoutBundle(newRow);
    newBeanProxy.copyInstanceVariables(this);
    return newBeanProxy;
  }

  /**
   * Bean change notification. If the bean is not in a bundle, do nothing. Otherwise notifies the containing bundle
   * of state changes and of foreign key changes that affect associated arrays.
   */
  @Override
  protected void handleChange(ChangeType changeType, boolean possibleStateChange, IEntityPropertyInfo property,
      Object oldValue) {

    // The superclass is notified even for beans outside a bundle.
    super.handleChange(changeType, possibleStateChange, property, oldValue);

    if (getBundle() == null) {
      return;
    }

    EntityBundleImpl bundle = (EntityBundleImpl) getBundle();
    // for a change caused by an event, the state only changes if no local field is changed; otherwise only if
    // the bean has no events
    boolean stateChange = possibleStateChange && (ChangeType.EVENT.equals(changeType) ? !isAnyLocalFieldChanged()
        : !hasEvents());

    if (stateChange) {
      bundle.handleBeanChange(this);
    }
    if (ChangeType.PROPERTY.equals(changeType) && property.isLink() &&
        ((ILinkPropInfoInternal) property.asLink()).hasAssociatedArrays()) {
      // changing a FK that backs an array moves this bean from the old parent's array to the new one
      Key oldParentId = (Key) oldValue;
      bundle.handleArrayChange(property.asLink(), this, oldParentId);
    }
  }

  @Override
  protected void copyInstanceVariables(final BeanProxy source) {
    super.copyInstanceVariables(source);
    // this flag is set during importing and is carried over when copying between bundles or versions
    _newlyImported = ((AbstractKeyableBeanProxy) source)._newlyImported;
  }

  /*
    This method is called to determine what primary key should be set in the bean that points to "this", having
    this keyed bean as its parent.  In the normal case this is the id of this bean.
   */
  protected Key getIdToSetForForeignKey(ILinkPropertyInfo link) {
    return getId();
  }

  /*
    This method is called to determine what key should be set in the foreign key to the container of the beans
    that are elements of the given array on this bean.  In the normal case this is the id of this bean.
   */
  protected Key getIdToSetForChildForeignKeyToContainer(IArrayPropertyInfo array) {
    return getId();
  }

  @Override
  protected Key getForeignKeyId(ILinkPropertyInfo link) {
    if (link.isEdgeLink()) {
      return getEdgeForeignKeyId((IEdgeLinkPropertyInfo) link);
    } else if (link.isOneToOneLink()) {
      return getOneToOneForeignKeyId((IOneToOnePropInfoInternal) link);
    } else {
      return super.getForeignKeyId(link);
    }
  }

  @Override
  protected void setForeignKeyId(ILinkPropertyInfo linkProp, Key fkId, boolean internalChange) {
    if (linkProp.isEdgeLink()) {
      setEdgeForeignKeyId(linkProp.asEdgeLink(), fkId);
    } else if (linkProp.isOneToOneLink()) {
      setOneToOneForeignKeyId((IOneToOnePropInfoInternal) linkProp.asOneToOne(), fkId);
    } else {
      super.setForeignKeyId(linkProp, fkId, internalChange);
    }
  }

  @Override
  protected void setArrayValue(IArrayPropertyInfo arrayProp, Object newArray) {
    Object value = getFieldValue(arrayProp);
    Collection<? extends KeyableBean> oldBeans = arrayProp.asArray().isCollection() ?
        (IEntityCollection) value : Arrays.asList(((KeyableBean[]) value));
    Collection<? extends KeyableBean> newBeans = (newArray instanceof IEntityCollection) ?
        (IEntityCollection) newArray : Arrays.asList(((KeyableBean[]) newArray));
    // Both sides are reduced to sets. Beans in both the old and new arrays are left untouched, and
    // duplicates in the new array count once.
    Set<KeyableBean> remove = new HashSet<KeyableBean>(oldBeans);
    Set<KeyableBean> add = new HashSet<KeyableBean>(newBeans);
    remove.removeAll(newBeans);
    // Removals are applied before additions.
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
    IEntityType type = getEntityIntrinsicType();
    // The clone must not share this bean's identity, so its id and public id are cleared.
    row.setColumnValue(type.getIDProperty(), null);
    row.setColumnValue(type.getPublicIdProperty(), null);
  }

  private Key getOneToOneForeignKeyId(IOneToOnePropInfoInternal oneToOneProp) {
    List<KeyableBean> beans = loadArray(oneToOneProp.getArrayProperty());
    Key id = null;
    // An empty array gives a null FK. More than one element breaks the one-to-one rule and throws.
    if (beans.size() > 0) {
      if (beans.size() > 1) {
        throw new IllegalArgumentException("One to one table array on " + oneToOneProp.getName() + " had length " + beans.size() + " for " + this);
      } else {
        id = ((AbstractKeyableBeanProxy) beans.get(0)).getIdToSetForForeignKey(oneToOneProp);
      }
    }

    return id;
  }

  private Key getEdgeForeignKeyId(IEdgeLinkPropertyInfo edgeProp) {
    List<KeyableBean> beans = loadArray(edgeProp.getArrayProperty());
    Key id = null;
    if (beans.size() > 0) {
      // An edge FK is backed by at most one join entity. More than one throws, and none gives
      // null.
      if (beans.size() > 1) {
        throw new IllegalArgumentException("Edge table array for " + this + " had length " + beans.size());
      } else {
        id = (Key) beans.get(0).getFieldValue(edgeProp.getForeignEntityLinkProperty());
      }
    }

    return id;
  }

  private void setOneToOneForeignKeyId(IOneToOnePropInfoInternal oneToOneProp, Key id) {
    // The old target is cleared before the new one is pointed at this bean. Setting the same id is
    // a no-op.
    Key oldID = getOneToOneForeignKeyId(oneToOneProp);
    if (!ObjectUtils.equals(oldID, id)) {
      // The array currently points to a different bean than the current operation is trying to set it to
      if (oldID != null) {
        // If the original value of the FK is NOT null then set the originally associated bean's reference to null
        KeyableBean originalBean = getBundle().loadBean(oldID);
        // Unlinks the previously associated bean by nulling its reference back to this one.
        originalBean.setFieldValue(oneToOneProp.getArrayProperty().getAssociatedProperty(), null);
      }
      if (id != null) {
        // Now if the operation indicates a newly associated foreign key value, load that bean and point it at this one
        KeyableBean fkBean = getBundle().loadBean(id);
        fkBean.setFieldValue(oneToOneProp.getArrayProperty().getAssociatedProperty(), this);
      }
    }
  }

  private void setEdgeForeignKeyId(IEdgeLinkPropertyInfo edgeProp, Key id) {
    Key oldID = getEdgeForeignKeyId(edgeProp);
    // The join entity is replaced only when the id actually differs.
    if (!ObjectUtils.equals(oldID, id)) {
      changeEdgeForeignKey(edgeProp, id);
    }
  }

  protected void changeEdgeForeignKey(IEdgeLinkPropertyInfo edgeProp, Key newId) {
    IArrayPropertyInfo arrayProp = edgeProp.getArrayProperty();
    Collection<? extends KeyableBean> existingArray =
        arrayProp.isCollection() ? (IEntityCollection) getFieldValue(arrayProp)
            : Arrays.asList(((KeyableBean[]) (getFieldValue(arrayProp))));
    int numElts = existingArray.size();
    Assert.check(numElts <= 1 ? null : "Edge table array for " + this + " had length " + numElts);

    // The old join entity is removed before a new one is added, so the array never holds two. A
    // null newId only removes.
    if (numElts > 0) {
      removeArrayElement(arrayProp, existingArray.iterator().next());
    }
    if (newId != null) {
      // The join entity links this bean as owner and newId as the foreign entity. It is then added
      // like any array element.
      KeyableBean joinEntity = (KeyableBean) newLHSPathBeanInstance(edgeProp.getJoinTableType());
      joinEntity.setFieldValue(edgeProp.getOwnerLinkProperty(), this);
      joinEntity.setFieldValue(edgeProp.getForeignEntityLinkProperty(), newId);
      addArrayElement(arrayProp, joinEntity);
    }
  }

  /**
   * Loads the elements of the given array on this bean.
   *
   * @param array the array properties being loaded
   * @see {@link EntityBundleImpl#loadArray(IArrayPropertyInfo, java.io.Serializable)}
   */
  public List<KeyableBean> loadArray(IArrayPropertyInfo array) {
    EntityBundleImpl bundle = (EntityBundleImpl) getBundle();
    List<KeyableBean> beans = bundle.loadArray(array, ArrayDeltaKey.createKey(getId()));
    // replace each loaded bean with the bean returned by its beforeReturn call
    for (int i = 0; i < beans.size(); i++) {
      final BeanProxy bean = (BeanProxy) beans.get(i);
      beans.set(i, bean.beforeReturn());
    }
    return beans;
  }

  public KeyableBean overrideBundleAdd(final EntityBundle bundle) {
    return null;
  }

  public KeyableBean overrideBundleRemove(final EntityBundle bundle) {
    return null;
  }

  /**
   * Adds the element to the bundle (if writeable) and sets up its FK to the array owner.
   */
  // TODO: move asserts and throws to IArrayPropertyInfo implementation; leave logic here
  public boolean addArrayElement(final IArrayPropertyInfo array, final Bean element) {
    KeyableBean beanElem = (KeyableBean) element;
    if (element == null) {
      throw new NullPointerException("Cannot add a null value to " + array.getName());
    }
    if (!array.getComponentEntityType().isAssignableFrom(beanElem.getEntityIntrinsicType())) {
      throw new IllegalArgumentException("Bean element " + beanElem + "(type " + beanElem.getEntityIntrinsicType() + ") is not an instance of " +
          array.getComponentEntityType() + " and cannot be set on " + array.getName());
    }
    // a bean that was removed in its bundle is added back to it before being added to the array
    if ((beanElem.getBundle() != null) && beanElem.getBundle().isRemoved(beanElem.getId())) {
      beanElem = beanElem.getBundle().add(beanElem);
    }
    if (getBundle().isWriteable()) {
      beanElem = addAssociatedBean(beanElem, array.getAssociatedProperty());
    }
    ILinkPropertyInfo fkToContainer = array.getAssociatedProperty().asLink();
    // Computed before the FK is set. It is true only if the element did not already point at this
    // bean.
    boolean modifiedArray = !getId().equals(beanElem.getFieldValue(fkToContainer, false));
    // The FK is set even when the bundle is not writeable and the element was not added to it.
    beanElem.setFieldValue(fkToContainer, getIdToSetForChildForeignKeyToContainer(array));
    return modifiedArray;
  }

  public boolean removeArrayElement(final IArrayPropertyInfo array, final Bean element) {
    KeyableBean beanElem = (KeyableBean) element;
    EntityBundle bundle = getBundle();
    ILinkPropertyInfo linkProperty = array.getAssociatedProperty().asLink();
    // Evaluated before remove(). Afterwards isRemoved would be true, and an element already
    // removed or owned by another parent reports no change.
    boolean modifiedArray = (beanElem != null) && !bundle.isRemoved(beanElem.getId()) &&
              getId().equals(beanElem.getFieldValue(linkProperty, false));
    if (beanElem != null) {
      // The element is brought into this bundle so the removal is recorded here.
      if (beanElem.getBundle() != bundle) {
        // the bean is not in this bundle, so add it here before removing it
        beanElem = bundle.add(beanElem);
      }
      beanElem.remove();
    }
    return modifiedArray;
  }

  /**
   * Rolls back the version and lets assignable beans clean up their assignments.
   */
  public void rollbackVersion() {
    super.rollbackVersion();

    // The assignment hook runs after the superclass has rolled back the version.
    if (this instanceof Assignable) {
      ((Assignable) this).handleAssignmentRollback();
    }
  }

  /**
   * Cleanup from the version having been committed
   */
  public void afterCommit() {
    super.afterCommit();
    // The assignment hook runs after the superclass commit handling.
    if (this instanceof Assignable) {
      ((Assignable) this).handleAssignmentCommit();
    }
  }

  public void putInBundle() {
  }

  /**
   * Whether this bean always reserves its id, even when it is removed in a bundle. Defaults to false.
   */
  public boolean alwaysReserveID() {
    return false;
  }
}
