package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.EntityBundleVersion;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.PermCheck;

import entity.KeyableBean;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Commits a bundle in a fixed order: before-callbacks, internal field callbacks, id assignment,
 * post-id preparation, then the database write. Subclasses supply the writer and can override the
 * preparation hooks.
 */
public abstract class BundleWriter {
  /**
   * Generates permanent ids for inserted beans, by entity type
   */
  protected KeyGenerator _keyGenerator = null;

  /**
   * A callback object for use in modifying internal fields based upon changes in a bundle
   */
  protected InternalFieldsCallback _internalFieldsCallback = null;

  /**
   * IDs that have already been assigned
   */
  protected Rekey[] _reservedIds = new Rekey[0];

  /**
   * A controlled access object used to write changed beans
   */
  protected ChangedBeansWriter _writer = null;

  /**
   * constructor
   */
  protected BundleWriter(ChangedBeansWriter writer, KeyGenerator keyGenerator, InternalFieldsCallback internalFieldsCallback) {
    _writer = writer;
    _keyGenerator = keyGenerator;
    _internalFieldsCallback = internalFieldsCallback;
  }

  /**
   * Runs the pre-write callbacks, assigns permanent ids and writes the bundle's changes,
   * rolling the bundle back if any step fails.
   */
  public final ChangedBeans commitBundle(EntityBundleImpl bundle) {
    // The permission flag stays set for the whole commit, and the outer finally always clears it.
    PermCheck.set();
    try {
      // The version is pushed before any callback runs, so a failure in either phase can roll the
      // bundle back to its state before the commit.
      EntityBundleVersion bundleVersion = bundle.pushVersion();
      ProfilerFrame executeCallbacks = Profiler.push(ProfilerTag.EXECUTE_CALLBACKS);
      try {
        ProfilerFrame preIDFrame = Profiler.push(ProfilerTag.PREP_BUNDLE_PRE_ID);
        try {
          prepareBundleForWritePreIDGeneration(bundle);
        } finally {
          Profiler.pop(preIDFrame);
        }

        ProfilerFrame callbacksFrame = Profiler.push(ProfilerTag.EXECUTE_INTERNAL_FIELD_CALLBACKS);
        try {
          executeInternalFieldsCallbacks(bundle);
        } finally {
          Profiler.pop(callbacksFrame);
        }

        // assign permanent ids to the beans to be inserted
        ProfilerFrame setIDFrame = Profiler.push(ProfilerTag.SET_INSERTED_BEAN_IDS);
        Rekey[] rekeys = null;
        try {
          // Ids are assigned only after both callback passes, so beans those callbacks add to the
          // insert list also get ids.
          rekeys = setIds(bundle, bundle.getInsertedBeans());
          bundle.fireAfterSetIds();
        } finally {
          Profiler.pop(setIDFrame);
        }

        ProfilerFrame postIDFrame = Profiler.push(ProfilerTag.PREP_BUNDLE_POST_ID);
        try {
          prepareBundleForWritePostIDGeneration(bundle, rekeys);
        } finally {
          Profiler.pop(postIDFrame);
        }
      } catch (RuntimeException e) {
        // restore the bundle to its state before the commit
        try {
          // A failed rollback is printed and swallowed, so the original exception is the one
          // rethrown.
          bundle.rollbackVersion(bundleVersion);
        } catch (Throwable t) {
          t.printStackTrace();
        }
        throw e;
      } finally {
        Profiler.pop(executeCallbacks);
      }

      ProfilerFrame writeBeans = Profiler.push(ProfilerTag.WRITE_BEANS);
      try {
        // Non-persistent inserts and updates with no changed field are left out of what is
        // written.
        ChangedBeans changes = new ChangedBeans(filterNonPersistentBeans(bundle.getInsertedBeans()),
            filterEventOnlyChangedBeans(bundle.getUpdatedBeans()),
            bundle.getRemovedBeans(),
            bundle.getBulkWrites(),
            bundle.getCommitOptions());

        //now ready to write to database
        _writer.writeChangedBeans(changes);

        // mark all beans committed
        bundle.commitAllVersions();

        writeBeans.setPropertyValue("BundleSize", String.valueOf(bundle.getBeansInBundle().size()));
        writeBeans.setPropertyValue("NumInserted", String.valueOf(changes.getInsertedBeans().size()));
        writeBeans.setPropertyValue("NumUpdated", String.valueOf(changes.getUpdatedBeans().size()));
        writeBeans.setPropertyValue("NumRemoved", String.valueOf(changes.getRemovedBeans().size()));

        bundle.fireAfterWriteToDatabase();

        return changes;
      } catch (RuntimeException e) {
        // restore the bundle to its state before the commit
        try {
          // Any failure in writing, committing versions or the after-write listeners restores the
          // pre-commit version and rethrows.
          bundle.rollbackVersion(bundleVersion);
        } catch (Throwable t) {
          t.printStackTrace();
        }

        throw e;
      } finally {
        Profiler.pop(writeBeans);
      }
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Executes operation before ids are assigned
   * @param bundle the bundle to operate on
   */
  protected void prepareBundleForWritePreIDGeneration(EntityBundleImpl bundle) {
    executeBeforeCallbacks(bundle);
  }

  /**
   * Executes operation after ids are assigned
   * @param bundle the bundle to operate on
   * @param newKeys the keys to the bundle
   */
  protected void prepareBundleForWritePostIDGeneration(EntityBundleImpl bundle, Rekey[] newKeys) {
  }

  /**
   * Obtains all the available IDs for the set of beans
   * based upon the type. Populates those IDs back into
   * the set of beans and then returns the Rekey data.
   */
  protected final Rekey[] setIds(EntityBundleImpl bundle, Collection toInsert) {
    // Non-persistent beans never receive a permanent id.
    toInsert = filterNonPersistentBeans(toInsert);
    // Reserved rekeys are indexed by their temporary id for lookup per bean.
    Map reservedRekeysByTempId = new HashMap();
    Rekey[] reservedIds = bundle.getReservedIds();
    for (int i = 0; i < reservedIds.length; i++) {
      Rekey reservedId = reservedIds[i];
      reservedRekeysByTempId.put(reservedId.getOldID(), reservedId);
    }
    List rekeyList = new ArrayList();
    for (Iterator i = toInsert.iterator(); i.hasNext();) {
      KeyableBean bean = (KeyableBean) i.next();
      Key tempId = bean.getID();

      // If there is a reserved ID for this bean, use it, else generate a new id for a temporary one
      Rekey rekey = null;
      // A reserved id takes precedence over generating one. A bean with neither a reserved id nor
      // a temporary id keeps its id and produces no rekey.
      if (reservedRekeysByTempId.containsKey(tempId)) {
        rekey = (Rekey) reservedRekeysByTempId.get(tempId);
      } else if (tempId.isTemporary()) {
        Key newId = _keyGenerator.getNextID(bean.getIntrinsicType());
        rekey = new Rekey(tempId, newId);
      }

      if (rekey != null) {
        rekeyList.add(rekey);
        InternalMethods.asKeyableBeanInternal(bean).assignPermanentId(rekey.getNewID());
      }

    }

    Rekey[] rekeys = (Rekey[]) rekeyList.toArray(new Rekey[rekeyList.size()]);
    // rekey all xrefs in the bundle that refer to the old id of each bean that has just gotten a new id
    bundle.rekeyTemporaryIdsOnly(rekeys);
    return rekeys;
  }

  /**
   * Filter a list of beans that are trying to be inserted, removing any non-persistent
   * one. Note that the beans are being removed from a copy of the incoming collection
   */
  protected static List filterNonPersistentBeans(Collection beans) {
    List beanList = new ArrayList(beans);
    for (Iterator i = beanList.iterator(); i.hasNext();) {
      KeyableBean bean = (KeyableBean) i.next();
      if (!InternalMethods.asKeyableBeanInternal(bean).canPersistToDatabase()) {
        i.remove();
      }
    }
    return beanList;
  }
  
  /**
   * Filter a list of beans that are trying to be inserted, removing any restored
   * one. Note that the beans are being removed from a copy of the incoming collection
   * @return the copied list with the restored beans removed
   */
  public static List filterRestoredBeans(Collection beans) {
    List beanList = new ArrayList(beans);
    for (Iterator i = beanList.iterator(); i.hasNext();) {
      KeyableBean bean = (KeyableBean) i.next();
      if (InternalMethods.asKeyableBeanInternal(bean).isRestored()) {
        i.remove();
      }
    }
    return beanList;
  }
  
  /**
   * Filter a list of beans, removing any one not visible to rules and replacing the
   * others with their beforeReturn() form. Note that a copy of the incoming collection is modified
   */
  public static List filterRuleVisibleBeans(Collection beans) {
    List beanList = new ArrayList(beans);
    // A ListIterator is needed so each kept bean can be replaced in place. Every element must be a
    // KeyableBean.
    for (ListIterator<KeyableBean> i = beanList.listIterator(); i.hasNext();) {
      final BeanInternal bean = InternalMethods.asKeyableBeanInternal(i.next());
      if (!bean.visibleToRules()) {
        i.remove();
      } else {
        i.set(bean.beforeReturn());
      }
    }

    return beanList;
  }
  
  /**
   * Convert the bean list to a rule bean list
   * @return the converted bean list
   */
  public static List beforeRules(Collection beans) {
    // Each bean may expand into several rule beans, kept in input order. The input list is not
    // modified.
    List ruleBeans = new ArrayList();
    for(Object bean : beans){
      BeanInternal beanProxy = InternalMethods.asKeyableBeanInternal((KeyableBean) bean);
      List<KeyableBean> beforeRules = beanProxy.beforeRules();
      ruleBeans.addAll(beforeRules);
    }
    return ruleBeans;
  }
  
  /**
   * Filter a list of beans, removing any one without a changed field.
   * Note that the beans are being removed from a copy of the incoming collection
   */
  protected static List filterEventOnlyChangedBeans(Collection beans) {
    List beanList = new ArrayList(beans);
    // Beans queued for update whose fields have not changed are dropped here.
    for (Iterator i = beanList.iterator(); i.hasNext();) {
      KeyableBean bean = (KeyableBean) i.next();
      if (!bean.isChanged()) {
        i.remove();
      }
    }
    return beanList;
  }

  /**
   * Loop over all changes in on the bundle triggering callbacks as appropriate
   */
  protected void executeInternalFieldsCallbacks(EntityBundleImpl bundle) {
    Collection removed = bundle.getRemovedBeans();
    for (Iterator i = removed.iterator(); i.hasNext();) {
      KeyableBean bean = (KeyableBean) i.next();
      _internalFieldsCallback.beforeRemove(bean);
    }

    List updated = filterEventOnlyChangedBeans(bundle.getUpdatedBeans());
    for (Iterator i = updated.iterator(); i.hasNext();) {
      KeyableBean bean = (KeyableBean) i.next();
      _internalFieldsCallback.beforeUpdate(bean);
    }

    // Restored beans get no internal before-insert callback.
    List inserted = filterRestoredBeans(bundle.getInsertedBeans());
    for (Iterator i = inserted.iterator(); i.hasNext();) {
      KeyableBean bean = (KeyableBean) i.next();
      _internalFieldsCallback.beforeInsert(bean);
    }
  }

  /**
   * Loop over all changes in on the bundle triggering callbacks as appropriate
   */
  private void executeBeforeCallbacks(EntityBundleImpl bundle) {
    // The beans' remove, insert and update callbacks are run by TaggedBeansBTC, one of the
    // bundle's default transaction callbacks, in that order and only for beans still so marked.
    bundle.fireBeforeSearchDenormObjects();
    bundle.fireAfterSearchDenormObjects();
  }
}
