package com.elnovio.pl.domain.geodata.geocode;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.GeocodeWorkItem;
import com.elnovio.pl.domain.contact.gen.ContactIntSubtype;
import com.elnovio.pl.domain.contact.tl.GeocodeStatus;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.BundleValidationOption;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.CommitOptions;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.workqueue.DistributedWorker;
import com.elnovio.pl.system.workqueue.WorkItemCreator;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.WorkQueueTargetFinder;

import gw.api.database.IQueryBeanResult;
import gw.api.geocode.GeocodeUtils;
import gw.entity.IEntityPropertyInfo;

import java.util.Iterator;

/**
 * Work queue whose targets are address keys; each work item carries one address ID, which the
 * worker loads and geocodes.
 */
public class GeocodeWorkQueue extends WorkQueue<Key, GeocodeWorkItem> {
  public GeocodeWorkQueue() {
    this(BatchProcessType.TC_GEOCODE.get());
  }
  
  protected GeocodeWorkQueue(BatchProcessType batchProcessType) {
    super(batchProcessType, GeocodeWorkItem.TYPE.get());
  }

  public WorkQueueTargetFinder<Key> getFinder(Object... args) {
    return new WorkQueueTargetFinder<Key>() {
      public Iterator<Key> findTargets() {
        Query query = createQueryForFinder();
        // Only addresses whose geocode status is NONE are targeted, so any other status committed
        // by a worker drops the address out of later runs.
        query.getPrimaryTableObject().getRestriction().compareEquals(getGeocodeStatusProperty(), GeocodeStatus.TC_NONE.get(), false);
        
        IQueryBeanResult<AddressBase> processor = query.getProcessor();
        // Only keys are fetched here; each worker loads its address into its own bundle.
        return processor.keyIterator();
      }

      // Every found key becomes a work item; all selection happens in the query.
      public boolean shouldProcessItem(Key target) {
        return true;
      }
    };
  }
  
  public WorkItemCreator<Key, GeocodeWorkItem> getWorkItemCreator() {
    return new WorkItemCreator<Key, GeocodeWorkItem>() {
      public GeocodeWorkItem createWorkItem(Key target, BatchProcessType queueType, EntityBundle bundle) {
        GeocodeWorkItem geocodeWorkItem = GeocodeWorkItem.TYPE.newInstance(bundle);
        geocodeWorkItem.setAddressID(target);
        return geocodeWorkItem;
      }
    };
  }
  
  /**
   * @return the query object that will be used to find the addresses to geocode.
   */
  protected Query createQueryForFinder() {
    Query query = new QueryImpl<AddressBase>(AddressBase.TYPE.get());
    // Keeps only addresses that are the primary address of some contact, and line 72 limits those
    // contacts to the UserContact subtype.
    TableObject contact = query.getPrimaryTableObject().getRestriction().reverseJoinThroughSubquery(Contact.PRIMARYADDRESS_PROP.get());
    contact.getRestriction().compareEquals(Contact.SUBTYPE_DYNPROP.get(Contact.TYPE.get()), ContactIntSubtype.TC_USERCONTACT.get(), false);
    
    return query;
  }

  /**
   * @return the property on the address to use to determine if the address should be geocoded.
   */
  protected IEntityPropertyInfo getGeocodeStatusProperty() {
    return AddressBase.GEOCODESTATUS_PROP.get();
  }
  
  public DistributedWorker<GeocodeWorkItem> createWorker() {
    return new DistributedWorker<GeocodeWorkItem>() {
      protected Key getAddressID(GeocodeWorkItem workItem) {
        return workItem.getAddressID();
      }

      /**
       * Process the current work item.
       * @param item the WorkItem of the address to geocode
       */
      public void processWorkItem(GeocodeWorkItem item) {
        // Without a plugin nothing can be geocoded, so the item is aborted by the exception
        // instead of committing an unchanged address.
        if (GeocodeUtils.getCurrentGeocodePlugin() == null) {
          PLLoggerCategory.GEODATA.error(">>> Geocode Worker called, but no Geocode Plugin defined. Skipping.");
          throw new RuntimeException("Geocode Worker called, but no Geocode Plugin defined.");
        }

        EntityBundleImpl bundle = new EntityBundleImpl();
        CommitOptions commitOptions = new CommitOptions();
        // This commit only records geocode results, so change events, messages, validation and
        // pre-update rules are all skipped.
        commitOptions.setIgnoreBeanChangeEvents(true);
        commitOptions.setIgnoreMessageGeneration(true);
        commitOptions.setValidationOption(BundleValidationOption.DONT_VALIDATE);
        commitOptions.setIgnorePreUpdateRules(true);
        bundle.setCommitOptions(commitOptions);
        
        // A fresh bundle holds just this address, so the commit below writes nothing else.
        AddressBase bean = (AddressBase) bundle.loadBean(getAddressID(item));
        assert(bean != null);
        
        //now call the geocode process
        try {
          bean.geocodeSynchronouslyIfNecessary();
        } catch (RuntimeException e) {
          // Nothing is committed on this path, so the stored status is kept and an address still
          // at NONE is found again next run.
          if (!GeocodeUtils.isFailureStatus(bean.getGeocodeStatus())) { // wasn't an address problem, will retry
            PLLoggerCategory.GEODATA.warn("Error in geocode process for bean '"+bean.toString()+"' will retry on next run of Geocode Writer: " + e.getMessage(), e);
            return;
          }
          // otherwise the status is a failure status; commit it and continue
          PLLoggerCategory.GEODATA.warn("Geocode process returned FAILED for bean '"+bean.toString()+"': " + e.getMessage(), e);
        }
        
        // only reason commit might fail here is overriding concurrent change (i.e. address really changed at same time)
        try {
          // Failure statuses are committed too, so an address that cannot be geocoded leaves the
          // NONE set instead of being retried every run.
          bundle.commit();
        } catch (ConcurrentDataChangeException e) {
          // don't allow this to kill the item .. the item is still valid, even though stale (will be handled next run)
          PLLoggerCategory.GEODATA.warn("Failed to commit geocoded bean '" + bean.toString() + "' (we'll retry on the next run of the writer): " + e.getMessage());
        }        
      }

      // Left empty on purpose, as is workItemFailed.
      public void logStackTraceForWorkItem(GeocodeWorkItem workItem, Throwable throwable) {
        // do nothing
      }

      public void workItemFailed(GeocodeWorkItem workItem) {
        // do nothing
      }
    };
  }
}
