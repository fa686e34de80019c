/*
 * Builds a fixed set of SLF4J loggers as static fields when the class initializes, each made by
 * the inherited createLogger either from a bare category name or from a parent logger plus a child
 * name. Chaining parents this way yields a category tree, for example SERVER, then
 * SERVER_DATABASE, then SERVER_DATABASE_DATA_CONFLICT. Some parents used below, such as MESSAGING,
 * PLUGIN and TEST, are not declared in this class, so they resolve from its supertype. Fields
 * initialize in declaration order, so every parent must appear above its children.
 */
package com.elnovio.pl.system.logging;

import com.elnovio.pl.system.exception.ConcurrentDataChangeException;

import gw.pl.logging.LoggerCategory;
import gw.plugin.addressbook.IAddressBookAdapter;
import gw.plugin.approval.IApprovalAdapter;
import gw.plugin.contact.IContactSearchAdapter;
import gw.plugin.custompicker.ICustomPickerAdapter;
import gw.plugin.document.IDocumentMetadataSourceBase;

import org.apache.commons.lang.ClassUtils;
import org.slf4j.Logger;

/**
 * Only static fields and a no-op method are added; all logger construction goes through
 * createLogger from LoggerCategory.
 */
public class PLLoggerCategory extends LoggerCategory {
  // Calling this forces class initialization, which creates all loggers below.
  public static void load() {
  }

  /**
   * SYSOUT and SERVER are both created with the category name "Server". Whether they end up as the
   * same logger depends on createLogger.
   */
  public static final Logger SYSOUT = createLogger("Server");
  public static final Logger SERVER = createLogger("Server");
  public static final Logger UI = createLogger("UserInterface");
  public static final Logger UI_REQUEST = createLogger("UIRequest");
  /**
   * Child loggers take an already initialized parent. Moving a parent below its child is an
   * illegal forward reference and will not compile.
   */
  public static final Logger UI_PERFORMANCE = createLogger(UI, "Performance");
  public static final Logger UI_RENDER = createLogger(UI, "Render");
  public static final Logger PERF_ANALYZER = createLogger("PerfAnalyzer");
  public static final Logger USER = createLogger("User");
  public static final Logger APPLICATION = createLogger("Application");
  public static final Logger LDAP = createLogger("LDAP");
  public static final Logger STUDIO = createLogger("Studio");
  public static final Logger SECURITY = createLogger("Security");
  /**
   * SERVER roots the largest subtree here: database, lease, archiving, workflow, Solr and other
   * server-side categories all hang from it.
   */
  public static final Logger SERVER_RUNLEVEL = createLogger(SERVER, "RunLevel");
  public static final Logger SERVER_DATABASE = createLogger(SERVER, "Database");
  public static final Logger SERVER_DATABASE_DATA_CONFLICT = createLogger(SERVER_DATABASE, "DataConflict");
  public static final Logger SERVER_DATABASE_PERF_REPORT = createLogger(SERVER_DATABASE, "PerfReport");
  public static final Logger SERVER_DATABASE_STAGING = createLogger(SERVER_DATABASE, "Staging");
  public static final Logger SERVER_DATABASE_UPGRADE = createLogger(SERVER_DATABASE, "Upgrade");
  public static final Logger SERVER_PROFILER = createLogger(SERVER, "Profiler");
  /**
   * LEASE is itself a parent. LEASE_PREPROCESSOR further down sits three levels under SERVER,
   * going through LEASE and LEASE_MESSAGING.
   */
  public static final Logger LEASE = createLogger(SERVER, "LeaseMgr");
  public static final Logger LEASE_BATCH_PROCESSES = createLogger(LEASE, "BatchProcess");
  public static final Logger LEASE_MESSAGING = createLogger(LEASE, "Messaging");
  public static final Logger LEASE_PREPROCESSOR = createLogger(LEASE_MESSAGING, "Preprocessor");
  public static final Logger LEASE_PLUGINS = createLogger(LEASE, "Plugin");
  public static final Logger SERVER_BATCHPROCESS = createLogger(SERVER, "BatchProcess");
  public static final Logger DATA_DESTRUCTION_REQUEST = createLogger(SERVER, "DataDestructionRequest");
  public static final Logger ARCHIVING = createLogger(SERVER,"Archiving");
  public static final Logger ARCHIVING_GRAPH = createLogger(ARCHIVING,"Graph");
  public static final Logger ARCHIVING_DOCUMENT_UPGRADE = createLogger(ARCHIVING,"DocumentUpgrade");
  public static final Logger ARCHIVING_SUCCESS = createLogger(ARCHIVING, "Success");
  public static final Logger SERVER_ROLLING_UPGRADE = createLogger(SERVER, "RollingUpgrade");
  public static final Logger SERVER_CLUSTER = createLogger(SERVER, "Cluster");
  public static final Logger SERVER_WORKFLOW = createLogger(SERVER, "Workflow");
  public static final Logger SERVER_WORKFLOW_RESOURCECONTROLLER = createLogger(SERVER_WORKFLOW, "WorkflowResourceController");
  public static final Logger SERVER_PRELOAD = createLogger(SERVER, "Preload");
  public static final Logger SERVER_SERVLET = createLogger(SERVER, "Servlet");
  public static final Logger SOLR = createLogger(SERVER, "Solr");
  public static final Logger SOLR_INDEX = createLogger(SOLR, "SolrIndex");
  public static final Logger SOLR_QUERY = createLogger(SOLR, "SolrQuery");
  /**
   * MESSAGING is not declared in this class, so these four children depend on the inherited field
   * being initialized before this class's own initializer runs.
   */
  public static final Logger MESSAGING_EMAIL = createLogger(MESSAGING, "Email");
  public static final Logger MESSAGING_EVENTS = createLogger(MESSAGING, "Events");
  public static final Logger MESSAGING_METRO = createLogger(MESSAGING, "metro");
  public static final Logger MESSAGING_ISO = createLogger(MESSAGING, "ISO");
  public static final Logger PLUGIN_MGR = createLogger(PLUGIN, "PluginMgr");
  /**
   * ClassUtils.getShortClassName drops the package, so this child is named after the adapter
   * interface's simple name. Renaming the interface renames the logger category.
   */
  public static final Logger APPROVAL_ADAPTER = createLogger(PLUGIN, ClassUtils.getShortClassName(IApprovalAdapter.class));
  public static final Logger ADDRESSBOOK_ADAPTER = createLogger(PLUGIN, ClassUtils.getShortClassName(IAddressBookAdapter.class));
  public static final Logger CONTACT_SEARCH_ADAPTER = createLogger(PLUGIN, ClassUtils.getShortClassName(IContactSearchAdapter.class));
  public static final Logger CUSTOM_PICKER_ADAPTER = createLogger(PLUGIN, ClassUtils.getShortClassName(ICustomPickerAdapter.class));
  public static final Logger PLUGIN_CONTACT_REVIEW = createLogger(PLUGIN, "ContactReview");
  /**
   * Names the category after the exception class's short name under SERVER, so log configuration
   * keyed on that name follows the class name.
   */
  public static final Logger CONCURRENT_CHANGE_EXCEPTION = createLogger(SERVER, ClassUtils.getShortClassName(ConcurrentDataChangeException.class));
  public static final Logger ASSIGNMENT = createLogger("Assignment");
  public static final Logger IMPORT = createLogger("Import");
  public static final Logger RULE_ENGINE = createLogger("RuleEngine");
  /**
   * RuleExecution is a separate root from RuleEngine above. RULE_HIERARCHY_UI_CONTEXT nests under
   * it, not under UI.
   */
  public static final Logger RULE_HIERARCHY_ROOT = createLogger("RuleExecution");
  public static final Logger RULE_HIERARCHY_UI_CONTEXT = createLogger(RULE_HIERARCHY_ROOT, "UI");
  public static final Logger DATAGEN = createLogger("Datagen");
  public static final Logger PERF_ACTION = createLogger("PerfAction");
  public static final Logger PERF_FRAMEWORK = createLogger(PERF_ACTION, "Framework");
  public static final Logger PERF_REPOSITORY = createLogger(PERF_ACTION, "Repository");
  public static final Logger PERF_BRANCHING = createLogger(PERF_ACTION, "Branching");
  public static final Logger PERF_DETAIL = createLogger(PERF_ACTION, "Detail");
  public static final Logger PERF_LONGREQUESTTRACKER = createLogger(PERF_ACTION, "LongRequestTracker");
  public static final Logger APPLICATION_ADDRESSBOOK = createLogger(APPLICATION,"AddressBook");
  public static final Logger APPLICATION_ADDRESSBOOK_CONFIG = createLogger(APPLICATION_ADDRESSBOOK,"Config");
  public static final Logger GLOBALIZATION = createLogger("Globalization");
  public static final Logger GLOBALIZATION_UTILS = createLogger(GLOBALIZATION, "Utils");
  public static final Logger GLOBALIZATION_CONFIG = createLogger(GLOBALIZATION, "Config");
  public static final Logger GLOBALIZATION_LOADER = createLogger(GLOBALIZATION, "Loaders");
  public static final Logger GLOBALIZATION_INSTALLER = createLogger(GLOBALIZATION, "Installer");
  public static final Logger GLOBALIZATION_PHONE_NORMALIZER  = createLogger(GLOBALIZATION, "PhoneNormalizer");
  /**
   * Nested under the phone normalizer logger, not directly under GLOBALIZATION, so it sits two
   * levels deep in that subtree.
   */
  public static final Logger GLOBALIZATION_PHONE_VIABLENUMBER = createLogger(GLOBALIZATION_PHONE_NORMALIZER, "ViableNumber");
  public static final Logger GEODATA = createLogger("Geodata");
  public static final Logger GEODATA_ADDRESS_AUTOFILL = createLogger(GEODATA, "AddressAutofill");
  public static final Logger ADDRESS_CORRECTION = createLogger("AddressCorrection");
  public static final Logger ADDRESS_AUTOCOMPLETE_HANDLER = createLogger("AddressAutocompleteHandler");
  public static final Logger ADDRESS_SYNC = createLogger("AddressAutoSync");
  /**
   * Both document loggers hang from the inherited PLUGIN parent. This one is named after the
   * metadata source interface, and the next one uses a literal name.
   */
  public static final Logger DOCUMENT_ADAPTER_PLUGIN = createLogger(PLUGIN, ClassUtils.getShortClassName(IDocumentMetadataSourceBase.class));
  public static final Logger DOCUMENT = createLogger(PLUGIN, "Document");
  public static final Logger WORK_QUEUE = createLogger("Workqueue");
  public static final Logger WORK_QUEUE_RUNNER = createLogger(WORK_QUEUE, "Runner");
  public static final Logger WORK_QUEUE_WORKER = createLogger(WORK_QUEUE, "Worker");
  public static final Logger WORK_QUEUE_EXECUTOR = createLogger(WORK_QUEUE, "Executor");
  public static final Logger WORK_QUEUE_ITEM = createLogger(WORK_QUEUE, "Item");
  public static final Logger WORK_QUEUE_INSTRUMENTED = createLogger(WORK_QUEUE, "Instrumented");
  public static final Logger ADMIN_EX_IM = createLogger(SERVER, "AdminExportImport");
  /**
   * This child name contains a space, and it is passed to createLogger exactly as written.
   */
  public static final Logger GLOBAL_CACHE = createLogger(SERVER, "Global Cache");
  /**
   * Unlike the surrounding fields, AVAILABILITY and the XML loggers are not final, so code
   * elsewhere may reassign them after class initialization. The XML children still take their
   * parent's value as it stood at initialization time.
   */
  public static Logger AVAILABILITY = createLogger("Availability");
  public static Logger XML = createLogger("XML");
  public static Logger XMLLoading = createLogger(XML, "Loading");
  public static Logger XMLRuntime = createLogger(XML, "Runtime");
  public static Logger XMLXmlMarshal = createLogger(XML, "XmlMarshal");
  public static Logger XMLXmlUnMarshal = createLogger(XML, "XmlUnMarshal");
  public static Logger XMLRequest = createLogger(XML, "Request");
  /**
   * TEST, like MESSAGING and PLUGIN, comes from the supertype, not from this class.
   */
  public static final Logger TEST_BROWSER = createLogger(TEST, "Browser");
  public static final Logger PXLOGGER = createLogger("PXLOGGER");
  public static final Logger SERVER_OSGI = createLogger(SERVER, "OSGi");
  /**
   * JSON and its three intermediate children, plus REST, are private. Within this class they serve
   * only as parents for the public loggers declared further down.
   */
  private static final Logger JSON = createLogger("Json");
  private static final Logger JSON_MAPPING = createLogger(JSON, "Mapping");
  private static final Logger JSON_SCHEMA = createLogger(JSON, "Schema");
  private static final Logger JSON_FILTER = createLogger(JSON, "Filter");
  private static final Logger REST = createLogger("REST");
  /**
   * These public JSON loggers hang two levels deep, under the private schema, mapping or filter
   * parents declared just above.
   */
  public static final Logger JSON_SCHEMA_CONFIG = createLogger(JSON_SCHEMA, "Config");
  public static final Logger JSON_MAPPING_CONFIG = createLogger(JSON_MAPPING, "Config");
  public static final Logger JSON_RUNTIME = createLogger(JSON, "Runtime");
  public static final Logger JSON_MAPPING_TRANSFORM = createLogger(JSON_MAPPING, "Transform");
  public static final Logger JSON_FILTER_CONFIG = createLogger(JSON_FILTER, "Config");
  public static final Logger JSON_FILTER_TRANSFORM = createLogger(JSON_FILTER, "Transform");
  public static final Logger JSON_FILTER_INSTRUMENTATION = createLogger(JSON_FILTER, "Instrumentation");
  public static final Logger REST_CONFIG = createLogger(REST, "Config");
  public static final Logger REST_REQUEST = createLogger(REST, "Request");
  public static final Logger REST_INSTRUMENTATION = createLogger(REST, "Instrumentation");
  /**
   * The child is named "Versions", but its parent is REST rather than SERVER.
   */
  public static final Logger VERSIONS = createLogger(REST, "Versions");
  /**
   * The two file loggers are independent roots, with no parent logger.
   */
  public static final Logger INBOUND_FILE = createLogger("InboundFile");
  public static final Logger OUTBOUND_FILE = createLogger("OutboundFile");
}
