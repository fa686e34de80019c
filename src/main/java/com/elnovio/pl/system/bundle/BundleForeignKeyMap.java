package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Build a map of foreign keys (FKs) between beans.
 * <p/>
 * The 'key' (id) of the map is a beanId.
 * The 'value' is a list of ForeignKeys.
 * In getForeignKeysTo(), when FKs refer to this key,
 * the ForeignKey has a link to the originator of the FK.  E.g. if User 4 is a contact for
 * groups 7 & 8, the value map for User.ID=4 is : {group.ID=7,group.ID=8}.
 * In getForeignKeysFrom(), the value is the reference from the
 * bean to the beans it refers to.
 */
public class BundleForeignKeyMap {

  /**
   * One FK reference record. The same instance is stored in both the "to" and the "from" map.
   */
  public static class ForeignKey {

    private KeyableBean _bean;
    private ILinkPropertyInfo _fieldData;
    private Key _refersTo;
    /**
     * Zero-length, so every lookup with no references can return this one instance.
     */
    static final ForeignKey[] EMPTY_ARRAY = new ForeignKey[0];

    ForeignKey(KeyableBean bean, ILinkPropertyInfo fieldData, Key refersTo) {
      _bean = bean;
      _fieldData = fieldData;
      _refersTo = refersTo;
    }

    public KeyableBean getBean() {
      return _bean;
    }

    public ILinkPropertyInfo getFieldData() {
      return _fieldData;
    }

    public Key getRefersTo() {
      return _refersTo;
    }
  }

  private Bundle _bundle;

  /**
   * Map of the keys that all of the various beans in the bundle reference,
   * to the ForeignKeys of those references to the actual bean instance.
   */
  private Map<Key, List<ForeignKey>> _fkMapTo = null;

  /**
   * Map of the keys of the referencing beans in the bundle,
   * to the ForeignKeys of those references from the actual bean instance.
   */
  private Map<Key, List<ForeignKey>> _fkMapFrom = null;

  /**
   * When true, lazy-loaded beans are skipped and only references to temporary keys are recorded.
   */
  private boolean _onlyMapTempIds = false;

  /**
   * Read only by buildMap, so it must be set before buildMap is called.
   */
  private boolean _includeRemoved;


  public BundleForeignKeyMap(Bundle bundle) {
    _bundle = bundle;
  }

  public boolean onlyMapTempIds() {
    return _onlyMapTempIds;
  }

  public void setOnlyMapTempIds(boolean onlyMapTempIds) {
    _onlyMapTempIds = onlyMapTempIds;
  }

  public void setIncludeRemoved(boolean includeRemoved) {
    _includeRemoved = includeRemoved;
  }

  /**
   * Iterate through the bundle and build up the FK maps.  Each time a foreign key
   * is found, add it to the maps.
   */
  public void buildMap() {
    _fkMapTo = new HashMap<Key, List<ForeignKey>>();
    _fkMapFrom = new HashMap<Key, List<ForeignKey>>();

    BeanRefIterator iter = new BeanRefIterator() {
      @Override
      public void handleForeignKey(KeyableBean bean, ILinkPropertyInfo fkData) {
        if (_onlyMapTempIds && InternalMethods.asKeyableBeanInternal(bean).isLazyLoaded()) {
          return;
        }
        Key fkID = (Key) InternalMethods.asKeyableBeanInternal(bean).getDataObject().getColumnValue(fkData);
        if (fkID != null) {
          if (!_onlyMapTempIds || fkID.isTemporary()) {
            addForeignKey(bean, fkData, fkID);
          }
        }
      }

      @Override
      protected void handleArray(KeyableBean containerBean, IArrayPropertyInfo virtualArrayData) {
      }
    };
    iter.iterateOverReferencesOnBundle(_bundle, _includeRemoved);
  }

  /**
   * Re-key the foreign key records.  Any record that refers to an ID
   * from the first part of the key pair will be changed so it refers to the second part.
   */
  public void rekeyForeignKeys(Rekey[] rekeys, boolean cloned) {
    checkIsBuilt();
    // for each key pair, change all of the foreign key references.
    for (int i = 0; i < rekeys.length; i++) {
      Rekey rekey = rekeys[i];
      Key oldID = rekey.getOldID();
      Key newID = rekey.getNewID();
      if ((newID != null) &&
              !TypeUtil.isNominallyOrStructurallyAssignable(newID.getType(), oldID.getType()) &&
              !TypeUtil.isNominallyOrStructurallyAssignable(oldID.getType(), newID.getType())) {
        throw new IllegalArgumentException("Illegal attempt to re-key with keys of different types: " + oldID.getType() + " / " + newID.getType());
      }
      ForeignKey fkRefs[] = getForeignKeysTo(oldID);
      for (int j = 0; j < fkRefs.length; j++) {
        ForeignKey fkRef = fkRefs[j];

        // change the reference from oldID to newID
        Bean bean = fkRef.getBean();
        // For a cloned bean, the field is cleared and committed to all versions before the rekey
        // is applied to it.
        if (cloned) {
          // for a cloned bean, clear out the foreign key and commit
          // that to all versions before re-keying
          bean.setFieldValue(fkRef.getFieldData(), null);
          InternalMethods.asBeanInternal(bean).commitFieldToAllVersions(fkRef.getFieldData());
        }
        InternalMethods.asBeanInternal(bean).rekey(fkRef.getFieldData(), newID);
      }
    }
  }

  /**
   * Return the connected group of beans in the bundle starting with the
   * given set of root beans and traversing outward.  Traversal occurs from
   * one bean to the beans that point to it through an FK with associated
   * arrays or one of the given links, to all of the other beans in the bundle
   * that it points to directly, and repeating for each of the new beans, and so on.
   * <p/>
   * This method starts at all of the passed-in roots, and travels up the
   * graph until no new beans are reached.
   */
  public KeyableBean[] getAllConnectedBeans(Set<ILinkPropertyInfo> refToWhichRoot, KeyableBean... roots) {
    checkIsBuilt();
    Set<Key> connectedIDs = new HashSet<Key>();

    // identify the root set of beans, and record their IDs
    List<KeyableBean> beanStack = new ArrayList<KeyableBean>();
    for (KeyableBean root : roots) {
      KeyableBean initialBean = InternalMethods.asBundleInternal(_bundle).getBeanInBundle(root.getID());
      if (initialBean != null) {
        connectedIDs.add(initialBean.getID());
        beanStack.add(initialBean);
      }
    }

    while (!beanStack.isEmpty()) {
      // Removing from the front of an ArrayList costs time linear in its length.
      KeyableBean refBean = beanStack.remove(0);  // iterative, so we don't blow the stack on deep graphs

      // get all of the beans that reference this bean.  for each, add it to the
      // connected set if it's not already.
      ForeignKey refsTo[] = getForeignKeysTo(refBean.getID());
      for (int j = 0; j < refsTo.length; j++) {
        ForeignKey refTo = refsTo[j];
        ILinkPropInfoInternal fkData = InternalMethods.asILinkPropInfoInternal(refTo.getFieldData());

        // Only follow the reference if the fk has associated arrays or is one
        // of the given links to a root.
        if (fkData.hasAssociatedArrays() || refToWhichRoot.contains(fkData)) {
          KeyableBean refFromBean = refTo.getBean();
          Key refFromID = refFromBean.getID();
          // Ids are marked before queuing, so each bean is queued at most once even in cyclic
          // graphs.
          if (!connectedIDs.contains(refFromID)) {
            connectedIDs.add(refFromID);
            beanStack.add(refFromBean);
          }
        }
      }

      // for each bean referred to by this bean
      ForeignKey refsFrom[] = getForeignKeysFrom(refBean.getID());
      for (int j = 0; j < refsFrom.length; j++) {
        ForeignKey refFrom = refsFrom[j];
        Key refToID = refFrom.getRefersTo();
        if (!connectedIDs.contains(refToID)) {
          // Skip referenced beans that are not part of the bundle.
          KeyableBean refToBean = InternalMethods.asBundleInternal(_bundle).getBeanInBundle(refToID);
          if (refToBean != null) {
            connectedIDs.add(refToID);
            beanStack.add(refToBean);
          }
        }
      }
    }
    KeyableBean linkedBeans[] = new KeyableBean[connectedIDs.size()];
    int i = 0;
    for (Key connectedID : connectedIDs) {
      linkedBeans[i] = InternalMethods.asBundleInternal(_bundle).getBeanInBundle(connectedID);
      i++;
    }
    return linkedBeans;
  }

  /**
   * Return a list of all the foreign keys which refer to this 'id'.
   * <p/>
   * If a user with id '5' is a contact for companies a and b,
   * then 'id' would be '5', and the foreign key list would contain 2 elements:
   * [company.id=a, company.id=b].  This would be used if we needed to update the
   * contract for company.id=a to point to company.id=c, instead.
   * <p/>
   * An empty array is returned if no keys refer to this id.
   */
  public ForeignKey[] getForeignKeysTo(Key id) {
    checkIsBuilt();
    ForeignKey[] array;
    List<ForeignKey> refToList = _fkMapTo.get(id);
    if (refToList == null) {
      array = ForeignKey.EMPTY_ARRAY;
    } else {
      // A fresh array is built on each call, so callers may modify it without touching the map.
      array = refToList.toArray(new ForeignKey[refToList.size()]);
    }
    return array;
  }

  /**
   * Returns the set of all keys referred to by the entire bundle.
   */
  public Key[] getAllKeysReferredTo() {
    // Includes keys of beans that are not loaded in the bundle.
    checkIsBuilt();
    Collection<Key> fks = _fkMapTo.keySet();
    return fks.toArray(new Key[fks.size()]);
  }

  /**
   * Returns a list of all the foreign keys that this 'id' refers.
   * <p/>
   * If a user with id '5' points to addresses a and b,
   * then 'id' would be '5', and the foreign key list would contain 2 elements:
   * [address.id=a, address.id=b].  These would be used if we needed to update all
   * of the addresses that user.id=5 refers.
   * <p/>
   * An empty array is returned if this id refers to no keys.
   */
  public ForeignKey[] getForeignKeysFrom(Key id) {
    checkIsBuilt();
    ForeignKey[] array;
    List<ForeignKey> refFromList = _fkMapFrom.get(id);
    if (refFromList == null) {
      array = ForeignKey.EMPTY_ARRAY;
    } else {
      array = refFromList.toArray(new ForeignKey[refFromList.size()]);
    }
    return array;
  }

  /**
   * Records the foreign key reference from the bean to 'refersTo'.
   * Add this element into the hashtables so it can be looked up from both
   * directions.
   */
  private void addForeignKey(KeyableBean bean, ILinkPropertyInfo fieldData, Key refersTo) {
    Key refersFrom = bean.getID();

    List<ForeignKey> refToList;
    List<ForeignKey> refFromList;
    refToList = _fkMapTo.get(refersTo);
    refFromList = _fkMapFrom.get(refersFrom);
    if (refToList == null) {
      refToList = new ArrayList<ForeignKey>();
      _fkMapTo.put(refersTo, refToList);
    }
    if (refFromList == null) {
      refFromList = new ArrayList<ForeignKey>();
      _fkMapFrom.put(refersFrom, refFromList);
    }
    ForeignKey fkRef = new ForeignKey(bean, fieldData, refersTo);
    refToList.add(fkRef);
    refFromList.add(fkRef);
  }

  /**
   * Every lookup calls this, so buildMap must run before any of them.
   */
  private void checkIsBuilt() {
    if ((_fkMapTo == null) || (_fkMapFrom == null)) {
      throw new IllegalArgumentException("Foreign key map hasn't been built");
    }
  }
}
