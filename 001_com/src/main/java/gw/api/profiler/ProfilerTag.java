/*
 * Defines named profiler tags as public constants, each pairing a short name with a description,
 * and lets each tag also act as a ProfilerFrame. The tag stands for whatever frame it most
 * recently opened on the calling thread. enter asks Profiler to push a frame for the tag and
 * records that frame on a per-thread stack kept by the tag itself. exit pops that stack and hands
 * the frame back to Profiler.pop, so enter and exit must be balanced per thread and per tag. Every
 * frame query or mutator is forwarded to getCurrentFrame, which falls back to a shared empty frame
 * when the thread has nothing open for this tag.
 */
package gw.api.profiler;

import com.elnovio.commons.profiler.EmptyProfilerFrame;
import com.elnovio.util.ScopedThreadLocal;

import gw.lang.IReentrant;
import gw.util.Stack;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

/**
 * One tag instance can be entered several times on the same thread: each enter pushes a new frame
 * and each exit removes the newest one. Nested uses of a single tag therefore form a last-in,
 * first-out sequence, and the frame methods always see the innermost open frame.
 */
public final class ProfilerTag extends ProfilerTagBase implements IReentrant, ProfilerFrame {

  /**
   * A tag which represents no value.  Effectively equivalent to <b>null</b> except that we
   * can create a frame.
   */
  public static final ProfilerTag NULL = new ProfilerTag("<entry>", "null value for profiler tag");

  /**
   * Every constant below goes through the public constructor, so a null description would throw
   * while the class is being initialized. The validate override in this class does not look at the
   * name, and several constants share the same description text, such as "Executes a DB Query".
   */
  public static final ProfilerTag ACTION_SERVLET_INIT_THREAD = new ProfilerTag("ActionServletInitializationThread", "Action servlet initialization thread");
  public static final ProfilerTag DB_CONSISTENCY_CHECKS = new ProfilerTag("DBConsistencyChecks", "Run database consistency checks");
  public static final ProfilerTag DB_STATISTICS = new ProfilerTag("DBStatistics", "Calculate database statistics");
  public static final ProfilerTag DATA_DISTRIBUTION = new ProfilerTag("DataDistribution", "Generate data distribution");
  public static final ProfilerTag DB_PERFORMANCE_TESTER = new ProfilerTag("DbPerformanceTester", "DB Performance Tester thread");
  public static final ProfilerTag DB_PERFORMANCE_TESTER_LOAD_DATA = new ProfilerTag("DbPerformanceTesterLoadData", "DB Performance Tester load data thread");
  public static final ProfilerTag DB_RESET_TOOL = new ProfilerTag("DbResetTool", "DB Reset Tool");
  /**
   * The first constructor argument is the short tag name and the second is the human-readable
   * description; only the second is checked by validateDescription in this class.
   */
  public static final ProfilerTag EXECUTE_DATABASE_QUERY_TAG = new ProfilerTag("ExecuteDatabaseQuery", "Executes a database query");
  public static final ProfilerTag EXECUTE_EVENTS_STEP_TAG = new ProfilerTag("ExecuteEventsStep", "Executes all widget events queued during this request");
  public static final ProfilerTag FORKED_TRANSACTION_THREAD = new ProfilerTag("ForkedTransactionThread", "Forked transaction thread");
  public static final ProfilerTag ISO_MESSAGE_SINK_TIMEOUT = new ProfilerTag("ISOMessageSinkTimeout", "Thread for ISO Message sink timeout");
  public static final ProfilerTag MEMORY_USAGE_MONITOR = new ProfilerTag("MemoryUsageMonitor", "Memory usage monitor thread");
  public static final ProfilerTag PING_THREAD = new ProfilerTag("PingThread", "Ping thread");
  public static final ProfilerTag PROCESS_MONITOR_THREAD = new ProfilerTag("ProcessMonitorThread", "Process monitor thread");
  public static final ProfilerTag PROCESS_WAITER = new ProfilerTag("ProcessWaiter", "Process Waiter thread");
  public static final ProfilerTag RUN_LEVEL_THREAD = new ProfilerTag("RunLevelThread", "Thread for switching runlevels");
  public static final ProfilerTag RUN_TESTS = new ProfilerTag("RunTests", "Run one or more Elnovio Tests");
  public static final ProfilerTag SERVER_INITIALIZATION = new ProfilerTag("ElnovioServerInitialization", "GenericStartupServlet.init()");
  public static final ProfilerTag SERVER_SHUTDOWN = new ProfilerTag("ElnovioServerShutdown", "Server shutdown thread");
  public static final ProfilerTag SPAWN_INITIALIZATION_THREAD = new ProfilerTag("ElnovioInitializationThread", "Initialization thread spawned in InitTab");
  public static final ProfilerTag START_SERVER_OUTSIDE_SERVLET_CONTAINER = new ProfilerTag("StartOutsideServletContainer", "Start Elnovio outside a servlet container");
  public static final ProfilerTag TASK_QUEUE = new ProfilerTag("TaskQueue", "Task Queue Thread");
  public static final ProfilerTag FOR_TESTS_ONLY = new ProfilerTag("Test", "For testing only");
  public static final ProfilerTag TEST_HARNESS_HELPER = new ProfilerTag("TestHarnessHelper", "Test Harness helper thread");
  public static final ProfilerTag UDP_LISTENER = new ProfilerTag("UdpListener", "UDP Listener thread");
  public static final ProfilerTag WORKFLOW_MONITOR = new ProfilerTag("WorkflowMonitor", "Workflow monitor thread");
  /**
   * Constants are grouped loosely by area (threads, bundle writing, connection pooling,
   * messaging), but their order in the file has no effect on behaviour; each is an independent
   * instance with its own per-thread frame stacks.
   */
  public static final ProfilerTag ACQUIRE_LOCK_TAG = new ProfilerTag("AcquireLock", "Acquires a lock on the database");
  public static final ProfilerTag ALL_NAMES_FOR_BEAN = new ProfilerTag("AllDisplayNamesForBean", "Gets all display names for a bean");
  public static final ProfilerTag BATCH_PROCESS = new ProfilerTag("BatchProcess", "Runs a batch job");
  public static final ProfilerTag BATCH_PROCESS_PHASE = new ProfilerTag("BatchProcessPhase", "A phase in a batch process");
  public static final ProfilerTag WORKER_PROCESS_PHASE = new ProfilerTag("WorkerProcessPhase", "A phase in the processing of a work item");
  public static final ProfilerTag WORK_QUEUE_WRITER_SETUP_PHASE = new ProfilerTag("WorkQueueWriterSetup", "The setup phase in a work queue writer");
  public static final ProfilerTag WORK_QUEUE_WRITER_LOOP_PHASE = new ProfilerTag("WorkQueueWriterLoop", "The loop phase in a work queue writer");
  public static final ProfilerTag WORK_QUEUE_WRITER_CLEANUP_PHASE = new ProfilerTag("WorkQueueWriterCleanup", "The cleanup phase in a work queue writer");
  public static final ProfilerTag WORKER_RUNNER = new ProfilerTag("WorkerRunner", "A Worker in a distributed work queue");
  public static final ProfilerTag WORKER_CHECKOUT_WORK_ITEMS = new ProfilerTag("WorkerCheckoutWorkItems", "Checking out of work items");
  public static final ProfilerTag WORKER_PROCESS_WORK_ITEM = new ProfilerTag("WorkerProcessWorkItem", "Processing of a work item");
  public static final ProfilerTag BUILD_LOCATION_TAG = new ProfilerTag("BuildLocation", "Returns a new copy of a location");
  public static final ProfilerTag BUILD_SECTION_TAG = new ProfilerTag("BuildSection", "Returns a new copy of a section");
  public static final ProfilerTag CHANGE_RUNLEVEL = new ProfilerTag("RunlevelChange", "Changes the runlevel of the application");
  public static final ProfilerTag CLOSE_CONNECTION = new ProfilerTag("CloseConnection", "Closes a connection to the database");
  public static final ProfilerTag COLLECT_OUT_OF_SEQUENCE_CHANGE_DIFFS = new ProfilerTag("CollectOutOfSequenceChangeDiffs", "Collects the differences across all the revisions of an out-of-sequence job.");
  public static final ProfilerTag COMMIT_TAG = new ProfilerTag("Commit", "Commits an open transaction");
  public static final ProfilerTag COMPRESS_REVISABLES = new ProfilerTag("BundlerWriter_CompressRevisablesMarkedForCompression", "Compresses revisable object graphs during bundle commit");
  public static final ProfilerTag CREATE_ITERATOR_DATA_LIST = new ProfilerTag("CreateIteratorDataList", "Creates an instance of the IteratorData interface that stores all data entirely in an in-memory list");
  public static final ProfilerTag CREATE_ITERATOR_DATA_QP = new ProfilerTag("CreateIteratorDataQueryProcessor", "Creates an instance of the IteratorData interface that does filtering, paging, and sorting via database queries");
  public static final ProfilerTag CREATE_NEW_BRANCH = new ProfilerTag("CreateNewBranch", "Creates a new draft revision on a new branch by copying some revision from the main branch.");
  public static final ProfilerTag CREATE_SUPERSEDING_REVISIONS = new ProfilerTag("CreateSupersedingRevisions", "Creates the superseding revisions of an out-of-sequence job.");
  public static final ProfilerTag DAEMONS_ENTER = new ProfilerTag("EnterDaemons", "Enters the daemons runlevel");
  public static final ProfilerTag DAEMONS_LEAVE = new ProfilerTag("LeaveDaemons", "Leaves the daemons runlevel");
  public static final ProfilerTag STARTABLE_PLUGINS_START = new ProfilerTag("StartStartablePlugins", "Starts all startable plugins");
  public static final ProfilerTag STARTABLE_PLUGINS_STOP = new ProfilerTag("StopStartablePlugins", "Stops all startable plugins");
  /**
   * The DBCP_* tags and the EXTERNAL_CONN_POOL_* tags cover the same connection steps for two
   * different pool setups; each has its own per-thread stack, so entering one never changes the
   * current frame seen by another.
   */
  public static final ProfilerTag DBCP_ACTIVATE_CONN = new ProfilerTag("DBCPActivateConn", "Activates a poolable connection");
  public static final ProfilerTag DBCP_DESTROY_CONN = new ProfilerTag("DBCPDestroyConn", "Closes and disposes of a poolable connection");
  public static final ProfilerTag DBCP_GET_NEW_CONN = new ProfilerTag("DBCPGetNewConn", "Creates and initializes a new connection to the database");
  public static final ProfilerTag DBCP_GET_NEW_CONN_FROM_DATABASE = new ProfilerTag("DBCPGetNewConnFromDatabase", "Creates a new connection to the database");
  public static final ProfilerTag DBCP_INIT_NEW_CONN = new ProfilerTag("DBCPInitNewConn", "Initializes a connection to the database");
  public static final ProfilerTag EXTERNAL_CONN_POOL_INIT_NEW_CONN = new ProfilerTag("ExtPoolInitNewConn", "Initializes a connection to the database from an externally managed connection pool");
  public static final ProfilerTag EXTERNAL_CONN_POOL_INIT_NEW_CONN_SET_STATEMENT = new ProfilerTag("ExecuteSetStatement", "Connection initialization statement");
  public static final ProfilerTag EXTERNAL_CONN_POOL_INIT_NEW_CONN_CHECK_STATEMENT = new ProfilerTag("ExecuteCheckStatement", "Check connection initialization setting");
  public static final ProfilerTag DBCP_PASSIVATE_CONN = new ProfilerTag("DBCPPassivateConn", "Cleans up a DB connection");
  public static final ProfilerTag DBCP_VALIDATE_CONN = new ProfilerTag("DBCPValidateConn", "Validates a DB connection");
  public static final ProfilerTag DELETE_SUPERSEDING_REVISIONS = new ProfilerTag("DeleteSupersedingRevisions", "Deletes all superseding revisions of an out-of-sequence job.");
  public static final ProfilerTag EXECUTE_BATCH_UPDATE_TAG = new ProfilerTag("ExecuteBatchUpdate", "Executes a batch update");
  /**
   * The names in this group carry a BundleWriter_ or BundlerWriter_ prefix exactly as written;
   * these strings are what is stored as the tag name, so they must be used as spelled.
   */
  public static final ProfilerTag EXECUTE_CALLBACKS = new ProfilerTag("BundleWriter_ExecuteCallbacks", "Commits a bundle to the database");
  public static final ProfilerTag EXECUTE_INTERNAL_FIELD_CALLBACKS = new ProfilerTag("BundleWriter_ExecuteInternalFieldsCallbacks", "Executes internal field callbacks during bundle commit (sets create/update times, bumps version numbers etc.)");
  public static final ProfilerTag EXECUTE_QUERY_TAG = new ProfilerTag("ExecuteQuery", "Executes a SQL stored procedure");
  public static final ProfilerTag EXECUTE_RULE_TAG = new ProfilerTag("ExecuteRule", "Executes rules");
  public static final ProfilerTag EXECUTE_RULES_TAG = new ProfilerTag("ExecuteRuleSet", "Executes a rule set");
  public static final ProfilerTag EXECUTE_SINGLE_TAG = new ProfilerTag("ExecuteSingleStatementTransaction", "Executes a single SQL statement in its own transaction");
  public static final ProfilerTag EXECUTE_UPDATE_TAG = new ProfilerTag("ExecuteUpdate", "Executes a SQL Update command");
  public static final ProfilerTag FLUSH_TAG = new ProfilerTag("Flush", "Writes a bundle to the database");
  public static final ProfilerTag GENERATE_EVENTS = new ProfilerTag("GenerateEvents", "Generate events");
  public static final ProfilerTag GENERATE_MESSAGES_TAG = new ProfilerTag("GenerateMessages", "Generates messages for a bundle");
  public static final ProfilerTag GENERATE_PAYLOAD = new ProfilerTag("GeneratePayload", "Generates a payload");
  public static final ProfilerTag GENERIC_FINDER_TAG = new ProfilerTag("GenericFinder", "GenericFinder");
  public static final ProfilerTag GET_BATCH_ITERATOR = new ProfilerTag("GetBatchIterator", "Gets the batch iterator for an escalation monitor");
  public static final ProfilerTag GET_CONNECTION = new ProfilerTag("GetConnection", "Gets a connection to the database");
  public static final ProfilerTag GET_PREPARED_STMT_TAG = new ProfilerTag("GetPreparedStmt", "Gets a prepared statement from the connection");
  public static final ProfilerTag GET_READ_CONNECTION_TAG = new ProfilerTag("GetReadConnection", "Gets a connection to the DB for reading");
  public static final ProfilerTag GET_WRITE_CONNECTION_TAG = new ProfilerTag("GetWriteConnection", "Gets a connection to the DB for writing.");
  public static final ProfilerTag HANDLE_REVISIONING_BEANS = new ProfilerTag("BundleWriter_HandleRevisioningBeans", "Set revisioning properties on all revision-dependent entities not on the main branch.");
  public static final ProfilerTag HAS_NEXT = new ProfilerTag("HasNext", "Investigates an iterator for an escalation monitor has more operations");
  public static final ProfilerTag INSERT_INTO_MAIN_BRANCH = new ProfilerTag("InsertIntoMainBranch", "Inserts a full copy of a revision into the main branch between two other revisions.");
  public static final ProfilerTag INSERT_UPDATE_ARRAY_TAG = new ProfilerTag("InsertUpdateArrays", "Writes bean array inserts and updates");
  public static final ProfilerTag ITERATOR_NEXT = new ProfilerTag("IteratorNext", "Gets the next value from an iterator for an escalation monitor");
  public static final ProfilerTag LOAD_BEANS_TAG = new ProfilerTag("LoadBeans", "Load beans");
  public static final ProfilerTag REFRESH_BEANS_TAG = new ProfilerTag("RefreshBeans", "Refresh beans");
  public static final ProfilerTag LOAD_BEANS_WITH_FK_TAG = new ProfilerTag("LoadBeanWithForeignKeyTo", "Loads a bean via a foreign key");
  public static final ProfilerTag LOAD_BEAN_REV_TAG = new ProfilerTag("LoadBeanWithRevsion", "Load Bean Revision");
  public static final ProfilerTag LOAD_BEAN_TAG = new ProfilerTag("LoadBean", "Loads a Bean");
  public static final ProfilerTag LOAD_CURRENT_CONFLICTING_BEANS_TAG = new ProfilerTag("LoadCurrentConflictingVersionableBeans", "Finds conflicting beans");
  public static final ProfilerTag LOAD_JOIN_ARRAY_TAG = new ProfilerTag("LoadJoinArray", "Loads a join array");
  public static final ProfilerTag LOAD_REVISION_DEPENDENT_ARRAY_TAG = new ProfilerTag("LoadRevisionDependentArray", "Loads a revision-dependent array");
  public static final ProfilerTag LOAD_REVISION_INDEPENDENT_ARRAY_TAG = new ProfilerTag("LoadRevisionIndependentArray", "Loads a revision-independent array");
  public static final ProfilerTag LOAD_VIRTUAL_ARRAY_KEY_LIST_TAG = new ProfilerTag("LoadVirtualArrayKeyList", "Loads a virtual array key list");
  public static final ProfilerTag LOAD_VIRTUAL_ARRAY_TAG = new ProfilerTag("LoadVirtualArray", "Loads a virtual array");
  public static final ProfilerTag MENU_TAG = new ProfilerTag("Menu", "Renders a menu for display");
  public static final ProfilerTag MERGE_OUT_OF_SEQUENCE_CHANGES_FORWARD = new ProfilerTag("MergeOutOfSequenceChangesForward", "Merges the changes from the head revision of an out-of-sequence job to the superseding revisions.");
  public static final ProfilerTag MULTIUSER_ENTER = new ProfilerTag("EnterMultiUser", "Enters the multiuser runlevel");
  public static final ProfilerTag MULTIUSER_LEAVE = new ProfilerTag("LeaveMultiUser", "Leaves the multiuser runlevel");
  public static final ProfilerTag NAME_FOR_BEAN = new ProfilerTag("DisplayNameForBean", "Gets the display name for a bean");
  public static final ProfilerTag NAME_FOR_QUERY_ROW = new ProfilerTag("DisplayNameForQuery", "Gets the display name for a query row");
  public static final ProfilerTag NODAEMONS_ENTER = new ProfilerTag("EnterNoDaemons", "Enters the nodaemons runlevel");
  public static final ProfilerTag NODAEMONS_LEAVE = new ProfilerTag("LeaveNoDaemons", "Leaves the nodaemons runlevel");
  public static final ProfilerTag ONE_OPERATION = new ProfilerTag("DoOneOperation", "Performs one operation in a transaction on a bundle");
  public static final ProfilerTag POPULATE_BEAN = new ProfilerTag("PopulateBean", "Populates a bean with legal values");
  public static final ProfilerTag POSTSTARTUP = new ProfilerTag("PostStartupSanityChecks", "Runs post-startup sanity checks");
  public static final ProfilerTag PREP_BUNDLE_POST_ID = new ProfilerTag("BundlerWriter_PrepareBundleForWritePostIDGeneration", "Executes after commit callbacks");
  public static final ProfilerTag PREP_BUNDLE_PRE_ID = new ProfilerTag("BundlerWriter_PrepareBundleForWritePreIDGeneration", "Executes before commit callbacks");
  public static final ProfilerTag PRESTARTUP = new ProfilerTag("PreStartupSanityChecks", "Runs pre-startup sanity checks");
  public static final ProfilerTag PROFILER_AGGREGATE_DATA = new ProfilerTag("ProfilerAggregateData", "Aggregates data from several peiods in the DB");
  public static final ProfilerTag PROFILER_TO_STRING = new ProfilerTag("ProfilerToString", "Describes profile data");
  public static final ProfilerTag PROMOTE_TO_MAIN_BRANCH = new ProfilerTag("PromoteToMainBranch", "Promotes a revision to the main branch using delta encoding to reduce the number of new/modified rows in the database.");
  public static final ProfilerTag QUERY_ROW = new ProfilerTag("QueryRow", "Extracts the value of a column from a QueryRow of listview data");
  public static final ProfilerTag READ_HANDLER_TAG = new ProfilerTag("ReadHandler", "Executes a DB query");
  public static final ProfilerTag READ_ROWS = new ProfilerTag("ReadRows", "Reads rows from a ResultSet");
  public static final ProfilerTag READ_TYPES_TAG = new ProfilerTag("ReadTypes", "Executes a DB Query");
  public static final ProfilerTag REMOVE_JOIN_ARRAYS_TAG = new ProfilerTag("RemoveJoinArrays", "Writes bean array deletions");
  public static final ProfilerTag REQUEST_TAG = new ProfilerTag("Request", "Processes a HTTP Request");
  public static final ProfilerTag RETIRE_INSERT_UPDATE_REMOVE_BEANS_TAG = new ProfilerTag("RetireInsertUpdateRemoveBeans", "Retire Insert Update Remove Beans");
  public static final ProfilerTag ROLLBACK_TAG = new ProfilerTag("Rollback", "Rolls back an open transaction");
  public static final ProfilerTag RUN_LIFECYCLE_STEPS = new ProfilerTag("RunLifecycleSteps", "Executes a step in the lifecycle of a HTTP request");
  public static final ProfilerTag PRE_RENDER_LOCATION = new ProfilerTag("PreRenderLocation", "Prerender call for a location");
  public static final ProfilerTag RENDER_LOCATION = new ProfilerTag("RenderLocation", "Render call for a location");
  public static final ProfilerTag SELECT_INTEGER_TAG = new ProfilerTag("SelectInteger", "Executes a DB Query");
  public static final ProfilerTag SESSION_TAG = new ProfilerTag("Session", "Executes a block of code within a transaction");
  public static final ProfilerTag SET_INSERTED_BEAN_IDS = new ProfilerTag("BundleWriter_SetInsertedBeanIDs", "Set the ids on all the newly inserted beans");
  public static final ProfilerTag SOAP_TAG = new ProfilerTag("Soap", "Processes a SOAP Request");
  public static final ProfilerTag SOAP_BODY_TAG = new ProfilerTag("SoapBody", "Executes the body of a SOAP Request");
  public static final ProfilerTag SOAP_DESERIALIZE_TAG = new ProfilerTag("Soap_Deserialization", "Process SOAP Deserialization");
  public static final ProfilerTag SOAP_SERIALIZE_TAG = new ProfilerTag("Soap_Serialization", "Process SOAP Serialization");
  public static final ProfilerTag SUMMARIZE_PROFILER_DATA = new ProfilerTag("SummarizeProfilerData", "Gets profile data from an arbitrary period from the DB and then aggregates it");
  public static final ProfilerTag UPDATE_TAG = new ProfilerTag("Update", "Executes a DB update");
  public static final ProfilerTag WRITE_BEANS = new ProfilerTag("BundleWriter_WriteBeans", "Commits a bundle to the DB");
  public static final ProfilerTag WRITE_TO_BCP_FILE = new ProfilerTag("WriteToBCPFile", "Writes changes beans to a file");
  public static final ProfilerTag PLUGIN = new ProfilerTag("Plugin", "Executes a plugin");
  public static final ProfilerTag SET_BUNDLE_TO_NULL = new ProfilerTag("SetBundleToNull", "Set bundle to null");
  public static final ProfilerTag ROUND_ROBIN_GROUP_SELECTOR = new ProfilerTag("RoundRobinGroupSelector", "Task to select a group by round-robin assignment");
  public static final ProfilerTag ROUND_ROBIN_USER_SELECTOR = new ProfilerTag("RoundRobinUserSelector", "Task to select a user by round-robin assignment");
  public static final ProfilerTag ASSIGN_LIST_ITEMS_IN_QUEUE = new ProfilerTag("AssignListItemsInQueueToUser", "Thread for assigning a list of items from a queue");
  public static final ProfilerTag ASSIGN_NEXT_ITEM_IN_QUEUE = new ProfilerTag("AssignNextItemInQueueToUser", "Thread for assigning the next item in a queue");
  public static final ProfilerTag BATCH_PROCESS_INSTRUMENTATION = new ProfilerTag("BatchProcessInstrumentation", "Thread for flushing the batch process instrumentation");
  public static final ProfilerTag DISTRIBUTED_KEY_ALLOCATOR = new ProfilerTag("DistributedKeyAllocator", "Thread used for allocating a new block of keys");
  public static final ProfilerTag ARCHIVE_DATABASE_SETUP = new ProfilerTag("ArchiveDatabaseSetup", "Setup archive database");
  public static final ProfilerTag GOSU_METHOD_WRAPPER = new ProfilerTag("GosuMethodWrapper", "Wrapper call to Gosu method for profiling");
  public static final ProfilerTag MESSAGE_WRITER = new ProfilerTag("MessageWriter", "Thread that writes to a message destination");
  public static final ProfilerTag MESSAGE_SENDER = new ProfilerTag("MessageSender", "Thread to send a message");
  public static final ProfilerTag MESSAGE_PLUGIN_CALLBACK = new ProfilerTag("MessagePluginCallback", "MessagePluginCallback");
  /**
   * The messaging tag names use a hyphen between "Messaging" and the step, while the descriptions
   * use a colon; only the first argument is the tag name.
   */
  public static final ProfilerTag MESSAGING_BEFORE_SEND = new ProfilerTag("Messaging-BeforeSend", "Messaging:BeforeSend");
  public static final ProfilerTag MESSAGING_EXECUTE_MESSAGE_UPDATE = new ProfilerTag("Messaging-ExecuteMessageUpdate", "Messaging:ExecuteMessageUpdate");
  public static final ProfilerTag MESSAGING_SEND_AND_AFTER_SEND = new ProfilerTag("Messaging-SendAndAfterSend", "Messaging:SendAndAfterSend");
  public static final ProfilerTag AUTOMATED_MESSAGE_RETRY = new ProfilerTag("Messaging-AutomatedMessageReply", "Messaging:AutomatedMessageReply");
  public static final ProfilerTag MESSAGING_GET_PRIMARY = new ProfilerTag("Messaging-GetPrimary", "Messaging:GetPrimary");
  public static final ProfilerTag MESSAGING_GET_CROSSPRIMARY = new ProfilerTag("Messaging-GetCrossPrimary", "Messaging:GetCrossPrimary");
  public static final ProfilerTag MESSAGING_WAITUNTILEMPTY = new ProfilerTag("Messaging-WaitUntilEmpty", "Messaging:WaitUntilEmpty");
  public static final ProfilerTag STARTABLE_PLUGIN = new ProfilerTag("StartablePlugin", "Start execution in StartablePlugin");

  /**
   * Plain strings, not ProfilerTag instances, so they cannot be entered or exited and carry no
   * frame state.
   */
  public final static String ALL_ENTRY_POINTS_AGGREGATED = "All Entry Points (Aggregated)";

  public final static String ALL_ENTRY_POINTS_SEPARATELY = "All Entry Points (Separately)";

  /**
   * Held per tag instance, so each tag keeps its own mapping from thread to frame stack and frames
   * opened under different tags on one thread never mix. The stack for a thread is created lazily
   * by the first enter on that thread; until then get returns null, which exit and getCurrentFrame
   * both treat like an empty stack.
   */
  private ScopedThreadLocal<Stack<ProfilerFrame>> _framesPerThread = new ScopedThreadLocal<Stack<ProfilerFrame>>();

  /**
   * Name and description go straight to init inherited from ProfilerTagBase; the checking this
   * class adds is the validate override below.
   */
  public ProfilerTag(String name, String description) {
    super();
    init(name, description);
  }

  /**
   * The name argument is deliberately ignored here: only a null description is rejected, so any
   * name, including an empty or duplicate one, passes this check.
   */
  @Override
  protected void validate(String name, String description) {
    validateDescription(description);
  }

  /**
   * Throws for null only; an empty description string is accepted. Because the constant fields
   * call the constructor, a failure here surfaces as an error during class initialization of
   * ProfilerTag.
   */
  protected void validateDescription(String description) {
    if (description == null) {
      throw new RuntimeException("The description of a profiler tag must not be null");
    }
  }

  /**
   * Opens a new frame for this tag on the calling thread. Profiler.push runs first, so if it
   * throws, nothing is recorded on this tag's stack and no exit is owed. Example: calling enter
   * twice on one thread leaves a stack of size 2, and getCurrentFrame returns the second frame.
   */
  public void enter() {
    ProfilerFrame frame = Profiler.push(this);
    Stack<ProfilerFrame> stack = _framesPerThread.get();
    // First enter on this thread: build the stack and store it before pushing, so later calls on
    // the same thread find it through get.
    if (stack == null) {
      stack = new Stack<ProfilerFrame>();
      _framesPerThread.set(stack);
    }
    // The frame is kept here so that exit can pass the very same frame object back to
    // Profiler.pop.
    stack.push(frame);
  }

  /**
   * Closes the innermost frame this tag opened on the calling thread. Example: enter, enter, exit
   * leaves one frame on the stack, and getCurrentFrame then returns the frame from the first
   * enter.
   */
  public void exit() {
    Stack<ProfilerFrame> stack = _framesPerThread.get();
    // An exit with no matching enter on this thread, or one from a thread that never entered this
    // tag, fails fast here instead of popping a frame that belongs to someone else. The empty
    // stack object stays in the thread-local after the last exit and is reused by the next enter.
    if (stack == null || stack.size() == 0) {
      throw new IllegalStateException("Unbalanced exit from profiler tag");
    }
    // The frame is removed from this tag's stack before Profiler.pop is called, so if Profiler.pop
    // throws, the local stack has still moved back by one.
    Profiler.pop(stack.pop());
  }

  /**
   * Returns the top of this thread's stack without removing it. With no stack or an empty stack it
   * returns the shared EmptyProfilerFrame instance rather than null, so callers of the delegating
   * methods below never need a null check.
   */
  public ProfilerFrame getCurrentFrame() {
    Stack<ProfilerFrame> stack = _framesPerThread.get();
    if (stack == null || stack.size() == 0) {
      return EmptyProfilerFrame.DEFAULT_EMPTY_PROFILER_FRAME;
    }
    return stack.peek();
  }

  /**
   * All the ProfilerFrame methods from here on forward to getCurrentFrame, so their results depend
   * on which thread calls them and on how deeply this tag is nested there. On a thread with no
   * open frame for this tag they answer from the empty frame.
   */
  public List<ProfilerFrame> getChildren() {
    return getCurrentFrame().getChildren();
  }

  /**
   * Reports the child time of the innermost open frame, not a total across nested uses of this
   * tag; an outer frame of the same tag is reachable only after the inner one is exited.
   */
  public int getChildrenElapsedTime() {
    return getCurrentFrame().getChildrenElapsedTime();
  }

  /**
   * Counter lookups read from the current frame only; a counter set while an inner frame of this
   * tag was open is not visible here once that frame has been exited.
   */
  public int getCounterValue(String name) {
    return getCurrentFrame().getCounterValue(name);
  }

  /**
   * Elapsed time comes from the current frame's own bookkeeping; this class keeps no timing state
   * of its own.
   */
  public int getElapsedTime() {
    return getCurrentFrame().getElapsedTime();
  }

  public int getFrameTime() {
    return getCurrentFrame().getFrameTime();
  }

  public int getNumChildren() {
    return getCurrentFrame().getNumChildren();
  }

  public int getOffset() {
    return getCurrentFrame().getOffset();
  }

  /**
   * Returns the parent as recorded by the current frame, which may be a frame opened under a
   * different tag; this tag's own stack is not consulted for it.
   */
  public ProfilerFrame getParent() {
    return getCurrentFrame().getParent();
  }

  /**
   * The path is whatever the current frame reports; two threads inside this same tag can see
   * different paths.
   */
  public String getPath() {
    return getCurrentFrame().getPath();
  }

  public Map<String, Object> getPropertiesAndCounters() {
    return getCurrentFrame().getPropertiesAndCounters();
  }

  public String getPropertyValue(String property) {
    return getCurrentFrame().getPropertyValue(property);
  }

  /**
   * Delegates to the frame rather than returning this, so the answer comes from whatever frame is
   * current, or from the empty frame when none is open.
   */
  public ProfilerTag getTag() {
    return getCurrentFrame().getTag();
  }

  public boolean hasCounter(String name) {
    return getCurrentFrame().hasCounter(name);
  }

  public boolean hasProperty(String name) {
    return getCurrentFrame().hasProperty(name);
  }

  /**
   * Changes the counter on the innermost open frame only. With no frame open on this thread the
   * call goes to the empty frame, and its effect is whatever that class does.
   */
  public int incrementCounter(String name) {
    return getCurrentFrame().incrementCounter(name);
  }

  /**
   * Reports on the current frame; when nothing is open for this tag on the calling thread, the
   * answer comes from the empty frame instead.
   */
  public boolean isClosed() {
    return getCurrentFrame().isClosed();
  }

  /**
   * Setters follow the same routing as the getters: they write into the frame at the top of this
   * thread's stack, so the value is attached to the most recent enter that has not yet been
   * exited.
   */
  public void setCounterValue(String name, int value) {
    getCurrentFrame().setCounterValue(name, value);
  }

  public void setProperty(String name) {
    getCurrentFrame().setProperty(name);
  }

  /**
   * The value is passed through as a CharSequence; any conversion or copying is left to the
   * current frame's implementation.
   */
  public void setPropertyValue(String propertyName, CharSequence value) {
    getCurrentFrame().setPropertyValue(propertyName, value);
  }

  /**
   * Writes only the current frame as reported by its own write method; other frames on this tag's
   * stack are not written by this call.
   */
  public void write(PrintWriter writer) {
    getCurrentFrame().write(writer);
  }
}
