package com.elnovio.pl.system.service;

import java.util.Set;

/**
 * Represents access to variables and facts about the server environment, such as server roles and environment name.
 */
public interface GWEnvironment {
  /**
   * System property identifying the environment this server is part of, such as dev, uat or prod
   */
  static final String ENV_REGISTRY_SYSPROP = "env";

  /**
   * System property indicating whether the server is an archive server
   */
  static final String ISARCHIVESERVER_REGISTRY_SYSPROP = "isarchiveserver";

  /**
   * System property read under the name archivedatabase, kept next to the archive server flag;
   * changing the string changes which setting servers pick up.
   */
  static final String ARCHIVEDATABASE_REGISTRY_SYSPROP = "archivedatabase";

  /**
   * System property identifying this server
   */
  static final String SERVERID_REGISTRY_SYSPROP = "serverid";

  /**
   * When a server role is identified in a string, it is prefixed with this character
   */
  static final String ROLE_PREFIX = "#";

  /**
   * Gets the environment this server is part of, such as dev, uat or prod
   */
  String getEnv();
     
  /**
   * Gets the id of this server, the value that the serverid and serverid.environment forms of
   * matches are checked against.
   */
  String getServerId();

  /**
   * Gets the shard id which this server runs
   */
  String getShardId();

  /**
   * Determines whether a given value matches this server and its environment.
   * The value can be one of the following forms:
   * <ul>
   * <li><code>serverid</code> (the id of this server)</li>
   * <li><code>serverid.environment</code> (id and environment of this server)</li>
   * <li><code>#role</code> (one of this server's roles)</li>
   * <li><code>*</code> (all servers)</li>
   * </ul>
   * A partial match is supported for the server id, server role and environment. For example:
   * <ul>
   * <li><code>server</code> (would match server ids that start with the given string)</li>
   * <li><code>#role</code> (would match roles that start with the given string)</li>
   * <li><code>*.env</code> (would match environment names that start with the given string)</li>
   * </ul>
   * @param matcher The value
   * @return boolean
   */
  boolean matches(String matcher, String other);

  /**
   * Determines whether a given value matches this server's environment
   * The value can be one of the following forms:
   * <ul>
   * <li><code>environment</code></li>
   * <li><code>*</code> (all environments)</li>
   * </ul>
   * A partial match is supported for the environment like {@link GWEnvironment#matches}
   * @param env The value
   * @return boolean
   */
  boolean matchesEnv(String env);

  /**
   * Gets a set of role names, kept separate from the set returned by getServerRoles.
   */
  Set<String> getAllRoles();

  /**
   * Gets this server's roles; a string naming one of them carries ROLE_PREFIX, as in #role.
   */
  Set<String> getServerRoles();
}
