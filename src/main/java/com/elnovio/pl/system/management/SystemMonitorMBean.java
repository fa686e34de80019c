/*
 * Exposes monitoring attributes for a server as an MBean. These cover logged-in user sessions,
 * database connection pool counts, and this cluster member's planned shutdown and background-task
 * state. Every value is computed live on each read, not stored. The constructor registers three
 * notification handlers, which are exposed through getters so other code can emit lockout and
 * logging notifications. constructMBeanInfo declares the attributes and adds the notification
 * metadata built from those handlers. The attributes are read-only, and setAttribute ignores every
 * write.
 */
package com.elnovio.pl.system.management;

import com.elnovio.pl.domain.clusterinfo.impl.ClusterMemberDataInternalMethods;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.management.notification.JMXNotificationHandler;
import com.elnovio.pl.system.management.notification.JMXNotificationSender;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import entity.ClusterMemberData;

import gw.api.system.cluster.UserSessionInfo;
import gw.pl.util.StaticInt;
import gw.plugin.management.Attribute;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.AttributeNotFoundException;
import gw.plugin.management.GWMBeanInfo;
import gw.plugin.management.InvalidAttributeValueException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class SystemMonitorMBean extends NotificationAwareMBean {

  private static final String CURRENT_USER_SESSIONS = "CurrentUserSessions";
  private static final String NUMBER_OF_USER_SESSIONS = "NumberOfUserSessions";
  private static final String NUM_ACTIVE_DB_CONNECTIONS = "NumActiveDBConnections";
  private static final String NUM_IDLE_DB_CONNECTIONS = "NumIdleDBConnections";
  private static final String PLANNED_SHUTDOWN_INITIATED = "PlannedShutdownInitiated";
  private static final String PLANNED_SHUTDOWN_TIME = "PlannedShutdownTime";
  private static final String BG_TASKS_STOPPED = "BgTasksStopped";

  private final JMXNotificationHandler _lockoutEventHandler;
  private final JMXNotificationHandler _suLockoutEventHandler;
  private final JMXNotificationHandler _loggedEventHandler;

  @Override
  public String getBeanName() {
    return "com.elnovio.pl.system.monitor:type=general";
  }

  /**
   * The handlers are registered before init so that the notification table is already filled if
   * the bean info is built.
   */
  public SystemMonitorMBean(JMXNotificationSender notificationSender) {
    _lockoutEventHandler = registerSimpleHandler(notificationSender,
        "com.elnovio.pl.system.lockout", "User locked out");

    _suLockoutEventHandler = registerSimpleHandler(notificationSender,
        "com.elnovio.pl.system.sulockout", "Super user account has reached lockout threshold");

    _loggedEventHandler = registerSimpleHandler(notificationSender,
        "com.elnovio.pl.system.logging", "Logged Notification");

    init();
  }

  @Override
  public Object getAttribute(String name) throws AttributeNotFoundException {
    switch (name) {
      case CURRENT_USER_SESSIONS: {
        // Unlike the getAttributes path, this single read does not reap expired service tokens
        // first.
        return getCurrentUserSessions(getActiveUserSessions());
      }
      case NUMBER_OF_USER_SESSIONS: {
        // This counts session-info entries. getAttributes reports the sum of getSessionCount over
        // those entries instead.
        return StaticInt.get(getActiveUserSessions().size());
      }
      case NUM_ACTIVE_DB_CONNECTIONS: {
        return getNumActiveDBConnections();
      }
      case NUM_IDLE_DB_CONNECTIONS: {
        return getNumIdleDBConnections();
      }
      case PLANNED_SHUTDOWN_INITIATED: {
        ClusterMemberData data = getClusterMemberData();
        // All three shutdown-related attributes return null when no cluster member record is found
        // for this node's UUID.
        return data != null ? data.getPlannedShutdownInitiated() : null;
      }
      case PLANNED_SHUTDOWN_TIME: {
        ClusterMemberData data = getClusterMemberData();
        return data != null ? data.getPlannedShutdownTime() : null;
      }
      case BG_TASKS_STOPPED:{
        ClusterMemberData data = getClusterMemberData();
        return data != null ? data.getBgTasksStopped() : null;
      }
    }
    return super.getAttribute(name);
  }

  @Override
  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException {
  }

  @Override
  public List<Attribute> getAttributes(String[] names) {
    List<Attribute> list = new ArrayList<>();
    // Returning early on an empty request skips reaping tokens and fetching sessions.
    if (names.length == 0) {
      return list;
    }

    // Expired service tokens are reaped before active sessions are read. The single session list
    // is then reused for both session attributes in this call.
    PLDependencies.getServiceTokenManager().reapExpiredServiceTokens();
    List<UserSessionInfo> sessions = getActiveUserSessions();

    for (String attributeName : names) {
      switch (attributeName) {
        case CURRENT_USER_SESSIONS: {
          list.add(new Attribute(attributeName, getCurrentUserSessions(sessions)));
          break;
        }
        case NUMBER_OF_USER_SESSIONS: {
          // This is implied to be the total of all user sessions
          list.add(new Attribute(attributeName, getTotalUserSessionCount(sessions)));
          break;
        }
        default: {
          try {
            list.add(new Attribute(attributeName, getAttribute(attributeName)));
          } catch (Exception e) {
            PLLoggerCategory.SERVER.error("Error when getting the value of attribute "+ attributeName, e);
          }
          break;
        }
      }
    }

    return list;
  }

  private List<UserSessionInfo> getActiveUserSessions() {
    return Arrays.asList(PLDependencies.getServiceTokenManager().getActiveUserSessions());
  }

  private ClusterMemberData getClusterMemberData() {
    // Looks up this node's own record by the UUID of the cluster channel's local member.
    return ClusterMemberDataInternalMethods.Finder.findMemberByUID(ServerDependencies.getClusterChannel().getMember().getUUID());
  }

  @Override
  public GWMBeanInfo constructMBeanInfo() {
    ArrayList<AttributeInfo> attributeInfoList = new ArrayList<>();
    attributeInfoList.add(
        new AttributeInfo(
            CURRENT_USER_SESSIONS,
            "The names of the users that are currently logged in",
            String.class,
            true,
            false));

    attributeInfoList.add(
        new AttributeInfo(
            NUMBER_OF_USER_SESSIONS,
            "The number of users that are currently logged in",
            Integer.class,
            true,
            false));

    attributeInfoList.add(new AttributeInfo(
        NUM_ACTIVE_DB_CONNECTIONS,
        "The number of active connections to the database",
        Integer.class,
        true,
        false));

    attributeInfoList.add(new AttributeInfo(
        NUM_IDLE_DB_CONNECTIONS,
        "The number of idle connections to the database",
        Integer.class,
        true,
        false));

    attributeInfoList.add(new AttributeInfo(
        PLANNED_SHUTDOWN_INITIATED,
        "The time when planned shutdown was initiated or null if no shutdown is scheduled",
        Date.class,
        true,
        false));
    attributeInfoList.add(new AttributeInfo(
        PLANNED_SHUTDOWN_TIME,
        "The time when the server is scheduled to be shutdown or null if no shutdown is scheduled",
        Date.class,
        true,
        false));
    attributeInfoList.add(new AttributeInfo(
        BG_TASKS_STOPPED,
        "The time when background tasks stopped",
        Date.class,
        true,
        false));

    attributeInfoList.addAll(STD_ATTRIBS.get());
    return new GWMBeanInfo(
        SystemMonitorMBean.class.getName(),
        "System Monitoring",
        attributeInfoList,
        buildNotifications());
  }

  public JMXNotificationHandler getLockoutEventHandler() {
    return _lockoutEventHandler;
  }

  public JMXNotificationHandler getSuLockoutEventHandler() {
    return _suLockoutEventHandler;
  }

  public JMXNotificationHandler getLoggedEventHandler() {
    return _loggedEventHandler;
  }

  private int getTotalUserSessionCount(List<UserSessionInfo> sessions) {
    int count = 0;
    for (UserSessionInfo session : sessions) {
      count += session.getSessionCount();
    }
    return count;
  }

  private String getCurrentUserSessions(final List<UserSessionInfo> sessions) {
    // A one-element array lets the transaction lambda hand its result back. The value stays null
    // if the transaction throws.
    final String[] sessionString = new String[1];
    try {
      ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(
          () -> {
            // TreeMap orders the output by user name. If two entries share a user name, the later
            // one's count replaces the earlier one's.
            Map<String, Integer> countMap = new TreeMap<>();
            for (UserSessionInfo session : sessions) {
              countMap.put(session.getUser().getCredential().getUserName(), session.getSessionCount());
            }

            // A count of 1 prints the bare name, and larger counts are added in parentheses. For
            // example, alice with 1 and bob with 3 give "alice, bob(3)".
            sessionString[0] = countMap.entrySet().stream().map(input -> {
              if (input.getValue() == 1) {
                return input.getKey();
              } else {
                return input.getKey() + "(" + input.getValue() + ")";
              }
            }).collect(Collectors.joining(", "));
          }));
    } catch (TransactionException e) {
      // The log records the cause of the transaction failure, and the method then returns null.
      PLLoggerCategory.SERVER.error("Error while compiling list of user sessions", e.getCause());
    }

    return sessionString[0];
  }

  private Integer getNumActiveDBConnections() {
    // Returns 0 when there is no database or when the pool is externally managed.
    if (DatabaseDependencies.getDatabase() != null) {
      ConnectionPool connectionPool = DatabaseDependencies.getDatabase().getConnectionPool();
      if (!connectionPool.isExternallyManaged()) {
        return connectionPool.getNumActiveConnections();
      }
    }
    return 0;
  }

  private Integer getNumIdleDBConnections() {
    if (DatabaseDependencies.getDatabase() != null) {
      ConnectionPool connectionPool = DatabaseDependencies.getDatabase().getConnectionPool();
      if (!connectionPool.isExternallyManaged()) {
        return connectionPool.getNumIdleConnections();
      }
    }
    return 0;
  }
}
