/*
 * Calls the callback methods that beans in a bundle implement, in two phases. Before denormalized
 * search objects are computed, it visits removed, then inserted, then updated beans and calls
 * beforeRemove, beforeInsert or beforeUpdate on each bean whose internal form implements the
 * matching interface. Before each call it rechecks the bean's current status in the bundle, so a
 * bean whose status has since changed is skipped. After the database write, afterDatabaseWrite
 * runs on every bundle bean that implements CommitCallback.
 */
package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.BeanStatus;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.pl.persistence.core.Bundle;
import gw.transaction.AbstractBundleTransactionCallback;

import java.util.Collection;

/**
 * Invokes the remove, insert, update and commit callbacks implemented by beans in a bundle.
 */
public class TaggedBeansBTC extends AbstractBundleTransactionCallback {
  public TaggedBeansBTC() {
    super();
  }

  @Override
  public void beforeSearchDenormObjects(Bundle safeBundle) {
    super.beforeSearchDenormObjects(safeBundle);

    // The cast assumes the underlying bundle is an EntityBundleImpl; any other bundle type throws
    // ClassCastException here.
    final EntityBundleImpl bundle = (EntityBundleImpl) safeBundle.getBundle();

    final Collection<KeyableBean> removed = bundle.getRemovedBeans();
    for (KeyableBean beanToBeRemoved : removed) {
      if (InternalMethods.asKeyableBeanInternal(beanToBeRemoved) instanceof RemoveCallback) {
        if (bundle.isForDelete(beanToBeRemoved.getID())) {
          // Only call the callback for beans that are still marked for delete
          RemoveCallback callback = (RemoveCallback) InternalMethods.asKeyableBeanInternal(beanToBeRemoved);
          callback.beforeRemove();
        }
      }
    }

    // BundleWriter.filterRestoredBeans screens the inserted beans first, so only the beans it
    // returns can receive beforeInsert.
    final Collection<KeyableBean> inserted = BundleWriter.filterRestoredBeans(bundle.getInsertedBeans());
    for (KeyableBean beanToBeInserted : inserted) {
      if (InternalMethods.asKeyableBeanInternal(beanToBeInserted) instanceof InsertCallback) {
        if (bundle.isForInsert(beanToBeInserted.getID())) {
          // Only call the callback for beans that are still marked for insert
          InsertCallback callback = (InsertCallback) InternalMethods.asKeyableBeanInternal(beanToBeInserted);
          callback.beforeInsert();
        }
      }
    }

    final Collection<KeyableBean> updated = bundle.getUpdatedBeans();
    for (KeyableBean beanToBeUpdated : updated) {
      if (InternalMethods.asKeyableBeanInternal(beanToBeUpdated) instanceof UpdateCallback) {
        // Don't call UpdateCallback.beforeUpdate() on beans that are not in UPDATE status
        if (bundle.getStatusInBundle(beanToBeUpdated.getID()) == BeanStatus.UPDATE) {
          UpdateCallback callback = (UpdateCallback) InternalMethods.asKeyableBeanInternal(beanToBeUpdated);
          callback.beforeUpdate();
        }
      }
    }
  }

  @Override
  public void afterWriteToDatabase(Bundle safeBundle) {
    Bundle bundle = safeBundle.getBundle();

    // This iterates the bean collection returned by the internal bundle, not the separate removed,
    // inserted and updated lists used before the write.
    Collection<KeyableBean> beansInBundle = InternalMethods.asBundleInternal(bundle).getBeansInBundle();
    for (KeyableBean bean : beansInBundle) {
      if (InternalMethods.asKeyableBeanInternal(bean) instanceof CommitCallback) {
        ((CommitCallback) InternalMethods.asKeyableBeanInternal(bean)).afterDatabaseWrite();
      }
    }
  }

}
