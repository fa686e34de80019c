package com.elnovio.pl.system.logging;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;

import gw.plugin.addressbook.IAddressBookAdapter;
import gw.plugin.approval.IApprovalAdapter;
import gw.plugin.contact.IContactSearchAdapter;
import gw.plugin.custompicker.ICustomPickerAdapter;
import gw.plugin.document.IDocumentMetadataSourceBase;

import org.apache.commons.lang.ClassUtils;

/**
 * These are the standard logger categories currently used in the Elnovio application.
 */
public class PLLoggerCategory extends LoggerCategory {

  /**
   * All engine messages will be written to logs under the "Server" category, unless they fall into one of these other categories.
   */
  public static final LoggerCategory SERVER = new PLLoggerCategory("Server");

  /**
   * Used for user interface specific messages.
   */
  public static final LoggerCategory UI = new PLLoggerCategory("UserInterface");

  /**
   * Used for tracking performance against the user interface (web/thick client)
   */
  public static final LoggerCategory UI_PERFORMANCE = new PLLoggerCategory(UI, "Performance");

  /**
   * Information on the current user, IP address, etc, for correlating actions with users and application tier.
   */
  public static final LoggerCategory USER = new PLLoggerCategory("User");

  /**
   * Used for application specific messages.
   */
  public static final LoggerCategory APPLICATION = new PLLoggerCategory("Application");

  /**
   * Studio-specific messages.
   */
  public static final LoggerCategory STUDIO = new PLLoggerCategory("Studio");

  /**
   * Security-specific messages
   */
  public static final LoggerCategory SECURITY = new PLLoggerCategory("Security");

  /**
   * Messages related to the starting and stopping of the application. Warning: start here for additional loggers if using UI filter.
   */
  public static final LoggerCategory SERVER_RUNLEVEL = new PLLoggerCategory(SERVER, "RunLevel");

  /**
   * Database-related messages.
   */
  public static final LoggerCategory SERVER_DATABASE = new PLLoggerCategory(SERVER, "Database");

  /**
   * Staging-related messages.
   */
  public static final LoggerCategory SERVER_DATABASE_STAGING = new PLLoggerCategory(SERVER_DATABASE, "Staging");

  /**
   * Profiler-related messages.
   */
  public static final LoggerCategory PROFILER = new PLLoggerCategory(SERVER, "Profiler");

  /**
   * Messages related to batch processes.
   */
  public static final LoggerCategory SERVER_BATCHPROCESS = new PLLoggerCategory(SERVER, "BatchProcess");

  /**
   * Archiving-related messages.
   */
  public static final LoggerCategory ARCHIVING = new PLLoggerCategory (SERVER, "Archiving");

  /**
   * Archiving-related messages - related to building graph of archived objects.
   */
  public static final LoggerCategory ARCHIVING_GRAPH = new PLLoggerCategory (ARCHIVING, "Graph");

  /**
   * Archiving-related messages - related to the document upgrade phase (moving documents that are currently in the filesystem to the destination document management system)
   */
  public static final LoggerCategory ARCHIVING_DOCUMENT_UPGRADE = new PLLoggerCategory (ARCHIVING, "DocumentUpgrade");

  /**
   * Archiving-related messages - related to the overall success/failure of the archiving process (complementing messages logged to ARCHIVING, which may
   * provide a lot more detail)
   */
  public static final LoggerCategory ARCHIVING_SUCCESS = new PLLoggerCategory (ARCHIVING, "Success");

  /**
   * Messages related to cluster messaging.
   */
  public static final LoggerCategory SERVER_CLUSTER = new PLLoggerCategory(SERVER, "Cluster");

  /**
   * Messages related to default workflow triggers.
   */
  public static final LoggerCategory SERVER_WORKFLOW = new PLLoggerCategory(SERVER, "Workflow");

  /**
   * Messages related to creating a new environment to run the preload framework.
   * */
  public static final LoggerCategory SERVER_PRELOAD = new PLLoggerCategory(SERVER, "Preload");

  /**
   * Messages related to email generation.
   */
  public static final LoggerCategory MESSAGING_EMAIL = new PLLoggerCategory(MESSAGING, "Email");

  /**
   * Messages related to the approval plugin.
   * */
  public static final LoggerCategory APPROVAL_ADAPTER = new PLLoggerCategory(PLUGIN, ClassUtils.getShortClassName(IApprovalAdapter.class));

  /**
   * Messages related to the address book plugin.
   * */
  public static final LoggerCategory ADDRESSBOOK_ADAPTER = new PLLoggerCategory(PLUGIN, ClassUtils.getShortClassName(IAddressBookAdapter.class));

  /**
   * Messages related to the contact search plugin.
   * */
  public static final LoggerCategory CONTACT_SEARCH_ADAPTER = new PLLoggerCategory(PLUGIN, ClassUtils.getShortClassName(IContactSearchAdapter.class));

  /**
   * Messages related to the custom picker plugin.
   * */
  public static final LoggerCategory CUSTOM_PICKER_ADAPTER = new PLLoggerCategory(PLUGIN, ClassUtils.getShortClassName(ICustomPickerAdapter.class));

  /**
   * Related to concurrent data change exceptions.
   */
  public static final LoggerCategory CONCURRENT_CHANGE_EXCEPTION = new PLLoggerCategory(SERVER, ClassUtils.getShortClassName(ConcurrentDataChangeException.class));

  /**
   * Messages related to assignment.
   * */
  public static final LoggerCategory ASSIGNMENT = new PLLoggerCategory("Assignment");

  /**
   * Related to messages related to import entities process.
   * */
  public static final LoggerCategory IMPORT = new PLLoggerCategory("Import");

  //todo this needs to be better defined
  public static final LoggerCategory RULE_ENGINE = new PLLoggerCategory("RuleEngine");

  //todo we for now segregate this category, but it would be probably better to have categories specify on the level of the modified test case
  public static final LoggerCategory DATAGEN = new PLLoggerCategory("Datagen");

  /**
   * Constants are built in declaration order during class initialization, so every parent category
   * must be declared above its children.
   */
  public static final LoggerCategory PERF_ACTION = new PLLoggerCategory("PerfAction");

  public static final LoggerCategory APPLICATION_ADDRESSBOOK = new PLLoggerCategory(APPLICATION, "AddressBook");

  /**
   * Third level: its parent is APPLICATION_ADDRESSBOOK, which in turn sits under APPLICATION.
   */
  public static final LoggerCategory APPLICATION_ADDRESSBOOK_CONFIG = new PLLoggerCategory(APPLICATION_ADDRESSBOOK, "Config");

  public static final LoggerCategory GEODATA = new PLLoggerCategory("Geodata");

  public static final LoggerCategory ADDRESS_CORRECTION = new PLLoggerCategory("AddressCorrection");

  public static final LoggerCategory ADDRESS_SYNC = new PLLoggerCategory("AddressAutoSync");

  /**
   * The name is the interface's short class name via ClassUtils, so renaming the interface renames
   * this category. The same holds for every plugin category named this way.
   */
  public static final LoggerCategory DOCUMENT_ADAPTER_PLUGIN = new PLLoggerCategory(PLUGIN, ClassUtils.getShortClassName(IDocumentMetadataSourceBase.class));

  /**
   * Shares the PLUGIN parent with DOCUMENT_ADAPTER_PLUGIN but has a fixed name that does not
   * follow any interface.
   */
  public static final LoggerCategory DOCUMENT = new PLLoggerCategory(PLUGIN, "Document");

  /**
   * Built as a plain LoggerCategory; the children below still take it as base because the
   * constructor accepts any LoggerCategory.
   */
  public static final LoggerCategory WORK_QUEUE      = new LoggerCategory("Workqueue");
  /**
   * Relies on WORK_QUEUE being initialized on the line above.
   */
  public static final LoggerCategory WORK_QUEUE_RUNNER = new PLLoggerCategory(WORK_QUEUE, "Runner");
  public static final LoggerCategory WORK_QUEUE_ITEM = new PLLoggerCategory(WORK_QUEUE, "Item");
  public static final LoggerCategory WORK_QUEUE_INSTRUMENTED = new PLLoggerCategory(WORK_QUEUE, "Instrumented");

  /**
   * A qualified reference such as PLLoggerCategory.SERVER compiles even before the referenced
   * field, but then reads null during initialization, so keep this below SERVER. The name's spaces
   * and slash are passed to the base class unchanged.
   */
  public static final LoggerCategory ADMIN_EX_IM = new PLLoggerCategory(PLLoggerCategory.SERVER, "Admin Export/Import");

  public static final LoggerCategory GLOBAL_CACHE = new PLLoggerCategory(PLLoggerCategory.SERVER, "Global Cache");

  public static LoggerCategory AVAILABILITY = new PLLoggerCategory("Availability");

  /**
   * The base is handed to LoggerCategory as given; a base that is not yet initialized arrives as
   * null.
   */
  public PLLoggerCategory ( LoggerCategory base, String category ) {
    super(base, category);
  }

  /**
   * Creates a top-level category with no parent.
   */
  public PLLoggerCategory ( String category ) {
    super(category);
  }

}
