/*
 * Serves an LDAP directory over Netty, built as an in-memory tree from the application's groups,
 * group members, group hierarchy and user roles, and rebuilt on a schedule. The constructor
 * resolves the keystore password, queues a bind task and prepares the bootstrap and optional TLS
 * context. start() waits for the server run level, does a first refresh, then schedules further
 * refreshes. The first successful refresh opens the system-ready latch, which lets the bind task
 * open the port and then the server-ready latch. terminate() sets the stop flag, releases the bind
 * task and shuts down the channels and executors.
 */
package com.elnovio.commons.system.ldapserver;

import com.google.common.collect.Lists;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.ldapserver.ldaptree.GroupNodeData;
import com.elnovio.commons.system.ldapserver.ldaptree.LdapGroupsNode;
import com.elnovio.commons.system.ldapserver.ldaptree.LdapNode;
import com.elnovio.commons.system.ldapserver.ldaptree.LdapPeopleNode;
import com.elnovio.commons.system.ldapserver.ldaptree.LdapRolesNode;
import com.elnovio.commons.system.ldapserver.ldaptree.UserNodeData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.displayName.Entity;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;

import entity.Group;
import entity.GroupParentView;
import entity.GroupUser;
import entity.User;
import entity.UserRole;

import gw.api.database.IQueryResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.QueryRow;
import gw.api.system.PLConfigParameters;
import gw.api.util.PhoneUtil;
import gw.api.util.phone.GWPhoneNumberBuilder;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.plugin.credentials.CredentialsUtil;
import gw.plugin.credentials.UsernamePasswordPairBase;
import gw.util.Pair;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.ServerSocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.ssl.SslHandler;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.slf4j.Logger;

import typekey.PhoneCountryCode;

public class LdapServer {
  private final String _namespace;
  /**
   * Set from the constructor and then overwritten with the port actually bound, so a value of 0
   * gets an ephemeral port that getPort() reports once the server is ready.
   */
  private int _port;
  /**
   * Used as both the initial delay and the delay between scheduled refreshes, and as the base of
   * the debug percentage in refreshCache().
   */
  private final int _cacheRefreshPeriodInSeconds;
  private final String _gwAppLinkBackUrl;
  private final Logger _logger = PLLoggerCategory.LDAP;
  private final boolean _isSSLEnabled;
  private final String _keyStoreUrl;
  /**
   * Holds the resolved password: either the value passed in or one fetched from the credentials
   * plugin.
   */
  private final String _keyStorePassword;
  /**
   * Opened once by the bind task after the port is bound. If terminate() runs first, it never
   * opens.
   */
  private final CountDownLatch _ldapServerReadyLatch = new CountDownLatch(1);
  /**
   * Opened by start() after the first successful cache refresh, or by terminate(); the bind task blocks on it.
   */
  private final CountDownLatch _gwSystemReadyLatch = new CountDownLatch(1);

  private LdapNode _root;  // swap in a new root when the root refreshes

  /**
   * Volatile because terminate() writes it on one thread while the bind task and the refresh
   * thread read it on others.
   */
  private volatile boolean _stop = false;

  private ServerBootstrap _serverBootstrap;
  private SSLContext _sslContext;

  /**
   * Runs the bind task and the start task, and is also handed out through getExecutorService().
   */
  private ExecutorService _executorService = Executors.newCachedThreadPool();
  /**
   * A single thread, so scheduled refreshes run one at a time.
   */
  private ScheduledExecutorService _ldapCacheRefreshExecutor = Executors.newSingleThreadScheduledExecutor();
  private ChannelGroup _channelGroup = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
  /**
   * Passed alone to group(), so the same loop group accepts connections and serves the accepted
   * channels.
   */
  private EventLoopGroup _eventLoopGroup = new NioEventLoopGroup();

  /**
   * Constructor for the LDAP server
   *
   * @param namespace               - the namespace of the LDAP server
   * @param port                    - the port the LDAP server listens on
   * @param cacheRefreshPeriodInSeconds - the frequency of the cache refresh, in seconds.
   * @param gwAppLinkBackUrl        - the link-back URL of the application
   * @param isSSLEnabled            - whether SSL is enabled
   * @param keyStoreUrl             - the URL of the keystore, which includes the SSL certificate
   * @param keyStorePassword        - the password of the keystore. This can be in the form "${...}", in which case it is retrieved from the credentials plugin.
   */

  public LdapServer(String namespace, int port, int cacheRefreshPeriodInSeconds, String gwAppLinkBackUrl, boolean isSSLEnabled, String keyStoreUrl, String keyStorePassword) {
    // Checked first, before any field is set or any task is queued.
    if (isSSLEnabled && keyStoreUrl == null)
      throw new IllegalArgumentException("If SSL is enabled, keyStoreUrl must be specified");

    _namespace = namespace;
    _port = port;
    _cacheRefreshPeriodInSeconds = cacheRefreshPeriodInSeconds;
    _gwAppLinkBackUrl = gwAppLinkBackUrl;
    _isSSLEnabled = isSSLEnabled;
    _keyStoreUrl = keyStoreUrl;
    // Must be resolved before initSslContextAndBindServerSocket(), which reads _keyStorePassword
    // to open the keystore.
    _keyStorePassword = getKeyStorePasswordFromPlugin(keyStorePassword);

    // Returns without waiting for the bind; callers use waitForLdapServerReady() to block until
    // the port is open.
    initSslContextAndBindServerSocket();
  }

  /**
   * Call this method to wait on a different thread for the LDAP server port to become ready.
   */
  public void waitForLdapServerReady() {
    try {
      // An interrupt is rethrown as a RuntimeException wrapping the InterruptedException.
      _ldapServerReadyLatch.await();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Call this method to wait on a different thread for the GW system to become ready.
   */
  private void waitForGwSystemReady() {
    try {
      _gwSystemReadyLatch.await();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  private void initSslContextAndBindServerSocket() {
    // This bind task is queued before the bootstrap below exists. It blocks on the system-ready
    // latch, which start() releases only after the first successful cache refresh, and which
    // terminate() releases so the task can end without binding. So when it binds,
    // _serverBootstrap, _sslContext and _root are all set, and the port accepts no
    // connections before a tree exists.
    _executorService.submit(() -> {
      waitForGwSystemReady();
      if (_stop)
        return;
      ChannelFuture channelFuture = _serverBootstrap.bind(new InetSocketAddress(_port));
      // Blocks this pool thread until the bind completes, and rethrows the cause if the bind
      // fails.
      channelFuture.syncUninterruptibly();
      ServerSocketChannel serverChannel = (ServerSocketChannel) channelFuture.channel();
      _channelGroup.add(serverChannel);
      // Reads the port back from the bound socket, which matters when the requested port was 0.
      _port = serverChannel.localAddress().getPort();

      _logger.info("Server ready");
      _ldapServerReadyLatch.countDown();  // indicates the LDAP server is ready
    });

    _serverBootstrap = new ServerBootstrap();
    _serverBootstrap.group(_eventLoopGroup);
    _serverBootstrap.channel(NioServerSocketChannel.class);
    _serverBootstrap.handler(new LoggingHandler(LogLevel.DEBUG));
    // Runs once per accepted connection, so each connection gets its own LdapChannelHandler
    // instead of sharing one.
    _serverBootstrap.childHandler(new ChannelInitializer<Channel>() {
          @Override
          protected void initChannel(Channel ch) {

            LdapChannelHandler ldapChannelHandler = new LdapChannelHandler(LdapServer.this);

            ChannelPipeline pipeline = ch.pipeline();

            // The SSL handler goes in front of the LDAP handler, so the LDAP handler only sees
            // decrypted bytes.
            if (_isSSLEnabled) {
              SSLEngine sslEngine = _sslContext.createSSLEngine();
              // Server mode makes this side answer the TLS handshake rather than start it.
              sslEngine.setUseClientMode(false);
              pipeline.addLast("ssl", new SslHandler(sslEngine));
            }

            pipeline.addLast("ldap", ldapChannelHandler);
          }
        }
    );

    if (_isSSLEnabled) {
      try {
        char[] pwd = _keyStorePassword.toCharArray();
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        ks.load(new URL(_keyStoreUrl).openStream(), pwd);

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pwd);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Only key managers are supplied; null trust managers and random source make the JSSE
        // defaults apply.
        sslContext.init(kmf.getKeyManagers(), null, null);
        _sslContext = sslContext;
      } catch (Exception ex) {
        String errorMessage;

        // A wrong password or corrupt file is recognised only by an UnrecoverableKeyException
        // cause. Every other failure, including a bad URL or a load error, is reported as a
        // missing certificate.
        if (ex.getCause() instanceof UnrecoverableKeyException)
          errorMessage = "The password for " + _keyStoreUrl + " is incorrect or the file is corrupted";
        else
          errorMessage = "The SSL certificate cannot be found at this URL: " + _keyStoreUrl;
        _logger.error(errorMessage, ex);
        throw new RuntimeException(errorMessage, ex);
      }
    }
  }

  private String getKeyStorePasswordFromPlugin(String customerPassword) {
    // Matched against the whole string, so "${pw}" uses the plugin while "x${pw}" or "pw" is
    // returned unchanged.
    String pattern = "\\$\\{.*\\}";

    if (customerPassword != null && customerPassword.matches(pattern)) {
      UsernamePasswordPairBase pair = CredentialsUtil.getCredentialsFromPlugin("COGNOS");
      // If the plugin returns no pair, the error is logged and the literal "${...}" text is
      // returned as the password. A null input is returned as null.
      if (pair != null)
        return pair.getPassword();
      _logger.error("Unable to get the KeyStorePassword from the CredentialsPlugin using the ${...} convention");
    }
    return customerPassword;
  }

  public String getNamespace() {
    return _namespace;
  }

  public int getPort() {
    return _port;
  }

  public String getGwAppLinkBackUrl() {
    return _gwAppLinkBackUrl;
  }

  public void terminate() throws InterruptedException {
    _logger.info("Terminating LdapServer...");
    // The flag is set before the latch opens, so the released bind task sees _stop and returns
    // without binding.
    _stop = true;
    _gwSystemReadyLatch.countDown();
    // Closes the bound server channel along with any other channel in the group.
    _channelGroup.close().awaitUninterruptibly();
    _eventLoopGroup.shutdownGracefully().syncUninterruptibly();

    _ldapCacheRefreshExecutor.shutdown();
    _executorService.shutdown();

    // Waits indefinitely, logging every 10 seconds, until all tasks end. A refresh in progress
    // checks _stop between subtree builds and returns early.
    while (!_executorService.awaitTermination(10, TimeUnit.SECONDS))
      _logger.info("LdapServer still awaiting termination of all running threads...");
    while (!_ldapCacheRefreshExecutor.awaitTermination(10, TimeUnit.SECONDS))
      _logger.info("Waiting for LdapCache Refresh Executor to terminate...");

    _logger.info("LdapServer terminated.");
  }

  /**
   * Builds a parent-to-children map from the group-parent view. For example, rows (A, no parent),
   * (B, parent A) and (C, parent A) give {A: [B, C]}. Top-level groups appear only as values,
   * never as keys.
   */
  void computeGroupChildren(Map<Key, List<Key>> groupChildren) {
    Query<GroupParentView> q_group = Queries.createQuery(GroupParentView.TYPE.get());
    for (GroupParentView gp : q_group.select()) {
      Key x = InternalMethods.asGroupParentViewInternal(gp).getParentID();
      if (x == null) {
        continue;
      }
      Key y = InternalMethods.asGroupParentViewInternal(gp).getGroupID();
      List<Key> lk = groupChildren.get(x);
      if (lk == null) {
        lk = new LinkedList<>();
      }
      lk.add(y);
      groupChildren.put(x, lk);
    }
  }

  // prepare data to display users of each group by cn
  void computeGroupUsersAndUserSupervisedGroupsAndUserGroups(Map<Key, GroupNodeData> groupUsers, Map<Key, Set<Key>> userSupervisedGroups, Map<String, List<Key>> userGroups) {
    // The first pass creates an entry with an empty user list for every group, and records which
    // groups each supervisor supervises directly.
    Query<Group> q_groupBase = Queries.createQuery(Group.TYPE.get());

    for (Group gb : q_groupBase.select()) {
      Key groupId = gb.getID();
      Key superID = InternalMethods.asGroupInternal(gb).getSupervisorID();
      String name = gb.getName();
      String displayName = gb.getDisplayName();
      groupUsers.put(groupId, new GroupNodeData(name, displayName, new LinkedList<>()));
      if (superID == null) {
        continue;
      }
      Set<Key> groups = userSupervisedGroups.get(superID);
      if (groups == null) {
        groups = new HashSet<>();
      }
      groups.add(groupId);
      userSupervisedGroups.put(superID, groups);
    }

    Query<GroupUser> q_group = Queries.createQuery(GroupUser.TYPE.get());
    // A raw two-column query (group ID, user name) for each membership row, so no GroupUser
    // entities are loaded.
    IQueryResult<GroupUser, QueryRow> result = q_group.getRawQuery().select(
        new QueryColumnBeanPath(GroupUser.TYPE.get(), "GroupID"),
        new QueryColumnBeanPath(GroupUser.TYPE.get(), "User.Credential.UserName")
    );

    for (QueryRow qr : result) {
      Key groupId = (Key) qr.getColumn(0);
      String userName = (String) qr.getColumn(1);

      List<Key> lg = userGroups.get(userName);
      if (lg == null)
        lg = new LinkedList<>();
      lg.add(groupId);
      userGroups.put(userName, lg);

      GroupNodeData groupData = groupUsers.get(groupId);
      // Relies on the first pass having created an entry for this group ID. Without one, groupData
      // would be null here.
      groupData.getUsers().add(userName);
    }
  }

  /**
   * A null lock date means the user was never locked. A LockoutPeriod of -1 means a lockout never
   * expires; otherwise the period is in seconds.
   */
  private boolean isLocked(Date d) {
    if (d == null)
      return false;
    int lockOutPeriod = PLConfigParameters.LockoutPeriod.getValue();
    // For example, with a period of 900, a lock set 600 s ago gives 600000 < 900000, so the user
    // is locked; after 1000 s the user is not. The 1000L keeps the multiplication in long
    // arithmetic.
    return lockOutPeriod == -1 ||
        PLDependencies.getSystemClock().getDateTime().getTime() - d.getTime() < lockOutPeriod * 1000L;
  }

  // prepare data to display users of each role by cn
  void computeRoleUsersAndUserRolesAndIdUserName(Map<String, List<String>> roleUsers, Map<String, List<String>> userRoles, Map<Key, UserNodeData> idUserName) {
    IEntityType userRoleType = UserRole.TYPE.get();
    String userDisplayNameRootExpression = userRoleType.getRelativeName() + "." + UserRole.USER_PROP.get().getName();
    Query<UserRole> q_role = Queries.createQuery(userRoleType);
    Entity userDisplayName = PLDependencies.getDisplayNamesLoader().getEntity(User.TYPE.get());

    List<QueryColumnBeanPath> displayNameColumns = Lists.newArrayList();
    displayNameColumns.add(new QueryColumnBeanPath(userRoleType, "Role.Name"));
    displayNameColumns.add(new QueryColumnBeanPath(userRoleType, "Role.PublicID"));
    displayNameColumns.add(new QueryColumnBeanPath(userRoleType, "User.Credential.UserName"));
    displayNameColumns.add(new QueryColumnBeanPath(userRoleType, "UserID"));
    displayNameColumns.add(new QueryColumnBeanPath(userRoleType, "User.Contact.EmailAddress1"));
    displayNameColumns.add(new QueryColumnBeanPath(userRoleType, "User.Contact.FaxPhoneCountry"));
    displayNameColumns.add(new QueryColumnBeanPath(userRoleType, "User.Contact.FaxPhone"));
    displayNameColumns.add(new QueryColumnBeanPath(userRoleType, "User.Contact.FaxPhoneExtension"));
    displayNameColumns.add(new QueryColumnBeanPath(userRoleType, "User.Contact.FirstName"));
    displayNameColumns.add(new QueryColumnBeanPath(userRoleType, "User.Contact.LastName"));
    displayNameColumns.add(new QueryColumnBeanPath(userRoleType, "User.Contact.HomePhoneCountry"));
    displayNameColumns.add(new QueryColumnBeanPath(userRoleType, "User.Contact.HomePhone"));
    displayNameColumns.add(new QueryColumnBeanPath(userRoleType, "User.Contact.HomePhoneExtension"));
    displayNameColumns.add(new QueryColumnBeanPath(userRoleType, "User.Contact.CellPhoneCountry"));
    displayNameColumns.add(new QueryColumnBeanPath(userRoleType, "User.Contact.CellPhone"));
    displayNameColumns.add(new QueryColumnBeanPath(userRoleType, "User.Contact.CellPhoneExtension"));
    displayNameColumns.add(new QueryColumnBeanPath(userRoleType, "User.Credential.Active"));
    displayNameColumns.add(new QueryColumnBeanPath(userRoleType, "User.Credential.RetiredValue"));
    displayNameColumns.add(new QueryColumnBeanPath(userRoleType, "User.Credential.LockDate"));
    // The display-name columns are appended after the nineteen fixed columns. The getColumn
    // indices 0 to 18 below depend on this exact add order, so inserting a column shifts every
    // later index.
    displayNameColumns.addAll(userDisplayName.getQueryColumns(userDisplayNameRootExpression));

    IQueryResult<UserRole, QueryRow> resultUR = q_role.getRawQuery().select(displayNameColumns.toArray(new QueryColumnBeanPath[0]));

    for (QueryRow qr : resultUR) {
      String roleName = (String) qr.getColumn(0);
      String publicId = (String) qr.getColumn(1);
      String userName = (String) qr.getColumn(2);
      Key userId = (Key) qr.getColumn(3);
      String EmailAddress1 = (String) qr.getColumn(4);
      String FaxPhone = formatPhoneString((PhoneCountryCode) qr.getColumn(5), (String) qr.getColumn(6), (String) qr.getColumn(7));
      String FirstName = (String) qr.getColumn(8);
      String LastName = (String) qr.getColumn(9);
      String HomePhone = formatPhoneString((PhoneCountryCode) qr.getColumn(10), (String) qr.getColumn(11), (String) qr.getColumn(12));
      String CellPhone = formatPhoneString((PhoneCountryCode) qr.getColumn(13), (String) qr.getColumn(14), (String) qr.getColumn(15));
      Boolean active = (Boolean) qr.getColumn(16);
      Long retired = (Long) qr.getColumn(17);
      Date lockDate = (Date) qr.getColumn(18);
      // Reads the appended display-name columns by their root expression, not by index.
      String displayName = userDisplayName.getDisplayNameFromQueryRow(userDisplayNameRootExpression, qr);

      List<String> users = roleUsers.get(roleName);
      List<String> roles = userRoles.get(userName);

      if (users == null)
        users = new LinkedList<>();
      if (roles == null)
        roles = new LinkedList<>();
      users.add(userName);

      roleUsers.put(roleName, users);
      roles.add(publicId);
      userRoles.put(userName, roles);
      // Every row updates the role maps, but only the first row of an active user whose retired
      // value is 0 creates that user's node data. The Boolean and Long unbox here, so those
      // columns must not be null.
      if (!idUserName.containsKey(userId) && active && retired == 0) {
        idUserName.put(userId, new UserNodeData(userName, isLocked(lockDate), EmailAddress1, FaxPhone, FirstName, LastName, HomePhone, CellPhone, displayName));
      }
    }
  }

  // Ensure that for each user, supervised groups and their children are in userSupervisedGroups
  void updateUserSupervisedGroups(Map<Key, List<Key>> groupChildren, Map<Key, Set<Key>> userSupervisedGroups) {
    // Only the sets are changed, never the key set, so iterating over keySet() stays valid.
    for (Key user : userSupervisedGroups.keySet()) {
      Set<Key> sGroups = userSupervisedGroups.get(user);
      // Descendants are gathered in a separate set and added afterwards, so sGroups is not changed
      // while it is being iterated. For example, a user supervising A, with A→[B] and B→[C], ends
      // with {A, B, C}.
      Set<Key> children = new HashSet<>();
      for (Key group : sGroups)
        addAllChildren(children, groupChildren, group);
      sGroups.addAll(children);
    }
  }

  // add all children of root to children
  private void addAllChildren(Set<Key> children, Map<Key, List<Key>> groupChildren, Key root) {
    // Walks depth-first. The contains check stops cycles and repeated subtrees, and the root
    // itself is added only if it reappears as a descendant.
    List<Key> l = groupChildren.get(root);
    if (l == null) {
      return;
    }
    for (Key child : l) {
      if (children.contains(child)) {
        continue;
      }
      children.add(child);
      addAllChildren(children, groupChildren, child);
    }
  }

  /**
   * Rebuilds the LDAP tree from the database and swaps in the new root.
   */
  public void refreshCache() {
    // Builds the whole new tree on the calling thread before swapping it in, so readers see either
    // the old root or the complete new one.
    if (_logger.isDebugEnabled())
      _logger.debug("Starting Ldap cache refresh.");
    final long startTime = LdapUtils.getStartTime();

    swapRoot(calculateNewRoot());

    if (_logger.isDebugEnabled())
      _logger.debug("Finished Ldap cache refresh.");
    final long elapsedTime = LdapUtils.getElapsedTime(startTime);
    DecimalFormat df = new DecimalFormat("##.##");
    if (_logger.isDebugEnabled())
      _logger.debug("Cache refresh took " + elapsedTime + " milliseconds, or " +
          df.format(elapsedTime / (_cacheRefreshPeriodInSeconds * 10.0)) +
          "% of the ldapCacheRefreshPeriodInSeconds parameter");
  }

  private void refreshCacheAndOpenLatch() {
    // On a RuntimeException the old root stays and the latch stays shut. Catching it also keeps
    // scheduleWithFixedDelay running, since a task that throws gets no further runs.
    try {
      refreshCache();
      // Counting down an already-open latch has no effect, so later successful refreshes do not
      // change anything here.
      _gwSystemReadyLatch.countDown();
    } catch (RuntimeException e) {
      _logger.error("Ldap cache refresh failed", e);
    }
  }

  private void swapRoot(LdapNode newRoot) {
    // Writes happen under the instance lock, and getRoot() reads without it.
    synchronized (this) {
      _root = newRoot;
    }
  }

  private LdapNode calculateNewRoot() {
    // The top node has no parent and no naming pair. A single organizational unit named by the
    // namespace holds the people, group and role subtrees.
    LdapNode newRoot = new LdapNode(null, null, new String[]{"extensibleobject", "top"}, this);
    LdapNode elnovioNode = new LdapNode(newRoot, new Pair("ou", getNamespace()), new String[]{"organizationalunit", "top"}, this);

    Map<Key, UserNodeData> idUserName = new HashMap<>();

    Map<Key, GroupNodeData> groupUsers = new HashMap<>();
    Map<String, List<String>> roleUsers = new HashMap<>();
    Map<String, List<String>> userRoles = new HashMap<>();
    Map<String, List<Key>> userGroups = new HashMap<>();
    Map<Key, Set<Key>> userSupervisedGroups = new HashMap<>();
    Map<Key, List<Key>> groupChildren = new HashMap<>();

    // Order matters: updateUserSupervisedGroups needs both the supervisor sets from the first call
    // and the parent-child map from computeGroupChildren.
    computeGroupUsersAndUserSupervisedGroupsAndUserGroups(groupUsers, userSupervisedGroups, userGroups);
    computeRoleUsersAndUserRolesAndIdUserName(roleUsers, userRoles, idUserName);
    computeGroupChildren(groupChildren);
    updateUserSupervisedGroups(groupChildren, userSupervisedGroups);

    // The node constructors attach themselves to elnovioNode, so the results are not kept. The
    // maps must be fully computed and closed over supervised children before this point.
    new LdapPeopleNode(elnovioNode, this, userGroups, userRoles, idUserName, userSupervisedGroups);
    // When stopping, the current root (null if no refresh has finished yet) is returned instead of
    // a partly built tree.
    if (_stop)
      return _root;

    new LdapGroupsNode(elnovioNode, this, groupUsers);
    if (_stop)
      return _root;

    new LdapRolesNode(elnovioNode, this, roleUsers);
    return newRoot;
  }

  public void start() {
    // Runs on the pool so start() returns at once. The first refresh waits until the server
    // reaches its starting run level.
    _executorService.submit(() -> {
      InitTab.getInstance().waitForStartingRunLevel();

      if (_logger.isDebugEnabled())
        _logger.debug("Entering LdapServer.run in thread " + Thread.currentThread().getId());

      // The latch opens only after a successful refresh, so _root is non-null before the latch
      // opens. The fixed delay counts from the end of each refresh, so refreshes never overlap.
      refreshCacheAndOpenLatch();
      // The first scheduled run comes one period after the initial refresh, and it retries if that
      // refresh failed. Calling start() twice would schedule two refresh chains.
      _ldapCacheRefreshExecutor.scheduleWithFixedDelay(this::refreshCacheAndOpenLatch, _cacheRefreshPeriodInSeconds, _cacheRefreshPeriodInSeconds, TimeUnit.SECONDS);
    });
  }

  //Not synchronized because it is not important if the root changes mid-search.
  LdapNode getRoot() {
    return _root;
  }

  private String formatPhoneString(PhoneCountryCode countryCode, String nsn, String extension) {
    // A missing national number gives no phone string. A missing country code falls back to the
    // default, and the number is formatted relative to the default country.
    if (nsn == null) {
      return null;
    }
    GWPhoneNumberBuilder builder = new GWPhoneNumberBuilder();
    return builder.withCountryCode(countryCode == null ? PhoneUtil.getDefaultPhoneCountryCode() : countryCode)
        .withNationalNumber(nsn)
        .withExtension(extension)
        .build()
        .format(PhoneUtil.getDefaultPhoneCountryCode());
  }

  public boolean isSSLEnabled() {
    return _isSSLEnabled;
  }

  /**
   * Null when SSL is disabled, since the context is built only when _isSSLEnabled is true.
   */
  public SSLContext getSslContext() {
    return _sslContext;
  }

  public ChannelGroup getChannelGroup() {
    return _channelGroup;
  }

  public ExecutorService getExecutorService() {
    return _executorService;
  }
}
