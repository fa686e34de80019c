package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IArrayPropertyInfo;
import gw.entity.ILinkPropertyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Indexes foreign-key references among a bundle's beans in both directions: "to", keyed by the
 * referenced key, and "from", keyed by the referencing bean's key. buildMap must run before any
 * query, or the query throws IllegalArgumentException. The index is a snapshot and does not follow
 * later edits to the beans.
 */
public class BundleForeignKeyMap {

  private Map<Key, List<ForeignKey>> _fkMapTo;
  private Map<Key, List<ForeignKey>> _fkMapFrom;
  /**
   * Read only while buildMap runs. When true, only references to temporary keys are recorded.
   */
  private boolean _onlyMapTempIds = false;
  private boolean _includeRemoved;
  private EntityBundle _bundle;

  public BundleForeignKeyMap(EntityBundle bundle) {
    _fkMapTo = null;
    _fkMapFrom = null;
    _bundle = bundle;
  }

  static public class ForeignKey {
    final static ForeignKey[] EMPTY_ARRAY = new ForeignKey[0];

    private KeyableBean _bean;
    private ILinkPropertyInfo _fieldData;
    private Key _refersTo;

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
   * Both maps are rebuilt from scratch, using the flags as they are set at call time. Null
   * foreign-key values are never recorded.
   */
  public void buildMap() {
    _fkMapTo = new HashMap<Key, List<ForeignKey>>();
    _fkMapFrom = new HashMap<Key, List<ForeignKey>>();

    new BeanRefIterator() {
      public void handleForeignKey(KeyableBean bean, ILinkPropertyInfo fkData) {
        Key fkID = (Key) bean.getFieldValue(fkData);
        if (fkID != null) {
          // Only add fks if looking for non-temp ids (ie. added to DB) or if fk is to temp id
          if (!onlyMapTempIds() || fkID.isTemporary()) {
            addForeignKey(bean, fkData, fkID);
          }

        }
      }
      protected void handleArray(KeyableBean containerBean, IArrayPropertyInfo virtualArrayData) {
        // Don't do anything...this is only looking for "real" FKs
      }
    }.iterateOverReferencesOnBundle(_bundle, _includeRemoved);
  }

  /**
   * For each rekey, every recorded reference to the old key is pointed at the new key. Lookups use
   * the map as it was built, so a rekey earlier in the array does not affect the lookups for later
   * ones. The two key types must be assignable in one direction or the other, and a null new key
   * skips that check.
   */
  public void rekeyForeignKeys(Rekey[] rekeys, boolean cloned) {
    checkIsBuilt();
    for (int i=0; i<rekeys.length; i++) {
      Rekey rekey = rekeys[i];
      Key oldID = rekey.getOldID();
      Key newID = rekey.getNewID();

      // Cannot re-key a Key from one type to another, unless one of the types is assignable to the other
      if (newID != null && !newID.getType().isAssignableFrom(oldID.getType()) &&
              !oldID.getType().isAssignableFrom(newID.getType())) {
        throw new IllegalArgumentException("Illegal attempt to re-key with keys of different types: " 
                + oldID.getType() + " / " + newID.getType()); 
      }

      ForeignKey[] fkRefs = getForeignKeysTo(oldID);

      for (int j=0; j<fkRefs.length; j++) {
        ForeignKey fkRef = fkRefs[j];
        BeanProxy proxy = (BeanProxy) fkRef.getBean();

        // If this bean is a clone, then its field initially has a ForeignKey value set.  We
        // clear the fk value and commit that to all versions before re-keying.
        // 
        // Note that if there is an array connected to the fk field, resetting will clear the
        // array entry and it will no longer be connected to the old row.  Unfortunately, that
        // leaves an array that initially shows up as connected, but will later be disconnected
        // by validation/deletion exceptions.
        if (cloned) {
          proxy.setFieldValue(fkRef.getFieldData(), null);
          proxy.commitFieldToAllVersions(fkRef.getFieldData());
        }

        // Now perform the rekeying
        proxy.rekey(fkRef.getFieldData(), newID);
      }
    }
  }

  /**
   * Retrieves all the beans in the bundle that connected to the root beans passed in.  Two beans
   * are considered connected if either bean has a FK pointing the other (possibly through
   * indirection, ie. array entry to array container).  However, FKs pointing to a bean that
   * are <b>NOT<b> an array container FK are only followed if they are among the links passed in
   * <code>refToWhichRoot</code>.
   *
   * @param   refToWhichRoot All FK links <b>to</b> "root" to be followed.
   * @param   roots All "root" beans...the start of the query...these beans will be cloned as well
   * @return  The beans connected to "root" (and each other) and the roots.
   */
  public KeyableBean[] getAllConnectedBeans(Set<ILinkPropertyInfo> refToWhichRoot,
                                            KeyableBean... roots) {
    // 
    // This locates all of the beans that must be included in the clone process.
    // 
    // The starting algorithm is simple enough:  Beans are connected if they reference one other.
    // However, this leads to some nasty gotchas.  There are arrays that have FKs directly to the
    // owner.  These arrays will be set up chicken/egg style (each referencing the other), and
    // we cannot be allowed to follow these references.  If we did, we would crawl over and clone
    // more beans than we wanted, and we may run into tricky DB integrity contraint issues.
    // 
    // To avoid this problem, we track our references in two sets of connections: "to" connections
    // (FKs from other beans to the current bean) and "from" connections (FKs from the current
    // bean to other beans).
    // 
    // To summarize, the following data is followed for all included beans:
    // <li>"To" references through FKs that have associated arrays
    // <li>"To" references through the links in refToWhichRoot
    // <li>All "from" references to beans that are in the bundle
    // 
    Set<Key> connectedIDs = new HashSet<Key>();

    // We use the bean list as a FIFO work queue for the search
    List<KeyableBean> beanStack = new ArrayList<KeyableBean>();

    // Initialize the search with the original set of beans, only check beans that are in bundle
    for (KeyableBean root : roots) {
      // Roots not found in the bundle are dropped. If none are found, the result is empty.
      KeyableBean initialBean = _bundle.getBeanInBundle(root.getId());
      if (initialBean != null) {
        connectedIDs.add(initialBean.getId());
        beanStack.add(initialBean);
      }
    }

    // Walk over the entire data set, following references both to and from each bean
    while (!beanStack.isEmpty()) {
      // Taking from the front makes this a breadth-first search. Ids are added to connectedIDs
      // before a bean is queued, so each bean is queued at most once.
      KeyableBean refBean = beanStack.remove(0);

      // 
      // Find all "TO" references...
      // 
      ForeignKey[] refsTo = getForeignKeysTo(refBean.getId());

      for (ForeignKey refTo : refsTo) {
        ILinkPropInfoInternal fkData = (ILinkPropInfoInternal) refTo.getFieldData();

        // Follow TO reference if its an array...
        boolean followTo = fkData.hasAssociatedArrays();

        // ...or if it is one of the links requested by the caller
        if (!followTo && refToWhichRoot.contains(fkData)) {
          followTo = true;
        }

        if (followTo) {
          KeyableBean refFromBean = refTo.getBean();
          Key refFromID = refFromBean.getId();
          if (!connectedIDs.contains(refFromID)) {
            // Add to find if not already there
            connectedIDs.add(refFromID);
            beanStack.add(refFromBean);
          }
        }
      }

      // 
      // Find all "FROM" references...
      // 
      ForeignKey[] refsFrom = getForeignKeysFrom(refBean.getId());

      for (ForeignKey refFrom : refsFrom) {
        Key refToID = refFrom.getRefersTo();
        if (!connectedIDs.contains(refToID)) {
          // Beans outside the bundle are neither followed nor returned.
          KeyableBean refToBean = _bundle.getBeanInBundle(refToID);

          if (refToBean != null) {
            connectedIDs.add(refToID);
            beanStack.add(refToBean);
          }
        }
      }
    }

    // Convert set of keys to array of beans to return
    KeyableBean[] linkedBeans = new KeyableBean[connectedIDs.size()];
    int i = 0;
    for (Key connectedID : connectedIDs) {
      // The result order follows HashSet iteration and is unspecified.
      linkedBeans[i] = _bundle.getBeanInBundle(connectedID);
      i++;
    }
    return linkedBeans;
  }

  /**
   * Each call returns a fresh array. An unknown key gets the shared zero-length array.
   */
  public ForeignKey[] getForeignKeysTo(Key id) {
    checkIsBuilt();
    List<ForeignKey> refToList = _fkMapTo.get(id);
    if (refToList == null) {
      return ForeignKey.EMPTY_ARRAY;
    } else {
      return refToList.toArray(new ForeignKey[refToList.size()]);
    }
  }

  public Key[] getAllKeysReferredTo() {
    checkIsBuilt();
    Collection<Key> fks = _fkMapTo.keySet();
    return fks.toArray(new Key[fks.size()]);
  }

  public ForeignKey[] getForeignKeysFrom(Key id) {
    checkIsBuilt();
    List<ForeignKey> refFromList = _fkMapFrom.get(id);
    if (refFromList == null) {
      return ForeignKey.EMPTY_ARRAY;
    } else {
      return refFromList.toArray(new ForeignKey[refFromList.size()]);
    }
  }

  /**
   * The same ForeignKey instance is stored in both maps. A bean with several fields pointing at
   * one key gets one entry per field.
   */
  private void addForeignKey(KeyableBean bean, ILinkPropertyInfo fieldData, Key refersTo) {
    // Get the list that will hold this ref to ID
    Key refersFrom = bean.getId();
    List<ForeignKey> refToList = _fkMapTo.get(refersTo);
    List<ForeignKey> refFromList = _fkMapFrom.get(refersFrom);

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

  private void checkIsBuilt() {
    if (_fkMapTo == null || _fkMapFrom == null) {
      throw new IllegalArgumentException("Foreign key map hasn't been built");
    }
  }

}
