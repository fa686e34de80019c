/*
 * Defines the profiler's named tags as shared static instances and lets code open and close timed
 * frames under a tag. enter asks Profiler.push for a new frame and records it on a stack held in
 * this tag's ScopedThreadLocal field. exit pops that stack and passes the frame to Profiler.pop,
 * so enter and exit calls on one tag must pair up in last-in, first-out order. Every accessor and
 * mutator below acts on the top of that stack through getCurrentFrame, which falls back to a
 * shared empty frame when nothing is open. Each constant is a separate object with its own stack,
 * so entering one tag never changes what another tag reports.
 */
package gw.api.profiler;

import com.elnovio.commons.profiler.EmptyProfilerFrame;

import gw.lang.IReentrant;
import gw.pl.util.ScopedThreadLocal;
import gw.util.Stack;

import java.util.List;
import java.util.Map;

/**
 * A tag is both a label and a handle to its open frames. IReentrant is met through enter and exit,
 * and AutoCloseable through close. close only calls close on the current frame: it pops nothing
 * from this tag's stack and does not call Profiler.pop, so exit remains the call that balances
 * enter.
 */
public class ProfilerTag extends ProfilerTagBase implements IReentrant, AutoCloseable {
  /**
   * Like every tag built with one argument, this one goes through the public name-only constructor
   * and passes no ProfilerCategory to ProfilerTagBase. Its only difference from the others is its
   * "<entry>" name.
   */
  public static final ProfilerTag NULL = new ProfilerTag("<entry>");
  public static final ProfilerTag ACTION_SERVLET_INIT_THREAD = new ProfilerTag("ActionServletInitializationThread");
  public static final ProfilerTag DB_CONSISTENCY_CHECKS = new ProfilerTag("DBConsistencyChecks");
  public static final ProfilerTag DB_STATISTICS = new ProfilerTag("DBStatistics");
  public static final ProfilerTag DATA_DISTRIBUTION = new ProfilerTag("DataDistribution");
  public static final ProfilerTag DB_PERFORMANCE_TESTER = new ProfilerTag("DbPerformanceTester");
  public static final ProfilerTag DB_PERFORMANCE_TESTER_LOAD_DATA = new ProfilerTag("DbPerformanceTesterLoadData");
  public static final ProfilerTag DB_RESET_TOOL = new ProfilerTag("DbResetTool");
  /**
   * Tags given a ProfilerCategory use the package-private two-argument constructor. Code outside
   * this package can therefore create only uncategorized tags.
   */
  public static final ProfilerTag EXECUTE_DATABASE_QUERY_TAG = new ProfilerTag("ExecuteDatabaseQuery", ProfilerCategory.Database);
  public static final ProfilerTag EXECUTE_EVENTS_STEP_TAG = new ProfilerTag("ExecuteEventsStep", ProfilerCategory.Web);
  public static final ProfilerTag FORKED_TRANSACTION_THREAD = new ProfilerTag("ForkedTransactionThread");
  public static final ProfilerTag ISO_MESSAGE_SINK_TIMEOUT = new ProfilerTag("ISOMessageSinkTimeout");
  public static final ProfilerTag MEMORY_USAGE_MONITOR = new ProfilerTag("MemoryUsageMonitor");
  public static final ProfilerTag PING_THREAD = new ProfilerTag("PingThread");
  public static final ProfilerTag PROCESS_MONITOR_THREAD = new ProfilerTag("ProcessMonitorThread");
  public static final ProfilerTag PROCESS_WAITER = new ProfilerTag("ProcessWaiter");
  public static final ProfilerTag RUN_LEVEL_THREAD = new ProfilerTag("RunLevelThread");
  public static final ProfilerTag RUN_TESTS = new ProfilerTag("RunTests");
  public static final ProfilerTag SERVER_INITIALIZATION = new ProfilerTag("ElnovioServerInitialization");
  public static final ProfilerTag SERVER_SHUTDOWN = new ProfilerTag("ElnovioServerShutdown");
  public static final ProfilerTag SPAWN_INITIALIZATION_THREAD = new ProfilerTag("ElnovioInitializationThread");
  public static final ProfilerTag START_SERVER_OUTSIDE_SERVLET_CONTAINER = new ProfilerTag("StartOutsideServletContainer");
  public static final ProfilerTag TASK_QUEUE = new ProfilerTag("TaskQueue");
  public static final ProfilerTag FOR_TESTS_ONLY = new ProfilerTag("Test");
  public static final ProfilerTag TEST_HARNESS_HELPER = new ProfilerTag("TestHarnessHelper");
  public static final ProfilerTag UDP_LISTENER = new ProfilerTag("UdpListener");
  public static final ProfilerTag WORKFLOW_MONITOR = new ProfilerTag("WorkflowMonitor");

  /**
   * These are ordinary uncategorized tags. Each holds its own frame stack, so nesting AcquireLock
   * inside another tag keeps the two stacks apart.
   */
  public static final ProfilerTag ACQUIRE_LOCK_TAG = new ProfilerTag("AcquireLock");
  public static final ProfilerTag ALL_NAMES_FOR_BEAN = new ProfilerTag("AllDisplayNamesForBean");

  // -----------------------------------------------------------------
  // TAGS FOR THE BATCH PROCESS FRAMEWORK
  //
  public static final ProfilerTag BATCH_PROCESS = new ProfilerTag("BatchProcess");
  /**
   * Each batch-framework tag is its own instance with its own stack. Entering BATCH_PROCESS_PHASE
   * inside BATCH_PROCESS pushes one frame onto each tag's stack, and each frame must later be
   * popped with exit on the same tag.
   */
  public static final ProfilerTag BATCH_PROCESS_PHASE =  new ProfilerTag("BatchProcessPhase");
  public static final ProfilerTag BATCH_PROCESS_SETUP =  new ProfilerTag("BatchProcessSetup");
  public static final ProfilerTag BATCH_PROCESS_ACT =  new ProfilerTag("BatchProcessAct");
  public static final ProfilerTag BATCH_PROCESS_DO_WORK =  new ProfilerTag("BatchProcessDoWork");
  public static final ProfilerTag WORKER_PROCESS_PHASE =  new ProfilerTag("WorkerProcessPhase");
  public static final ProfilerTag WORK_QUEUE_WRITER_SETUP_PHASE = new ProfilerTag("WorkQueueWriterSetup");
  public static final ProfilerTag WORK_QUEUE_WRITER_LOOP_PHASE = new ProfilerTag("WorkQueueWriterLoop");
  public static final ProfilerTag WORK_QUEUE_WRITER_CLEANUP_PHASE = new ProfilerTag("WorkQueueWriterCleanup");
  public static final ProfilerTag WORKER_RUNNER =  new ProfilerTag("WorkerRunner");
  public static final ProfilerTag WORKER_CHECKOUT_WORK_ITEMS =  new ProfilerTag("WorkerCheckoutWorkItems");
  public static final ProfilerTag WORKER_PROCESS_WORK_ITEM =  new ProfilerTag("WorkerProcessWorkItem");

  /**
   * These web-category tags pass ProfilerCategory.Web to the base class. The category is stored by
   * ProfilerTagBase and is not read anywhere in this class.
   */
  public static final ProfilerTag BUILD_LOCATION_TAG = new ProfilerTag("BuildLocation", ProfilerCategory.Web);
  public static final ProfilerTag BUILD_SECTION_TAG = new ProfilerTag("BuildSection", ProfilerCategory.Web);
  public static final ProfilerTag CHANGE_RUNLEVEL = new ProfilerTag("RunlevelChange");
  public static final ProfilerTag CLOSE_CONNECTION = new ProfilerTag("CloseConnection", ProfilerCategory.Database);
  public static final ProfilerTag COLLECT_OUT_OF_SEQUENCE_CHANGE_DIFFS = new ProfilerTag("CollectOutOfSequenceChangeDiffs");
  /**
   * Commit carries the Database category, but isDBTag still returns false for it, because that
   * check compares against three specific instances and ignores categories.
   */
  public static final ProfilerTag COMMIT_TAG = new ProfilerTag("Commit", ProfilerCategory.Database);
  public static final ProfilerTag COMPRESS_REVISABLES = new ProfilerTag("BundlerWriter_CompressRevisablesMarkedForCompression");
  public static final ProfilerTag CREATE_ITERATOR_DATA_LIST = new ProfilerTag("CreateIteratorDataList", ProfilerCategory.Web);
  public static final ProfilerTag CREATE_ITERATOR_DATA_QP = new ProfilerTag("CreateIteratorDataQueryProcessor", ProfilerCategory.Web);
  public static final ProfilerTag CREATE_NEW_BRANCH = new ProfilerTag("CreateNewBranch");
  public static final ProfilerTag CREATE_SUPERSEDING_REVISIONS = new ProfilerTag("CreateSupersedingRevisions");
  public static final ProfilerTag DAEMONS_ENTER = new ProfilerTag("EnterDaemons");
  public static final ProfilerTag DAEMONS_LEAVE = new ProfilerTag("LeaveDaemons");
  public static final ProfilerTag STARTABLE_PLUGINS_START = new ProfilerTag("StartStartablePlugins", ProfilerCategory.Plugin);
  public static final ProfilerTag STARTABLE_PLUGINS_STOP = new ProfilerTag("StopStartablePlugins", ProfilerCategory.Plugin);
  /**
   * The DBCP connection tags all share the Database category. Each one is still a distinct object,
   * so a frame opened on one can only be closed through exit on that same tag.
   */
  public static final ProfilerTag DBCP_ACTIVATE_CONN = new ProfilerTag("DBCPActivateConn", ProfilerCategory.Database);
  public static final ProfilerTag DBCP_DESTROY_CONN = new ProfilerTag("DBCPDestroyConn", ProfilerCategory.Database);
  public static final ProfilerTag DBCP_GET_NEW_CONN = new ProfilerTag("DBCPGetNewConn", ProfilerCategory.Database);
  public static final ProfilerTag DBCP_GET_NEW_CONN_FROM_DATABASE = new ProfilerTag("DBCPGetNewConnFromDatabase", ProfilerCategory.Database);
  public static final ProfilerTag DBCP_INIT_NEW_CONN = new ProfilerTag("DBCPInitNewConn", ProfilerCategory.Database);
  public static final ProfilerTag EXTERNAL_CONN_POOL_INIT_NEW_CONN = new ProfilerTag("ExtPoolInitNewConn", ProfilerCategory.Database);
  public static final ProfilerTag EXTERNAL_CONN_POOL_INIT_NEW_CONN_SET_STATEMENT = new ProfilerTag("ExecuteSetStatement", ProfilerCategory.Database);
  public static final ProfilerTag EXTERNAL_CONN_POOL_INIT_NEW_CONN_CHECK_STATEMENT = new ProfilerTag("ExecuteCheckStatement", ProfilerCategory.Database);
  public static final ProfilerTag DBCP_PASSIVATE_CONN = new ProfilerTag("DBCPPassivateConn", ProfilerCategory.Database);
  public static final ProfilerTag DBCP_VALIDATE_CONN = new ProfilerTag("DBCPValidateConn", ProfilerCategory.Database);
  public static final ProfilerTag DELETE_SUPERSEDING_REVISIONS = new ProfilerTag("DeleteSupersedingRevisions");

  // DML
  public static final ProfilerTag EXECUTE_BATCH_UPDATE_TAG = new ProfilerTag("ExecuteBatchUpdate", ProfilerCategory.Database);
  /**
   * BundleWriter tags are built with the one-argument constructor, so the base class gets no
   * category for them.
   */
  public static final ProfilerTag EXECUTE_CALLBACKS = new ProfilerTag("BundleWriter_ExecuteCallbacks");
  public static final ProfilerTag EXECUTE_INTERNAL_FIELD_CALLBACKS = new ProfilerTag("BundleWriter_ExecuteInternalFieldsCallbacks");

  // DDL
  public static final ProfilerTag BUILD_DATABASE_SCHEMA = new ProfilerTag("BuildDatabaseSchema", ProfilerCategory.Database);
  /**
   * Uncommon as it is among schema tags, this one is Database-category as well.
   */
  public static final ProfilerTag SYNCH_INDEX_NAMES_IN_DM_TO_ON_DISK_NAMES = new ProfilerTag("SynchIndexNamesInDMToOnDisk", ProfilerCategory.Database);


  /**
   * EXECUTE_QUERY_TAG is one of the three instances isDBTag recognizes. Replacing this field with
   * a new object of the same name would make earlier references stop matching.
   */
  public static final ProfilerTag EXECUTE_QUERY_TAG = new ProfilerTag("ExecuteQuery", ProfilerCategory.Database);
  public static final ProfilerTag EXECUTE_RULE_TAG = new ProfilerTag("ExecuteRule", ProfilerCategory.Rule);
  public static final ProfilerTag EXECUTE_RULES_TAG = new ProfilerTag("ExecuteRuleSet", ProfilerCategory.Rule);
  public static final ProfilerTag EXECUTE_SINGLE_TAG = new ProfilerTag("ExecuteSingleStatementTransaction");
  public static final ProfilerTag EXECUTE_STORED_PROCEDURE_TAG = new ProfilerTag("ExecuteStoredProcedure");
  /**
   * EXECUTE_UPDATE_TAG is the second instance isDBTag checks by identity. The third is
   * EXECUTE_BATCH_UPDATE_TAG above.
   */
  public static final ProfilerTag EXECUTE_UPDATE_TAG = new ProfilerTag("ExecuteUpdate", ProfilerCategory.Database);

  public static final ProfilerTag FLUSH_TAG = new ProfilerTag("Flush");
  public static final ProfilerTag GENERATE_EVENTS = new ProfilerTag("GenerateEvents");
  public static final ProfilerTag GENERATE_MESSAGES_TAG = new ProfilerTag("GenerateMessages");
  public static final ProfilerTag GENERATE_PAYLOAD = new ProfilerTag("GeneratePayload");
  public static final ProfilerTag GENERIC_FINDER_TAG = new ProfilerTag("GenericFinder");
  public static final ProfilerTag GET_BATCH_ITERATOR = new ProfilerTag("GetBatchIterator");

  // Tag for the time to reserve a database connection
  public static final ProfilerTag GET_CONNECTION = new ProfilerTag("GetConnection", ProfilerCategory.Database);
  public static final ProfilerTag GET_PREPARED_STMT_TAG = new ProfilerTag("GetPreparedStmt");
  /**
   * Read and write connection tags are separate instances. Time spent under each is therefore
   * tracked on separate stacks, even when one is entered inside the other.
   */
  public static final ProfilerTag GET_READ_CONNECTION_TAG = new ProfilerTag("GetReadConnection", ProfilerCategory.Database);
  public static final ProfilerTag GET_WRITE_CONNECTION_TAG = new ProfilerTag("GetWriteConnection", ProfilerCategory.Database);

  public static final ProfilerTag HANDLE_REVISIONING_BEANS = new ProfilerTag("BundleWriter_HandleRevisioningBeans");
  public static final ProfilerTag HAS_NEXT = new ProfilerTag("HasNext");
  public static final ProfilerTag INSERT_INTO_MAIN_BRANCH = new ProfilerTag("InsertIntoMainBranch");

  public static final ProfilerTag INSERT_UPDATE_ARRAY_TAG = new ProfilerTag("InsertUpdateArrays");
  public static final ProfilerTag ITERATOR_NEXT = new ProfilerTag("IteratorNext");
  public static final ProfilerTag LOAD_BEANS_TAG = new ProfilerTag("LoadBeans");
  public static final ProfilerTag REFRESH_BEANS_TAG = new ProfilerTag("RefreshBeans");
  public static final ProfilerTag LOAD_BEAN_REV_TAG = new ProfilerTag("LoadBeanWithRevsion");
  public static final ProfilerTag LOAD_BEAN_TAG = new ProfilerTag("LoadBean");
  public static final ProfilerTag PROCESS_CONCURRENT_DATA_CHANGE_EXCEPTION = new ProfilerTag("ProcessingOfConcurrentDataChangeException");
  public static final ProfilerTag LOAD_CURRENT_CONFLICTING_BEANS_TAG = new ProfilerTag("LoadCurrentConflictingVersionableBeans");
  public static final ProfilerTag LOAD_JOIN_ARRAY_TAG = new ProfilerTag("LoadJoinArray");
  public static final ProfilerTag LOAD_REVISION_DEPENDENT_ARRAY_TAG = new ProfilerTag("LoadRevisionDependentArray");
  public static final ProfilerTag LOAD_REVISION_INDEPENDENT_ARRAY_TAG = new ProfilerTag("LoadRevisionIndependentArray");
  public static final ProfilerTag LOAD_VIRTUAL_ARRAY_KEY_LIST_TAG = new ProfilerTag("LoadVirtualArrayKeyList");
  public static final ProfilerTag LOAD_VIRTUAL_ARRAY_TAG = new ProfilerTag("LoadVirtualArray");
  public static final ProfilerTag MENU_TAG = new ProfilerTag("Menu", ProfilerCategory.Web);
  public static final ProfilerTag MERGE_OUT_OF_SEQUENCE_CHANGES_FORWARD = new ProfilerTag("MergeOutOfSequenceChangesForward");

  public static final ProfilerTag MULTIUSER_ENTER = new ProfilerTag("EnterMultiUser");
  public static final ProfilerTag MULTIUSER_LEAVE = new ProfilerTag("LeaveMultiUser");

  public static final ProfilerTag NAME_FOR_BEAN = new ProfilerTag("DisplayNameForBean");
  public static final ProfilerTag NAME_FOR_QUERY_ROW = new ProfilerTag("DisplayNameForQuery");

  public static final ProfilerTag NODAEMONS_ENTER = new ProfilerTag("EnterNoDaemons");
  public static final ProfilerTag NODAEMONS_LEAVE = new ProfilerTag("LeaveNoDaemons");

  public static final ProfilerTag ONE_OPERATION = new ProfilerTag("DoOneOperation");

  public static final ProfilerTag POPULATE_BEAN = new ProfilerTag("PopulateBean");
  public static final ProfilerTag POSTSTARTUP = new ProfilerTag("PostStartupSanityChecks");
  public static final ProfilerTag PREP_BUNDLE_POST_ID = new ProfilerTag("BundlerWriter_PrepareBundleForWritePostIDGeneration");
  public static final ProfilerTag PREP_BUNDLE_PRE_ID = new ProfilerTag("BundlerWriter_PrepareBundleForWritePreIDGeneration");
  public static final ProfilerTag PRESTARTUP = new ProfilerTag("PreStartupSanityChecks");
  public static final ProfilerTag PROFILER_AGGREGATE_DATA = new ProfilerTag("ProfilerAggregateData");
  public static final ProfilerTag PROFILER_TO_STRING = new ProfilerTag("ProfilerToString");
  public static final ProfilerTag PROMOTE_TO_MAIN_BRANCH = new ProfilerTag("PromoteToMainBranch");
  public static final ProfilerTag QUERY_ROW = new ProfilerTag("QueryRow");
  public static final ProfilerTag READ_HANDLER_TAG = new ProfilerTag("ReadHandler");
  public static final ProfilerTag READ_ROWS = new ProfilerTag("ReadRows", ProfilerCategory.Database);
  public static final ProfilerTag READ_TYPES_TAG = new ProfilerTag("ReadTypes", ProfilerCategory.Database);
  public static final ProfilerTag REMOVE_JOIN_ARRAYS_TAG = new ProfilerTag("RemoveJoinArrays");
  public static final ProfilerTag REQUEST_TAG = new ProfilerTag("Request", ProfilerCategory.Web);
  public static final ProfilerTag RETIRE_INSERT_UPDATE_REMOVE_BEANS_TAG = new ProfilerTag("RetireInsertUpdateRemoveBeans");
  public static final ProfilerTag ROLLBACK_TAG = new ProfilerTag("Rollback");
  public static final ProfilerTag RUN_LIFECYCLE_STEPS = new ProfilerTag("RunLifecycleSteps", ProfilerCategory.Web);
  public static final ProfilerTag PRE_RENDER_LOCATION = new ProfilerTag("PreRenderLocation", ProfilerCategory.Web);
  public static final ProfilerTag RENDER_LOCATION = new ProfilerTag("RenderLocation", ProfilerCategory.Web);
  /**
   * SelectInteger has the Database category but is not one of the instances isDBTag accepts. For
   * SELECT_INTEGER_TAG that check returns false.
   */
  public static final ProfilerTag SELECT_INTEGER_TAG = new ProfilerTag("SelectInteger", ProfilerCategory.Database);
  public static final ProfilerTag SELECT_STRING_TAG = new ProfilerTag("SelectString", ProfilerCategory.Database);
  /**
   * This tag is built with one argument, unlike its two neighbours, so it is not given
   * ProfilerCategory.Database.
   */
  public static final ProfilerTag SELECT_LONG_TAG = new ProfilerTag("SelectLong");
  public static final ProfilerTag SESSION_TAG = new ProfilerTag("Session", ProfilerCategory.Database);
  public static final ProfilerTag SET_INSERTED_BEAN_IDS = new ProfilerTag("BundleWriter_SetInsertedBeanIDs");

  public static final ProfilerTag SOAP_TAG = new ProfilerTag("Soap", ProfilerCategory.Integration);
  public static final ProfilerTag SUMMARIZE_PROFILER_DATA = new ProfilerTag("SummarizeProfilerData");
  public static final ProfilerTag UPDATE_TAG = new ProfilerTag("Update");
  public static final ProfilerTag VALIDATE_FROZEN_SET_MEMBERS = new ProfilerTag("ValidateFrozenSetMembers");
  public static final ProfilerTag WRITE_BEANS = new ProfilerTag("BundleWriter_WriteBeans");
  public static final ProfilerTag WRITE_TO_BCP_FILE = new ProfilerTag("WriteToBCPFile");
  public static final ProfilerTag PLUGIN = new ProfilerTag("Plugin", ProfilerCategory.Plugin);
  public static final ProfilerTag SET_BUNDLE_TO_NULL = new ProfilerTag("SetBundleToNull");
  public static final ProfilerTag ROUND_ROBIN_GROUP_SELECTOR = new ProfilerTag("RoundRobinGroupSelector");
  public static final ProfilerTag ROUND_ROBIN_USER_SELECTOR = new ProfilerTag("RoundRobinUserSelector");
  public static final ProfilerTag ASSIGN_LIST_ITEMS_IN_QUEUE = new ProfilerTag("AssignListItemsInQueueToUser");
  public static final ProfilerTag ASSIGN_NEXT_ITEM_IN_QUEUE = new ProfilerTag("AssignNextItemInQueueToUser");

  public static final ProfilerTag BATCH_PROCESS_INSTRUMENTATION = new ProfilerTag("BatchProcessInstrumentation");
  public static final ProfilerTag DISTRIBUTED_KEY_ALLOCATOR = new ProfilerTag("DistributedKeyAllocator");
  public static final ProfilerTag ARCHIVE_DATABASE_SETUP = new ProfilerTag("ArchiveDatabaseSetup");

  public static final ProfilerTag GOSU_METHOD_WRAPPER = new ProfilerTag("GosuMethodWrapper");

  /**
   * The messaging tags carry ProfilerCategory.Integration. Like every constant, each one is
   * created once when the class loads and is shared by all code that references it.
   */
  public static final ProfilerTag MESSAGE_WRITER = new ProfilerTag("MessageWriter", ProfilerCategory.Integration);
  public static final ProfilerTag MESSAGE_SENDER = new ProfilerTag("MessageSender", ProfilerCategory.Integration);
  public static final ProfilerTag MESSAGE_PLUGIN_CALLBACK = new ProfilerTag("MessagePluginCallback", ProfilerCategory.Integration);
  public static final ProfilerTag MESSAGING_BEFORE_SEND = new ProfilerTag("Messaging-BeforeSend", ProfilerCategory.Integration);
  public static final ProfilerTag MESSAGING_EXECUTE_MESSAGE_UPDATE = new ProfilerTag("Messaging-ExecuteMessageUpdate", ProfilerCategory.Integration);
  public static final ProfilerTag MESSAGING_SEND_AND_AFTER_SEND = new ProfilerTag("Messaging-SendAndAfterSend", ProfilerCategory.Integration);
  public static final ProfilerTag AUTOMATED_MESSAGE_RETRY = new ProfilerTag("Messaging-AutomatedMessageReply", ProfilerCategory.Integration);
  public static final ProfilerTag MESSAGING_GET_PRIMARY = new ProfilerTag("Messaging-GetPrimary", ProfilerCategory.Integration);
  public static final ProfilerTag MESSAGING_GET_CROSSPRIMARY = new ProfilerTag("Messaging-GetCrossPrimary", ProfilerCategory.Integration);
  public static final ProfilerTag MESSAGING_WAITUNTILEMPTY = new ProfilerTag("Messaging-WaitUntilEmpty", ProfilerCategory.Integration);
  public static final ProfilerTag MESSAGING_PREPROCESSOR_GET_MESSAGES = new ProfilerTag("Messaging-Preprocessor-GetMessages", ProfilerCategory.Integration);
  public static final ProfilerTag MESSAGING_PREPROCESSOR_PRE_PROCESS = new ProfilerTag("Messaging-Preprocessor-Preprocess", ProfilerCategory.Integration);
  public static final ProfilerTag STARTABLE_PLUGIN = new ProfilerTag("StartablePlugin", ProfilerCategory.Plugin);


  // ---
  // ---  Start Archive
  // ---
  public static final ProfilerTag ARCHIVE_INSERT_ADMIN_DATA = new ProfilerTag("ArchiveInsertAdminData");
  public static final ProfilerTag ARCHIVE_INSERT_ADMIN_SRC = new ProfilerTag("ArchiveInsertAdminSrc");
  public static final ProfilerTag ARCHIVE_REMOVE_NON_ADMIN = new ProfilerTag("ArchiveRemoveNonAdmin");
  public static final ProfilerTag ARCHIVE_UPDATE_ADMIN_DATA = new ProfilerTag("ArchiveUpdateAdminData");
  public static final ProfilerTag ARCHIVE_UPDATE_SRC_BEAN = new ProfilerTag("ArchiveUpdateSrcBean");
  public static final ProfilerTag ARCHIVE_INSERT_ADMIN_ROWS = new ProfilerTag("ArchiveInsertAdminRows");
  // Populate Map Table
  public static final ProfilerTag ARCHIVE_POP_MAP_TABLE = new ProfilerTag("ArchivePopulateMap");
  public static final ProfilerTag ARCHIVE_POP_TYPE_KEY = new ProfilerTag("ArchivePopulateTypeKey");
  public static final ProfilerTag ARCHIVE_POP_KEY_ARCHIVE = new ProfilerTag("ArchiveKeyFromArchive");
  public static final ProfilerTag ARCHIVE_POP_KEY_SRC = new ProfilerTag("ArchiveKeyFromSource");


  public static final ProfilerTag ARCHIVE_TAG_ADMIN_ROWS = new ProfilerTag("ArchiveTagAdminRows");
  // Archive Worker Distribute Items
  public static final ProfilerTag ARCHIVE_BACK_PROC = new ProfilerTag("ArchiveBackgroundProcess");
  public static final ProfilerTag ARCHIVE_ALLOC_IDS = new ProfilerTag("ArchiveAllocateIds");
  public static final ProfilerTag ARCHIVE_COPY_DOM_DATA = new ProfilerTag("ArchiveCopyDomainData");
  public static final ProfilerTag ARCHIVE_MARK_ROOT = new ProfilerTag("ArchiveMarkRoot");
  public static final ProfilerTag ARCHIVE_UPDATE_GRAPH = new ProfilerTag("ArchiveUpdateGraph");
  public static final ProfilerTag ARCHIVE_TAG_ROOT = new ProfilerTag("ArchiveTagRoot");
  public static final ProfilerTag ARCHIVE_DELETE_BEAN = new ProfilerTag("ArchiveDeleteBean");
  public static final ProfilerTag ARCHIVE_OPS_COMP = new ProfilerTag("ArchiveSetOpsComplete");
  public static final ProfilerTag ARCHIVE_START_WORKERS = new ProfilerTag("ArchiveStartWorkers");
  public static final ProfilerTag ARCHIVE_STOP_WORKERS = new ProfilerTag("ArchiveStopWorkers");
  public static final ProfilerTag ARCHIVE_WORK_WRITER = new ProfilerTag("ArchiveWorkItemWriter");
  public static final ProfilerTag ARCHIVE_POP_DENORMED = new ProfilerTag("ArchivePopulateDenormed");

  public static final ProfilerTag ARCHIVE_TX = new ProfilerTag("ArchiveTransaction");
  public static final ProfilerTag ARCHIVE_TAG_ROWS = new ProfilerTag("ArchiveTagRows");
  public static final ProfilerTag ARCHIVE_TAG_TABLE = new ProfilerTag("ArchiveTagTable");

  public static final ProfilerTag ARCHIVE_DETECT_FAIL = new ProfilerTag("ArchiveDetectFail");

  // ---
  // ---  End Archive
  // ---

  // ---
  // ---  Start PhoneNormalizer
  // ---
  public static final ProfilerTag PHONE_NORMALIZER_WORK_QUEUE = new ProfilerTag("PhoneNormalizerWorkQueue");
  /**
   * Work-item frames under this tag nest inside PHONE_NORMALIZER_WORK_QUEUE frames only if callers
   * enter them in that order. Nothing in this class enforces nesting between different tags.
   */
  public static final ProfilerTag PHONE_NORMALIZER_WORK_QUEUE_WORK_ITEM = new ProfilerTag("PhoneNormalizerWorkQueueProcessWorkItem");
  // ---
  // ---  End PhoneNormalizer
  // ---


  public static final ProfilerTag CLEAR_TABLE = new ProfilerTag("ClearTable");
  public static final ProfilerTag POST_PROC_MAP_TABLES = new ProfilerTag("PostProcessMapTables");
  public static final ProfilerTag PURGE_PROFILE_DATA = new ProfilerTag("PurgeProfileData");
  public static final ProfilerTag PURGE_BATCH_PROCESS = new ProfilerTag("PurgeBatchProcess");
  public static final ProfilerTag CHAINED_BATCH_PROCESS = new ProfilerTag("ChaninedBatchProcess");
  public static final ProfilerTag ClAIM_CONTACT_DENORM = new ProfilerTag("ClaimContactDenorm");
  public static final ProfilerTag ClAIM_PAYEE_DENORM = new ProfilerTag("ClaimPayeeDenorm");
  public static final ProfilerTag ClAIM_RECOVERY_DENORM = new ProfilerTag("ClaimRecoveryDenorm");

  /**
   * The IViews tags are Integration-category instances built through the two-argument constructor.
   */
  public static final ProfilerTag IVIEWS_TAG = new ProfilerTag("IViews", ProfilerCategory.Integration);
  public static final ProfilerTag IVIEWS_TRANSFORM = new ProfilerTag("IViewsTransform", ProfilerCategory.Integration);
  public static final ProfilerTag IVIEWS_SERIALIZATION = new ProfilerTag("IViewsSerialization", ProfilerCategory.Integration);
  public static final ProfilerTag IVIEWS_PRINT = new ProfilerTag("IViewsPrint", ProfilerCategory.Integration);

  /**
   * The REST tags split one operation into deserialization, execution, result wrapping and
   * serialization. Each is a separate instance and so keeps a separate stack.
   */
  public static final ProfilerTag REST_TAG = new ProfilerTag("Rest", ProfilerCategory.Integration);
  public static final ProfilerTag REST_OPERATION = new ProfilerTag("RestOperation", ProfilerCategory.Integration);
  public static final ProfilerTag REST_DESERIALIZATION = new ProfilerTag("RestDeserialization", ProfilerCategory.Integration);
  public static final ProfilerTag REST_OPERATION_EXECUTION = new ProfilerTag("RestExecution", ProfilerCategory.Integration);
  public static final ProfilerTag REST_WRAP_RESULT = new ProfilerTag("RestWrapResult", ProfilerCategory.Integration);
  public static final ProfilerTag REST_SERIALIZATION = new ProfilerTag("RestSerialization", ProfilerCategory.Integration);
  public static final ProfilerTag SEARCH_COLUMN_DENORM = new ProfilerTag("SearchColumnDenorm");
  public static final ProfilerTag SEARCH_COLUMN_DENORM_TEMP_TABLE = new ProfilerTag("SearchColumnDenormTempTable");
  public static final ProfilerTag CLUSTER_MESSAGE_RECEIVED = new ProfilerTag( "ClusterMessageReceive" );
  public static final ProfilerTag LEASE_MGR = new ProfilerTag("LeaseMgr");
  /**
   * This is the last tag constant. Those below are plain strings, not tags.
   */
  public static final ProfilerTag GOSU_SERVLET = new ProfilerTag("GosuServlet");

  
  /**
   * These two labels are plain String constants, not ProfilerTag instances. They have no frame
   * stack and no category, and isDBTag can never match them.
   */
  public static final String ALL_ENTRY_POINTS_AGGREGATED = "All Entry Points (Aggregated)";
  public static final String ALL_ENTRY_POINTS_SEPARATELY = "All Entry Points (Separately)";
  
  /**
   * This field holds the open frames for this tag object, innermost on top. It starts empty, and
   * enter fills it the first time get returns null. Because it is an instance field, each of the
   * static tags above owns a separate holder.
   */
  private ScopedThreadLocal<Stack<ProfilerFrame>> _framesPerThread = new ScopedThreadLocal<Stack<ProfilerFrame>>();

  /**
   * This public constructor passes only the name to ProfilerTagBase. No category is given here, so
   * any default is up to the base class.
   */
  public ProfilerTag(String name) {
    super(name);
  }

  /**
   * This constructor is package-private, so only code in gw.api.profiler can attach a
   * ProfilerCategory to a tag.
   */
  ProfilerTag(String name, ProfilerCategory profilerCategory) {
    super(name, profilerCategory);
  }

  /**
   * The frame comes from Profiler.push first, and only then is it recorded here. If push throws,
   * the stack is left unchanged, and an exit call would have nothing of this entry to pop. Each
   * call pushes one frame, so entering the same tag twice leaves two frames that need two exits.
   */
  @Override
  public void enter() {
    ProfilerFrame frame = Profiler.push(this);
    // The holder returns null until something has been set, so the first enter on a tag through
    // this holder creates the stack.
    Stack<ProfilerFrame> stack = _framesPerThread.get();
    if (stack == null) {
      stack = new Stack<ProfilerFrame>();
      // The new stack is stored before the push, so later calls to get, and therefore exit and
      // getCurrentFrame, find the same stack object.
      _framesPerThread.set(stack);
    }
    // The newest frame goes on top, and that is the one getCurrentFrame and the delegating methods
    // below will act on until a matching exit.
    stack.push(frame);
  }

  /**
   * This removes the innermost frame opened by enter and hands it back to Profiler.pop. It is the
   * counterpart of enter. Frames leave in reverse order: after enter, enter, exit, the frame from
   * the first enter is current again.
   */
  @Override
  public void exit() {
    Stack<ProfilerFrame> stack = _framesPerThread.get();
    // A missing stack and an empty stack both mean that exit was called more often than enter for
    // this holder. The code throws rather than calling Profiler.pop with no frame.
    if (stack == null || stack.size() == 0) {
      throw new IllegalStateException("Unbalanced exit from profiler tag");
    }
    // The pop happens before Profiler.pop runs. If Profiler.pop throws, the frame has already left
    // this stack.
    Profiler.pop(stack.pop());
  }
  
  /**
   * This returns the top of this tag's stack without removing it. When enter has not run, or every
   * frame has been exited, the shared empty frame from EmptyProfilerFrame is returned, so this
   * method itself never returns null.
   */
  @Override
  public ProfilerFrame getCurrentFrame(){
    Stack<ProfilerFrame> stack = _framesPerThread.get();
    // Both the null and the zero-size checks are needed. A stack that once held frames and was
    // fully drained by exit stays non-null but empty.
    if (stack == null || stack.size() == 0)  {
      return EmptyProfilerFrame.DEFAULT_EMPTY_PROFILER_FRAME;
    }
    // peek leaves the frame in place, so repeated reads see the same frame until the next enter or
    // exit.
    return stack.peek();
  }

  /**
   * Like each method down to setPropertyValue, this forwards to getCurrentFrame. It therefore
   * reads the innermost open frame, or the empty fallback when no frame is open.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public List<ProfilerFrame> getChildren() {
    return getCurrentFrame().getChildren();
  }

  /**
   * This reports the current frame's children elapsed time. It is not added up here, but comes
   * straight from the frame object.
   */
  public int getChildrenElapsedTime() {
    return getCurrentFrame().getChildrenElapsedTime();
  }

  /**
   * This looks up a counter on the innermost open frame only. A counter set on an outer frame of
   * the same tag is not seen while an inner frame is open.
   */
  public int getCounterValue(String counterName) {
    return getCurrentFrame().getCounterValue(counterName);
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public int getElapsedTime() {
    return getCurrentFrame().getElapsedTime();
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public int getFrameTime() {
    return getCurrentFrame().getFrameTime();
  }

  /**
   * Child counting is done by the frame. This method only chooses which frame to ask: the top of
   * this tag's stack.
   */
  public int getNumChildren() {
    return getCurrentFrame().getNumChildren();
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public int getOffset() {
    return getCurrentFrame().getOffset();
  }

  /**
   * The parent reported here is the frame's own parent link, which can differ from the frame below
   * it on this stack. That happens when another tag was entered in between.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public ProfilerFrame getParent() {
    return getCurrentFrame().getParent();
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public String getPath() {
    return getCurrentFrame().getPath();
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public Map<String, Object> getPropertiesAndCounters() {
    return getCurrentFrame().getPropertiesAndCounters();
  }

  /**
   * The property is read from whichever frame is on top at the moment of the call. After exit the
   * same name may give a different result.
   */
  public String getPropertyValue(String name) {
    return getCurrentFrame().getPropertyValue(name);
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public ProfilerTag getTag() {
    return getCurrentFrame().getTag();
  }

  /**
   * hasCounter and getCounterValue both go through getCurrentFrame. A check followed by a read
   * sees the same frame only if no enter or exit on this tag runs in between.
   */
  public boolean hasCounter(String counterName) {
    return getCurrentFrame().hasCounter(counterName);
  }

  public boolean hasProperty(String propertyName) {
    return getCurrentFrame().hasProperty(propertyName);
  }

  /**
   * The increment is applied to the current frame, and the frame's return value is passed through
   * unchanged. With no frame open, the call goes to the empty fallback frame.
   */
  public int incrementCounter(String counterName) {
    return getCurrentFrame().incrementCounter(counterName);
  }
  
  /**
   * This asks the current frame whether it is closed. When nothing is open, it asks the empty
   * fallback instead.
   */
  public boolean isClosed() {
    return getCurrentFrame().isClosed();
  }

  /**
   * The value is written to the innermost open frame. Outer frames of the same tag keep their own
   * counters.
   */
  public void setCounterValue(String counterName, int value) {
    getCurrentFrame().setCounterValue(counterName, value);
  }
  
  /**
   * Adds a Boolean property to the current frame
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public void setProperty(String propertyName) {
    // This is the one-argument form, with no value passed. Which frame receives the property
    // follows the same top-of-stack rule as the other setters.
    getCurrentFrame().setProperty(propertyName);
  }

  /**
   * This is a CharSequence, not a String. The conversion, if any, is left to the frame's
   * setPropertyValue.
   */
  public void setPropertyValue(String propertyName, CharSequence value) {
    getCurrentFrame().setPropertyValue(propertyName, value);
  }
  
  /**
   * The check compares references, not names or categories, so only these three static instances
   * give true. For example, new ProfilerTag("ExecuteQuery") gives false, and so does
   * SELECT_INTEGER_TAG despite its Database category. Passing null gives false without
   * dereferencing anything.
   */
  public static boolean isDBTag(ProfilerTag tag) {
    return tag == EXECUTE_QUERY_TAG || tag == EXECUTE_UPDATE_TAG || tag == EXECUTE_BATCH_UPDATE_TAG;
  }

  /**
   * In try-with-resources, this closes the frame currently on top of this tag's stack, or the
   * empty fallback frame when none is open. The stack is not popped, so a frame closed this way
   * stays current until exit removes it.
   */
  @Override
  public void close() {
    getCurrentFrame().close();

  }
}
