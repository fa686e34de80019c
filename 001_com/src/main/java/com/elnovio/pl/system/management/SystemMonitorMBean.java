/*
 * Exposes read-only monitoring values through the management plugin API: the names and count of
 * logged-in users, the running batch processes, and the active and idle connection counts of the
 * database pool. getAttribute picks the value by exact attribute name. getAttributes serves a
 * batch of names: it reaps expired service tokens and takes one filtered token snapshot, which
 * both session attributes share, then hands every other name to getAttribute. constructMBeanInfo
 * declares the five attributes and adds notification descriptions, which getNotificationInfo
 * builds by grouping the notification event keys by class.
 */
package com.elnovio.pl.system.management;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.StaticInt;
import gw.plugin.management.Attribute;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.AttributeNotFoundException;
import gw.plugin.management.GWMBeanInfo;
import gw.plugin.management.InvalidAttributeValueException;
import gw.plugin.management.NotificationInfo;
import gw.plugin.management.NotificationSenderMarker;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.management.notification.JMXNotificationEventKeys;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.util.GWRunnable;
import com.elnovio.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SystemMonitorMBean extends AbstractMBean implements NotificationSenderMarker {
  private static final String CURRENT_USER_SESSIONS = "CurrentUserSessions";
  private static final String NUMBER_OF_USER_SESSIONS = "NumberOfUserSessions";
  private static final String BATCH_PROCESSES = "BatchProcessesRunning";
  private static final String NUM_ACTIVE_DB_CONNECTIONS = "NumActiveDBConnections";
  private static final String NUM_IDLE_DB_CONNECTIONS = "NumIdleDBConnections";

  public String getBeanName() {
    return "com.elnovio.pl.system.monitor:type=general";
  }

  public SystemMonitorMBean() {
    init();
  }

  /**
   * Names must match a constant exactly, and case matters; any other name throws
   * AttributeNotFoundException. Unlike getAttributes, this path does not reap expired tokens
   * before it reads the active ones.
   */
  public Object getAttribute(String attributeName)
    throws AttributeNotFoundException
  {
    // A null attributeName raises NullPointerException here, because equals is called on it.
    if (attributeName.equals(CURRENT_USER_SESSIONS)) {
      return getCurrentUserSessions(getActiveUserTokens());
    } else if(attributeName.equals(NUMBER_OF_USER_SESSIONS)) {
      return StaticInt.get(getActiveUserTokens().size());
    } else if(attributeName.equals(BATCH_PROCESSES)) {
      return currentBatchProcesses();
    } else if(attributeName.equals(NUM_ACTIVE_DB_CONNECTIONS)) {
      return getNumActiveDBConnections();
    } else if(attributeName.equals(NUM_IDLE_DB_CONNECTIONS)) {
      return getNumIdleDBConnections();
    } else
      throw new AttributeNotFoundException();
  }

  /**
   * The empty body means any set request returns normally and changes nothing.
   */
  public void setAttribute(Attribute attribute)
    throws AttributeNotFoundException, InvalidAttributeValueException
  {
  }

  /**
   * Implementation of the getAttributes() method.  We do this so that we can
   * optimize the fetch of the user sessions.
   */
  public List getAttributes(final String[] attributeNames) {
    List<Attribute> list = new ArrayList<Attribute>();
    // An empty request returns at once, so no token reaping happens.
    if (attributeNames.length == 0) {
      return list;
    }
    // Reaping before the single snapshot keeps expired tokens out of both session attributes, and
    // the user count and the name list then agree.
    PLDependencies.getServiceTokenManager().reapExpiredServiceTokens();
    // get valid usertokens for all the other attributes.
    List<ServiceToken> tokens = getActiveUserTokens();

    // Results follow request order. A name whose lookup throws, including an unknown name, is
    // logged and left out, so ["NumberOfUserSessions", "Bogus"] yields one Attribute.
    for (String attr : attributeNames) {
      // see if we require the usersessions
      if (attr.equals(CURRENT_USER_SESSIONS)) {
        list.add(new Attribute(attr, getCurrentUserSessions(tokens)));
      } else if (attr.equals(NUMBER_OF_USER_SESSIONS)) {
        list.add(new Attribute(attr, StaticInt.get(tokens.size())));
      // everything else is done the normal way
      } else {
        try {
          list.add(new Attribute(attr, getAttribute(attr)));
        } catch (Exception e) {
          PLLoggerCategory.SERVER.error("Error when getting the value of attribute " + attr, e);
        }
      }
    }
    return list;
  }

  /**
   * Return the user-tokens that are valid (active usertokens for real users
   * as opposed to internal users.)
   */
  private List<ServiceToken> getActiveUserTokens() {
    // Tokens of the system-services user are dropped so that internal service work is not reported
    // as a user session.
    Key sysUserId = PLDependencies.getSuperUserIdentifier().getSystemServicesUserId();
    ServiceToken[] tokens = PLDependencies.getServiceTokenManager().getActiveServiceTokens();
    List<ServiceToken> rtn = new ArrayList<ServiceToken>(tokens.length);
    for (ServiceToken token: tokens)  {
      // Unauthenticated tokens are skipped, and there is no de-duplication: a user holding two
      // active tokens is counted twice and listed twice.
      if (token.isAuthenticatedUser() && !token.getUserID().equals(sysUserId)) {
        rtn.add(token);
      }
    }
    return rtn;
  }

  public GWMBeanInfo constructMBeanInfo() {
    ArrayList<AttributeInfo> attributeInfoList = new ArrayList<AttributeInfo>();
    attributeInfoList.add(new AttributeInfo(CURRENT_USER_SESSIONS, "The names of the users that are currently logged in", String.class, true, false));
    attributeInfoList.add(new AttributeInfo(NUMBER_OF_USER_SESSIONS, "The number of users that are currently logged in", Integer.class, true, false));
    attributeInfoList.add(new AttributeInfo(BATCH_PROCESSES, "The batch processes that are currently running", String.class, true, false));
    // Both connection-count attributes are declared as String because their getters return decimal
    // text or a localized fallback.
    attributeInfoList.add(new AttributeInfo(NUM_ACTIVE_DB_CONNECTIONS, "The number of active connections to the database", String.class, true, false));
    attributeInfoList.add(new AttributeInfo(NUM_IDLE_DB_CONNECTIONS, "The number of idle connections to the database", String.class, true, false));
    return new GWMBeanInfo(SystemMonitorMBean.class.getName(), "ClaimCenter Monitoring", attributeInfoList, getNotificationInfo());
  }

  public List<NotificationInfo> getNotificationInfo() {
    List<NotificationInfo> notificationInfoList = new ArrayList<NotificationInfo>();

    // key is the class, value is the set of subTypes
    Map<Class, Set<String>> typeMap = new HashMap<Class, Set<String>>();
    Map<Class, String> descMap = new HashMap<Class, String>();
    for (Object obj : JMXNotificationEventKeys.getAllKeys()) {
      JMXNotificationEventKeys.Key key = (JMXNotificationEventKeys.Key) obj;
      if (typeMap.containsKey(key.getNotificationClass())) {
        Set<String> set = typeMap.get(key.getNotificationClass());
        set.add(key.getNotificationType());
      } else {
        Set<String> set = new HashSet<String>();
        set.add(key.getNotificationType());
        typeMap.put(key.getNotificationClass(), set);
        descMap.put(key.getNotificationClass(), key.getDescription());
      }
    }

    // Entries come out in HashMap iteration order, not in the order of the event keys.
    for (Class notifClass: typeMap.keySet()) {
      Set<String> typeSet = typeMap.get(notifClass);
      String[] typeArray = typeSet.toArray(new String[typeSet.size()]);
      notificationInfoList.add(new NotificationInfo(typeArray, notifClass.getName(), descMap.get(notifClass)));
    }
    return notificationInfoList;
  }

  /**
   * Get a comma separated list of the users that are logged in.
   */
  private String getCurrentUserSessions(final List<ServiceToken> tokens) {
    // The one-element array carries the result out of the anonymous runnable, because a captured
    // local cannot be reassigned.
    final String[] sessionString = new String[1];
    try {
      // The user names are read inside a SystemServiceTransaction run by the transaction manager.
      ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(
        new GWRunnable() {
          public void run() throws Exception {
            ArrayList <String>sessionList = new ArrayList<String>(tokens.size());
            for (ServiceToken token : tokens) {
              sessionList.add(token.getUser().getCredential().getUserName());
            }
            // Tokens for users alice and bob produce "alice, bob".
            sessionString[0] = StringUtil.formatObjectList(sessionList, ", ");
          }
        }
      ));
    } catch (TransactionException ex) {
      // Only the cause is logged. sessionString[0] stays null, so the attribute value is null.
      PLLoggerCategory.SERVER.error("Error while compiling list of user sessions", ex.getCause());
    }
    return sessionString[0];
  }

  /**
   * Get a comma separated list of the batch processes that are currently running.
   */
  private String currentBatchProcesses() {
    ArrayList <BatchProcessType>processList = new ArrayList<BatchProcessType>();
    // The running status of each batch process type is queried in turn, and the result keeps the
    // order of the type keys.
    for (BatchProcessType key : BatchProcessType.TYPE.get().getTypeKeys(false)) {
      if (PLDependencies.getBatchProcessManager().batchProcessStatus(key).getRunning()){
        processList.add(key);
      }
    }
    // If nothing is running, the result is the localized "none" text rather than an empty string.
    if (processList.isEmpty()) {
      return PLDisplayKeys.Java_None.localize();
    }
    return StringUtil.formatObjectList(processList, ", ");
  }

  /**
   * Get the number of active DB connections in the pool
   */
  private String getNumActiveDBConnections() {
    // With no database available, the localized "not available" text is returned instead of a
    // count.
    if (DatabaseDependencies.getDatabase() != null) {
      return Integer.toString(DatabaseDependencies.getDatabase().getConnectionPool().getNumActiveConnections());
    }
    return PLDisplayKeys.Java_NotAvailable.localize();
  }

  /**
   * Get the number of idle DB connections in the pool
   */
  private String getNumIdleDBConnections() {
    // Mirrors the active-count check, but reads the pool's idle connections.
    if (DatabaseDependencies.getDatabase() != null) {
      return Integer.toString(DatabaseDependencies.getDatabase().getConnectionPool().getNumIdleConnections());
    }
    return PLDisplayKeys.Java_NotAvailable.localize();  }
}
