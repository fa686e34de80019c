package gw.pl.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The platform's logger categories. Each category is a logger on slf4j created by createLogger and
 * registered under its name; a child category's name is its parent's name, a dot, then its own.
 * Subclasses add categories the same way.
 */
public class LoggerCategory {
  private static final Map<String, gw.pl.logging.Logger> CATEGORIES = Collections.synchronizedMap(new LinkedHashMap<String, gw.pl.logging.Logger>());

  public static final Logger CONFIG = createLogger("Config");
  public static final Logger CONFIG_DISPLAY = createLogger(CONFIG, "Display");
  public static final Logger CONFIG_SERVICE = createLogger(CONFIG, "Service");
  public static final Logger API = createLogger("Api");
  public static final Logger PLUGIN = createLogger("Plugin");
  public static final Logger PROFILER = createLogger("Profiler");
  public static final Logger TEST = createLogger("Test");
  public static final Logger TEST_DATABASE = createLogger(TEST, "Database");
  public static final Logger RULES = createLogger("Rules");
  public static final Logger MESSAGING = createLogger("Messaging");
  public static final Logger MESSAGING_MESSAGE = createLogger(MESSAGING, "Message");
  public static final Logger MESSAGING_PERF = createLogger(MESSAGING, "Perf");
  public static final Logger MESSAGING_KPI = createLogger(MESSAGING, "KPI");
  public static final Logger MESSAGING_DESTMGR = createLogger(MESSAGING, "DestMgr");
  public static final Logger MESSAGING_PREPROCESSOR = createLogger(MESSAGING, "Preprocessor");
  public static final Logger MESSAGING_PREPROCESSOR_NODE = createLogger(MESSAGING_PREPROCESSOR, "Node");
  public static final Logger MESSAGING_LEASE = createLogger(MESSAGING, "Lease");
  public static final Logger MESSAGING_LEASE_EVENT = createLogger(MESSAGING_LEASE, "Event");
  public static final Logger INTEGRATION = createLogger("Integration");
  public static final Logger INTEGRATION_FILE = createLogger(INTEGRATION, "File");
  public static final Logger INTEGRATION_JMS = createLogger(INTEGRATION, "JMS");
  public static final Logger INTEGRATION_CUSTOM = createLogger(INTEGRATION, "Custom");
  public static final Logger INTEGRATION_WORKAGENT = createLogger(INTEGRATION, "WorkAgent");
  public static final Logger INTEGRATION_MSGREPLY = createLogger(INTEGRATION, "MessageReply");
  public static final Logger IL_CONFIG = createLogger("IntentionalLogging");
  public static final Logger KPI_PROFILER = createLogger("KPI.Profiler");
  public static final Logger KPI_ILCONFIG = createLogger("KPI.IntentionalLogging");

  protected LoggerCategory() {
  }

  /**
   * Creates the logger of the given category name and registers it. Creating a name twice gives a
   * logger writing to the same slf4j logger, and the later one is registered.
   */
  protected static gw.pl.logging.Logger createLogger(String name) {
    gw.pl.logging.Logger logger = new LoggerImpl(LoggerFactory.getLogger(name));
    CATEGORIES.put(name, logger);
    return logger;
  }

  protected static gw.pl.logging.Logger createLogger(Logger parent, String name) {
    return createLogger(parent.getName() + "." + name);
  }

  /**
   * Returns the registered category of that name, or null if there is none.
   */
  public static Logger forName(String name) {
    return CATEGORIES.get(name);
  }

  public static Logger[] getCategories() {
    synchronized (CATEGORIES) {
      return CATEGORIES.values().toArray(new Logger[CATEGORIES.size()]);
    }
  }

  public static Set<String> getCategorySet() {
    synchronized (CATEGORIES) {
      return new LinkedHashSet<String>(CATEGORIES.keySet());
    }
  }
}
