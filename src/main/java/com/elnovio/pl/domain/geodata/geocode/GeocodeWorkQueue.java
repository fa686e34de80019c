/*
 * Runs geocoding of addresses as a batch work queue keyed by address Key. The finder selects
 * addresses that are some user contact's primary address and whose geocode status is NONE. The
 * creator wraps each address key in a GeocodeWorkItem, and the worker loads that address in its
 * own bundle, geocodes it and commits. Subclasses can pass their own batch process type through
 * the protected constructor and override the finder query and the status property to run the same
 * flow over other data.
 */
package com.elnovio.pl.domain.geodata.geocode;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.BundleValidationOptionInternalAccess;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.CommitOptions;
import com.elnovio.pl.system.workqueue.DistributedWorker;
import com.elnovio.pl.system.workqueue.WorkItemCreator;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.WorkQueueTargetFinder;

import entity.Address;
import entity.Contact;
import entity.GeocodeWorkItem;

import gw.api.database.IQueryBeanResult;
import gw.api.geocode.GeocodeUtils;
import gw.api.locale.DisplayKey;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.Iterator;

import typekey.BatchProcessType;
import typekey.GeocodeStatus;

public class GeocodeWorkQueue extends WorkQueue<Key, GeocodeWorkItem> {

  public GeocodeWorkQueue() {
    this(BatchProcessType.TC_GEOCODE.get());
  }

  /**
   * Lets subclasses run this queue under a different batch process type while keeping
   * GeocodeWorkItem as the item type.
   */
  protected GeocodeWorkQueue(BatchProcessType batchProcesstype) {
    super(batchProcesstype, GeocodeWorkItem.TYPE.get());
  }

  /**
   * Gets the work queue target finder, which is responsible for finding items that <i>need</i> processing.
   *
   * @param args additional arguments that can be used to find the target (not currently used).
   */
  @Override
  public WorkQueueTargetFinder<Key> getFinder(Object... args) {
    return new WorkQueueTargetFinder<Key>() {

      /**
       * Returns targets needing processing.
       */
      public Iterator<Key> findTargets() {

        // Starts from the overridable base query, then keeps only rows whose geocode status equals
        // NONE, so addresses that already carry another status are not queued again.
        Query query = createQueryForFinder();
        query.getPrimaryTableObject().getRestriction().compareEquals(getGeocodeStatusProperty(), GeocodeStatus.TC_NONE.get(), false);

        IQueryBeanResult processor = query.getProcessor();
        // Returns keys only; each key becomes one work item through the creator below.
        return processor.keyIterator();
      }

      public boolean shouldProcessItem(Key item) {
        // No extra filtering here, so every key the finder yields is turned into a work item.
        return true;
      }
    };
  }

  /**
   * Gets the work item creator, which is responsible for creating new work items to persist to the transient work queue store.
   */
  public WorkItemCreator<Key, GeocodeWorkItem> getWorkItemCreator() {
    return new WorkItemCreator<Key, GeocodeWorkItem>() {
      public GeocodeWorkItem createWorkItem(Key target, BatchProcessType queueType, Bundle bundle) {
        GeocodeWorkItem geocodeWorkItem = new GeocodeWorkItem(bundle);
        // The work item holds only the address key; the worker reloads the Address from it when
        // the item is processed.
        InternalMethods.asGeocodeWorkItemInternal(geocodeWorkItem).setAddressID(target);
        return geocodeWorkItem;
      }
    };
  }

  /**
   * Constructs a query for finding addresses needing geocoding.
   */
  protected Query createQueryForFinder() {
    Query query = new QueryImpl(Address.TYPE.get());
    // Reverse-joins from Address to the contacts that use it as their primary address, and keeps
    // only contacts of the UserContact subtype.
    TableObject contact = query.getPrimaryTableObject().getRestriction().reverseJoinThroughSubquery(Contact.PRIMARYADDRESS_PROP.get());
    contact.getRestriction().compareEquals(Contact.SUBTYPE_PROP.get(), typekey.Contact.TC_USERCONTACT.get(), false);
    return query;
  }

  /**
   * Gets the geocode status property, which can be different in subclasses of the GeocodeWorkQueue.
   */
  protected IEntityPropertyInfo getGeocodeStatusProperty() {
    // Subclasses override this together with createQueryForFinder, so the NONE check in the finder
    // applies to their own status column.
    return Address.GEOCODESTATUS_PROP.get();
  }

  /**
   * Creates a worker capable of processing the given work item.
   */
  public DistributedWorker<GeocodeWorkItem> createWorker() {
    return new DistributedWorker<GeocodeWorkItem>() {

      protected Key getAddressID(GeocodeWorkItem workItem) {
        return InternalMethods.asGeocodeWorkItemInternal(workItem).getAddressID();
      }

      public void processWorkItem(final GeocodeWorkItem item) {
        // Each item gets its own bundle, so one address's commit or failure does not touch
        // another's changes.
        EntityBundleImpl bundle = new EntityBundleImpl();
        CommitOptions co = new CommitOptions();
        // The commit skips bean change events, message generation, validation and pre-update
        // rules, so only the geocoding changes on the loaded address are written.
        co.setIgnoreBeanChangeEvents(true);
        co.setIgnoreMessageGeneration(true);
        co.setValidationOption(BundleValidationOptionInternalAccess.FRIEND_ACCESSOR.access().validateNothing());
        co.setIgnorePreUpdateRules(true);

        bundle.setCommitOptions(co);

        Address bean = (Address) bundle.loadBean(getAddressID(item));
        assert (bean != null);

        try {
          bean.geocodeSynchronouslyIfNecessary();
        } catch (RuntimeException e) {
          // If geocoding threw but left a non-failure status, the method logs and returns before
          // the commit, so nothing is saved. If the status is a failure status, control falls
          // through to the commit. That stores the failure, and the address no longer matches the
          // finder's NONE restriction.
          if (!GeocodeUtils.isFailureStatus(bean.getGeocodeStatus())) {
            if (e instanceof GeocodeUtils.GeocodePluginNotEnabledException) {
              PLLoggerCategory.GEODATA.warn(DisplayKey.get("Java.Geocode.Plugin.Not.Enabled"), e);
            } else if (e instanceof GeocodeUtils.GeocodePluginNotStartedException) {
              PLLoggerCategory.GEODATA.warn(DisplayKey.get("Java.Geocode.Plugin.Not.Started"), e);
            }
            PLLoggerCategory.GEODATA.warn("Error in geocode process for bean '" + bean.toString() + "' will retry on next run of Geocode Writer: " + e.getMessage(), e);
            return;
          } else {
            // we encountered a failure during the geocode process, so record this as FAILED.
            PLLoggerCategory.GEODATA.warn("Geocode process returned FAILED for bean '" + bean.toString() + "': " + e.getMessage(), e);
          }
        }

        try {
          // Reached both when geocoding returns normally and when it threw after setting a failure
          // status.
          bundle.commit();
        } catch (ConcurrentDataChangeException e) {
          PLLoggerCategory.GEODATA.warn("Failed to commit geocoded bean '" + bean.toString() + "' (we'll retry on the next run of the writer): " + e.getMessage());
        }
      }

      public void logStackTraceForWorkItem(GeocodeWorkItem workItem, Throwable throwable) {
      }

      @Override
      public void workItemFailed(GeocodeWorkItem workItem) {
      }
    };
  }
}
