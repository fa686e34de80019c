package com.elnovio.pl.system.database.workitemset;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.util.concurrent.ListenableFuture;
import com.elnovio.pl.domain.workqueue.impl.InstrumentedWorkExecutorInternalMethods;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ClusterMember;
import com.elnovio.pl.system.cluster.ClusterMessageListener;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.PlannedShutdownState;
import com.elnovio.pl.system.server.PlannedShutdownSupport;
import com.elnovio.pl.system.workqueue.DistributedWorkerConfig;
import com.elnovio.pl.system.workqueue.DistributedWorkerManager;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.config.WorkQueueConfig;
import com.elnovio.pl.system.workqueue.config.WorkQueueConfigBuilder;

import entity.InstrumentedWorkExecutor;

import gw.api.locale.DisplayKey;
import gw.api.system.server.ShutdownOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import typekey.BatchProcessType;

/**
 * Manages WorkItemSetWorkQueue instances across the cluster.
 * <p>
 * Each node is tagged with a "canBeStarted" tag for every WorkItemSet work queue that has workers in its
 * configuration. The desired worker count is distributed evenly between the nodes carrying the tag of the queue,
 * and a "set worker count" notification tells each node how many workers to run locally for that queue.
 */
public class WorkItemSetWorkQueueManager implements Startable, PlannedShutdownSupport {
    /**
     * Creates an instance of the WorkItemSetWorkQueueManager and sets the
     * dependency
     */
    public static void init() {
        ServerDependencies.setWorkItemSetWorkQueueManager(new WorkItemSetWorkQueueManager());
    }

    /**
     * ClusterMessageListener that attempts to set worker count
     */
    private final ClusterMessageListener _setWorkerCountListener;
    private final PlannedShutdownState _plannedShutdown = new PlannedShutdownState();
    private volatile ImmutableMap<String, Optional<Serializable>> _workItemSetTags;
    private volatile boolean _running;

    public WorkItemSetWorkQueueManager() {
        _setWorkerCountListener = new ClusterMessageListener() {
            @Override
            public void receive(Object object, ClusterMember source) {
                WorkItemSetWorkQueueManager.this.setWorkerCount((WorkItemSetWorkQueueManager.SetWorkerCountNotification)object);
            }
        };
    }

    private void setWorkerCount(SetWorkerCountNotification notification) {
        // Servers missing from the notification read as zero. So a node that got no share, or has
        // no tag, is configured with zero instances for this queue.
        int numWorkers = notification.getExpectedNumWorkers(PLDependencies.getEnvironment().getServerId());
        DistributedWorkerManager manager = PLDependencies.getDistributedWorkerManager();
        WorkQueueConfig currentConfig = manager.getCurrentConfig(notification.getQueueCode());

        // An unconfigured queue is only an error if this node was actually given workers. A zero
        // count is expected on nodes that never advertised the tag.
        if(currentConfig == null){
            if (numWorkers > 0) {
                PLLoggerCategory.SERVER_DATABASE.error("Could not set number of workers to {}, {} work queue is not configured.", numWorkers, notification.getQueueCode());
            }
           
            return; // Queue is not configured on this node.  No action needed.
        }

        // This check comes after the config lookup, so a node preparing for shutdown ignores even
        // a request that would lower its worker count.
        if (_plannedShutdown.isPlannedShutdownScheduled()){
            // While a planned shutdown is scheduled, no workers are started.
            PLLoggerCategory.SERVER_DATABASE.info("This node is preparing for planned shutdown so ignoring setWorkerCount notification for {}",
                    notification.getQueueCode());
            return;
        }
        // Copies the node's current queue config and changes only the instance count.
        WorkQueueConfig newConfig = new WorkQueueConfigBuilder(currentConfig).withInstances(numWorkers).build();

        manager.setAndStartCurrentConfig(notification.getQueueCode(), newConfig);
    }

    @Override
    public void start() throws Exception {
        InitTab.getInstance().checkRunLevelWriteLockIsHeldByCurrentThread();
        _running = true;
        // The built tags are kept so that a reset, or a cancelled shutdown, publishes exactly the
        // same tag names.
        _workItemSetTags = buildMemberTags();
        // If a planned shutdown is already scheduled, the tags are not advertised, so
        // setDesiredThreadCount never picks this node.
        if (!_plannedShutdown.isPlannedShutdownScheduled()) {
            updateMemberTags();
        }
        // register to handle the worker updates
        ServerDependencies.getClusterChannel().registerMessageListener(SetWorkerCountNotification.class, _setWorkerCountListener);
    }

    @Override
    public void stop() throws Exception {
        InitTab.getInstance().checkRunLevelWriteLockIsHeldByCurrentThread();
        // _running is cleared before the reset, so a later cancelShutdown does not republish the
        // tags.
        _running = false;
        resetMemberTags();
        // unregister
        ServerDependencies.getClusterChannel().unregisterMessageListener(_setWorkerCountListener);
    }

    /**
     * Builds member tags from configured Work item sets
     */
    protected ImmutableMap<String, Optional<Serializable>> buildMemberTags() {
        DistributedWorkerConfig config = PLDependencies.getDistributedWorkerConfig();
        Iterable<WorkItemSetWorkQueue> workItemSetWorkQueues = Iterables.filter(
                config.getWorkQueuesWithWorkersInConfig(),
                WorkItemSetWorkQueue.class
        );
        ImmutableMap.Builder<String, Optional<Serializable>> builder = ImmutableMap.builder();
        for (WorkItemSetWorkQueue workQueue : workItemSetWorkQueues) {
            String tagName = getQueueCanBeStartedTagName(workQueue.getQueueType());
            builder.put(tagName, Optional.<Serializable> of(true));
        }
        return builder.build();
    }

    private void updateMemberTags() {
        ServerDependencies.getClusterChannel().updateMemberTags(_workItemSetTags);
    }

    private void resetMemberTags() {
        // stop() can run before start() has built any tags.
        if (_workItemSetTags == null) {
            return; // tags were not added yet
        }
        // Keeps every published tag name and maps each value to absent, so this node stops
        // advertising the tags.
        Map<String, Optional<Serializable>> resetTags = Maps.transformValues(
                _workItemSetTags, 
                new Function<Optional<Serializable>, Optional<Serializable>>() {
                    public Optional<Serializable> apply(Optional<Serializable> input) {
                        return Optional.absent();
                    }
        });
        ServerDependencies.getClusterChannel().updateMemberTags(resetTags);
    }

    /**
     * Returns a list of work queue executors corresponding to the work queue type specified
     *
     * @param workQueueType the work queue type whose executors should be returned
     * @param inClusterOnly if true, only executors on servers in the current cluster will be returned
     * @return a list of work queue executors corresponding to the work queue type specified
     */
    public List<WorkQueueExecutorInfo> getRunningWorkExecutors(BatchProcessType workQueueType, boolean inClusterOnly) {
        Set<String> serverIds = FluentIterable.from(ServerDependencies.getClusterChannel().getMembers())
                .transform(new Function<ClusterMember, String>() {
                    @Override
                    public String apply(ClusterMember member) {
                        return member.getServerId();
                    }
                })
                .toSet();
        List<WorkQueueExecutorInfo> executors = new ArrayList<>();
        WorkQueue workQueue = PLDependencies.getDistributedWorkerManager().getOrThrowIfInvalidQueueName(workQueueType.getCode());
        for (InstrumentedWorkExecutor executor : InstrumentedWorkExecutorInternalMethods.Finder.findRunningExecutorsForQueue(workQueue)) {
            // An executor counts as in the cluster when its app server name equals the server id
            // of a current member.
            boolean inCluster = serverIds.contains(executor.getAppServerName());
            if (inCluster || !inClusterOnly) {
                executors.add(new WorkQueueExecutorInfo(executor, inCluster));
            }
        }
        // Executors in the cluster come first, then the rest, each group ordered by app server
        // name.
        Collections.sort(executors, new Comparator<WorkQueueExecutorInfo>() {
            @Override
            public int compare(WorkQueueExecutorInfo o1, WorkQueueExecutorInfo o2) {
                return ComparisonChain.start()
                        .compareTrueFirst(o1.isInCluster(), o2.isInCluster())
                        .compare(o1.getExecutor().getAppServerName(), o2.getExecutor().getAppServerName())
                        .result();
            }
        });
        return ImmutableList.copyOf(executors);
    }

    /**
     * Sets the desired {@code count} of threads (WorkItemSetWorkExecutors) to be executed concurrently for WorkItemSetWorkQueue of type {@code workQueueType}
     * and notifies the servers in the cluster accordingly
     *
     * @param workQueueType a {@link BatchProcessType} that specifies which work queue should scale the number of workers
     * @param count desired total number of work executors for work queue with {@code workQueueType} cluster-wide, must be positive number
     */
    public void setDesiredThreadCount(BatchProcessType workQueueType, int count) throws IllegalArgumentException, IllegalStateException {
        // Zero is rejected too. Lowering a queue to no workers cluster-wide is not possible
        // through this method.
        if (count <= 0) {
            throw new IllegalArgumentException(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.NumberOfWorkers.Desired.MustBePositive"));
        }
        
        DistributedWorkerManager distributedWorkerManager = PLDependencies.getDistributedWorkerManager();

        // An unknown queue code throws here before the started check runs.
        if (!distributedWorkerManager.isStartedClusterWide(distributedWorkerManager.getOrThrowIfInvalidQueueName(workQueueType.getCode()))) {
            throw new IllegalStateException(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.QueueStopped", workQueueType));
        }
        
        ClusterChannel clusterChannel = ServerDependencies.getClusterChannel();

        final String tagName = getQueueCanBeStartedTagName(workQueueType);

        Collection<ClusterMember> members = clusterChannel.getMembersByTag(new Predicate<Map<String, Serializable>>() {
            @Override
            public boolean apply(Map<String, Serializable> tags) {
                // Only a tag value equal to Boolean.TRUE matches. A missing tag, or one reset to
                // absent, leaves the node out.
                return Objects.equals(tags.get(tagName), true);
            }
        });
        // Besides rejecting the request, this guard keeps the divisor in
        // distributeThreadsByMembers from being zero.
        if (members.isEmpty()) {
            throw new IllegalArgumentException(DisplayKey.get("Web.InternalTools.DBConsistCheckRun.NumberOfWorkers.NoServer", workQueueType.getCode()));
        }
        ImmutableMap<String, Integer> threadsPerMember = distributeThreadsByMembers(count, members);
        // only send notification when there is at least one cluster member that can be started on this server type
        clusterChannel.send(new SetWorkerCountNotification(workQueueType.getCode(), threadsPerMember));
    }

    private ImmutableMap<String, Integer> distributeThreadsByMembers(int totalThreads, Collection<ClusterMember> members) {
        // The set is sorted so the remainder always goes to the same servers, in natural order of
        // server id. Members sharing a server id collapse into one entry, so the divisor can be
        // smaller than the member count.
        Set<String> serverIds = FluentIterable.from(members).transform(new Function<ClusterMember, String>() {
            @Override
            public String apply(ClusterMember member) {
                return member.getServerId();
            }
        }).toSortedSet(Ordering.natural());

        // With fewer threads than servers the quotient is zero and only the remainder is handed
        // out. For example, two threads over three servers gives server1 and server2 one thread
        // each, and server3 gets none and is left out of the map.
        int threadsPerMember = totalThreads / serverIds.size();
        int remainingThreads = totalThreads % serverIds.size();
        // Each member is assigned the same number of worker threads, with the remaining threads handed out one
        // per member in server id order. For example, with servers (server1, server2) and five total threads:
        // - server1 will run 3 threads
        // - server2 will run 2 threads
        ImmutableMap.Builder<String, Integer> builder = ImmutableMap.builder();
        for (String serverId : serverIds) {
            int num = threadsPerMember;
            if (remainingThreads > 0) {
                num++;
                remainingThreads--;
            }
            if (num > 0) { // members left without threads are not included
                builder.put(serverId, num);
            }
        }
        return builder.build();
    }

    private String getQueueCanBeStartedTagName(BatchProcessType workQueueType) {
        // Produces "<queue code>.canBeStarted". Publishing in buildMemberTags and lookup in
        // setDesiredThreadCount both go through here, so the names always agree.
        return workQueueType.getCode() + ".canBeStarted";
    }

    @Override
    public ListenableFuture<Boolean> scheduleShutdown(ShutdownOptions options) {
        // The callback clears the tags so this node receives no new worker assignments, then
        // reports itself ready for shutdown.
        return _plannedShutdown.scheduleShutdown(options, !_running, new Runnable() {
            @Override
            public void run() {
                WorkItemSetWorkQueueManager.this.resetMemberTags();
                _plannedShutdown.notifyReadyForShutdown();
            }
        });
    }

    @Override
    public void cancelShutdown() {
        _plannedShutdown.cancelShutdown(new Runnable() {
            @Override
            public void run() {
                // After stop() the tags stay cleared; they are restored only on a running node.
                if (_running) {
                    updateMemberTags();
                }
            }
        });
    }

    @Override
    public boolean isReadyForShutdown() {
        return _plannedShutdown.isReadyForShutdown();
    }

    @Override
    public boolean isPlannedShutdownScheduled() {
        return _plannedShutdown.isPlannedShutdownScheduled();
    }

    /**
     * The Notification for instructing a node to update it's local worker count
     */
    public static class SetWorkerCountNotification implements Serializable {
        private final String _queueCode;
        private final ImmutableMap<String, Integer> _numWorkers;


        /**
         * Constructor for a notification.
         *
         * @param queueCode The code for the queue we want to run notification on
         * @param numWorkers a map with keys being serverIds and values being desired number of work executor threads running on each server for the work queue
         */
        public SetWorkerCountNotification(String queueCode, ImmutableMap<String, Integer> numWorkers) {
            _queueCode = queueCode;
            _numWorkers = numWorkers;
        }

        /**
         * The queue we are going to change the working count
         *
         * @return name of the queue
         */
        public String getQueueCode() {
            return _queueCode;
        }

        /**
         * Returns the expected number of workers on a server
         *
         * @param serverId server id
         * @return number of workers
         */
        public int getExpectedNumWorkers(String serverId) {
            Integer num = _numWorkers.get(serverId);
            return num != null ? num : 0;
        }
    }

    /**
     * Pairs a running executor with whether its server is a current cluster member when the list
     * was built.
     */
    public static class WorkQueueExecutorInfo {
        private final InstrumentedWorkExecutor _executor;
        private final boolean _inCluster;

        public WorkQueueExecutorInfo(InstrumentedWorkExecutor executor, boolean inCluster) {
            _executor = executor;
            _inCluster = inCluster;
        }

        public InstrumentedWorkExecutor getExecutor() {
            return _executor;
        }

        public boolean isInCluster() {
            return _inCluster;
        }
    }
}
