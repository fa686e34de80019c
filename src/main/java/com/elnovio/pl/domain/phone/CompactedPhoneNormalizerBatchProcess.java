/*
 * Fills the phone normalizer queue in phases, one for each entity type the normalizer plugin maps
 * to phone columns. Each phase queries the keys of rows that have a phone number whose country
 * code is null or unparseable, and groups those keys into lists of the plugin's partition size.
 * Each list is written as one work item whose target-ID field holds the keys joined by spaces.
 * Items are committed in bundles of BUNDLE_SIZE, and after each commit the distributed worker
 * manager notifies the executors. A final commit flushes the remainder. The worker splits that
 * same field on SEPARATOR_CHAR, so both sides depend on this one constant.
 */
package com.elnovio.pl.domain.phone;

import com.google.common.collect.Iterators;
import com.elnovio.pl.system.batchprocessing.BatchProcessAction;
import com.elnovio.pl.system.batchprocessing.MultiPhaseBatchProcess;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.IDChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.KeyableBean;
import entity.PhoneNormalizerWorkItem;

import gw.api.database.BooleanExpression;
import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.database.Restriction;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.util.phone.EntityPhoneMapper;
import gw.api.util.phone.PhoneColumnProperties;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.plugin.Plugins;
import gw.plugin.phone.IPhoneNormalizerPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

import typekey.BatchProcessType;
import typekey.PhoneCountryCode;

/**
 * Batch process that queues phone normalizer work items, each holding a compacted list of entity IDs.
 */
public class CompactedPhoneNormalizerBatchProcess extends MultiPhaseBatchProcess {

  private static final Logger LOGGER = PLLoggerCategory.WORK_QUEUE;
  private IPhoneNormalizerPlugin plugin;
  private IEntityType _workItemType;
  /**
   * Both sizes are read once from the plugin in the constructor and apply to every phase.
   */
  private final int BUNDLE_SIZE;
  private final int PARTITION_SIZE;

  /**
   * Separator placed between keys in the target-ID string; the worker parses each piece between
   * separators as a long ID.
   */
  public static final char SEPARATOR_CHAR = ' ';

  public CompactedPhoneNormalizerBatchProcess(BatchProcessType batchProcessType, IEntityType workItemType) {
    super(batchProcessType);
    plugin = Plugins.get(IPhoneNormalizerPlugin.class);
    _workItemType = workItemType;
    BUNDLE_SIZE = plugin.getBundleSize();
    PARTITION_SIZE = plugin.getWorkItemPartitionSize();
  }

  @Override
  protected List<BatchProcessAction> setup() throws Exception {
    List<BatchProcessAction> processList = new ArrayList<>();
    // Each key of the plugin's mapper map becomes one phase; the mapper lists themselves are
    // looked up again per type when the query is built.
    Map<IEntityType, List<EntityPhoneMapper>> entityPhoneMapMap = plugin.getEntityPhoneMapperEntries();
    for (Map.Entry<IEntityType, List<EntityPhoneMapper>> entrySet : entityPhoneMapMap.entrySet()) {
      final IEntityType type = entrySet.getKey();
      BatchProcessAction bpa = createBatchProcessAction(type);
      processList.add(bpa);
    }

    return Collections.unmodifiableList(processList);
  }


  /**
   * Creates the phase action that queues work items for one entity type.
   *
   * @param targetType Entity type for individual phase value
   */
  private BatchProcessAction createBatchProcessAction(final IEntityType targetType,
    final Object... args) {
    BatchProcessAction action = new BatchProcessAction() {
      @Override
      public void act() {
        IQueryBeanResult<KeyableBean> result = generateQueryForEntityMap(targetType);
        // Uses the same PARTITION_SIZE for the query result's chunking as for the key partitioning
        // below.
        InternalMethods.asIQueryResultInternal(result).setChunkingProcessor(new IDChunkingProcessor(PARTITION_SIZE));
        Iterator<Key> keyIterator = result.keyIterator();
        // Iterators.partition groups the keys lazily, and only the last list can be shorter: 250
        // keys with a size of 100 give lists of 100, 100 and 50.
        Iterator<List<Key>> partitionedIterator = Iterators.partition(keyIterator, PARTITION_SIZE);
        Bundle bundle = new EntityBundleImpl();

        ProfilerFrame frame = Profiler.push(ProfilerTag.WORK_QUEUE_WRITER_LOOP_PHASE);

        try {
          // A termination request stops the loop after the current item, but the items already in
          // the bundle are still committed below.
          while (partitionedIterator.hasNext() && !isTerminateRequested()) {

            List<Key> keysList = partitionedIterator.next();
            String compactedKeysString = StringUtils.join(keysList, SEPARATOR_CHAR);
            // Each item is tied to this run's process history before initialize() is called.
            PhoneNormalizerWorkItem wi = createWorkItem(compactedKeysString, getType(), targetType, bundle);
            InternalMethods.asPhoneNormalizerWorkItemInternal(wi).setProcessHistory(getProcessHistory());
            wi.initialize();
            // Counts the beans in the bundle, so with a BUNDLE_SIZE of 50 the bundle is committed
            // once it holds 50 beans and a fresh bundle is started. A failed commit is logged and
            // counted as one failed operation, and that bundle is dropped rather than retried.
            if (InternalMethods.asBundleInternal(bundle).getBeansInBundle().size() % BUNDLE_SIZE == 0) {
              int bundleSize = InternalMethods.asBundleInternal(bundle).getBeansInBundle().size();
              try {
                bundle.commit();
                incrementOperationsCompletedBy(bundleSize);
                // Executors are notified only after the commit, so the items they look for are
                // already stored.
                PLDependencies.getDistributedWorkerManager().notifyExecutor(getType());
                bundle = new EntityBundleImpl();
              } catch (RuntimeException re) {
                LOGGER.error("Exception occurred in batch process " + getType() + " processing item: " + wi, re);
                incrementOperationsFailed();
                incrementOperationsFailedReasons(re.getLocalizedMessage());
                bundle = new EntityBundleImpl();
              }
            }
          }
          // Commit the work items left in the last bundle
          int bundleSize = InternalMethods.asBundleInternal(bundle).getBeansInBundle().size();
          // This commit sits outside the inner catch, so a failure here leaves the action through
          // the finally block.
          bundle.commit();
          PLDependencies.getDistributedWorkerManager().notifyExecutor(getType());
          incrementOperationsCompletedBy(bundleSize);
        } finally {
          // Pops the profiler frame on every path, including an exception thrown by the last
          // commit.
          Profiler.pop(frame);
        }
      }

      @Override
      public String getDescription() {
        return "Phone normalizer batch process";
      }

      @Override
      public ProfilerTag getProfilerTag() {
        return ProfilerTag.PHONE_NORMALIZER_WORK_QUEUE;
      }

      private PhoneNormalizerWorkItem createWorkItem(String compactedKeysString, BatchProcessType queueType,
        IEntityType targetType, Bundle bundle) {
        PhoneNormalizerWorkItem wi = new PhoneNormalizerWorkItem(bundle);
        wi.setQueueType(queueType);
        wi.setEntityTypeName(targetType.getName());
        // The target-ID field holds the joined key string that the worker later splits apart.
        wi.setFieldValue(PhoneNormalizerWorkItem.TARGETIDS_PROP.get(), compactedKeysString);
        LOGGER.debug("Compacted Keys: " + compactedKeysString);
        return wi;
      }

      // Builds an OR over every phone column of the type's mappers. A row matches when any column
      // has a non-null number and a country code that is null or TC_UNPARSEABLE. For columns A and
      // B this yields (A not null and (A code null or unparseable)) or (B not null and (B code
      // null or unparseable)). The action calls it with targetType, which supplies both the
      // queried entity and the mapper list.
      protected IQueryBeanResult<KeyableBean> generateQueryForEntityMap(IEntityType rootType) {

        List<EntityPhoneMapper> entityMapperList = plugin.getEntityPhoneMapperForIEntityType(targetType);
        final Query<KeyableBean> query = Queries.createQuery(rootType);
        query.or(new BooleanExpression<KeyableBean>() {
          @Override
          public void execute(final Restriction<KeyableBean> orRestriction) {
            for (EntityPhoneMapper entityMapper : entityMapperList) {
              List<PhoneColumnProperties> phoneColumnPropList = entityMapper.getColumnList();
              for (final PhoneColumnProperties phoneProp : phoneColumnPropList) {
                orRestriction.and(new BooleanExpression<KeyableBean>() {

                  @Override
                  public void execute(Restriction<KeyableBean> andRestriction) {
                    andRestriction.compare(andRestriction.getColumnRef((IEntityPropertyInfo) phoneProp.getPhoneNumber().getPropertyInfo()),
                        Relop.NotEquals, null);
                    andRestriction.or(new BooleanExpression<KeyableBean>() {

                      @Override
                      public void execute(Restriction<KeyableBean> orRestriction) {
                        orRestriction.compare(
                            orRestriction.getColumnRef((IEntityPropertyInfo) phoneProp.getPhoneCountryCode().getPropertyInfo()),
                            Relop.Equals, null);
                        orRestriction.compare(
                            orRestriction.getColumnRef((IEntityPropertyInfo) phoneProp.getPhoneCountryCode().getPropertyInfo()),
                            Relop.Equals, PhoneCountryCode.TC_UNPARSEABLE.get());
                      }
                    });
                  }
                });
              }
            }
          }
        }
        );
        return query.select();
      }
    };

    return action;
  }

}
