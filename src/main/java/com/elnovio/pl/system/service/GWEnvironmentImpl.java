/*
 * Works out this JVM's environment name, server id and server roles, and answers whether an env
 * list or a server spec (plain id or "#role") applies to this server. Each value is computed once,
 * lazily, from JVM system properties, registry defaults read from the config XML, the host name
 * and the dev-mode flag. The env and server id initializers write their results back into system
 * properties. Roles need the server id and the registry's full role list, and the server map needs
 * the env, so the lazy values pull one another in on first use. The registry is parsed by a config
 * reader that prefers an override file.
 */
package com.elnovio.pl.system.service;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.elnovio.commons.util.MutableReference;
import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.server.config.ConfigParser;
import com.elnovio.pl.system.server.config.Registry;
import com.elnovio.pl.system.server.config.Server;
import com.elnovio.pl.system.server.config.Systemproperty;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.pl.system.server.config.manager.SystemConfigurationInternal;

import entity.ClusterMemberData;

import gw.api.system.PLConfigParameters;
import gw.api.system.server.ServerModeUtil;
import gw.pl.exception.GWConfigurationException;
import gw.util.concurrent.LockingLazyVar;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class GWEnvironmentImpl implements GWEnvironmentInternal {
    /**
     * Splits on commas together with any whitespace around them, so "dev , qa" gives the tokens
     * "dev" and "qa".
     */
    public static final String COMMA_SEPARATED_WITH_WHITESPACE = "\\s*,\\s*";
    private final GWEnvironmentConfigReader _configReader;
    /**
     * Maps a registry system-property name to its JVM property name and default. getSysPropName
     * reads it, so any system property read or write forces the registry to be parsed.
     */
    private final LockingLazyVar<Map<String, SysProp>> _sysProps = new LockingLazyVar<Map<String, SysProp>>() {
        @Override
        protected Map<String, SysProp> init() {
            return initializeSysPropsFromRegistry();
        }
    };
    /**
     * init throws GWConfigurationException when there is no registry or its role list is empty.
     * Any "#role" match or role initialization then fails too.
     */
    private final LockingLazyVar<Set<String>> _allRoles = new LockingLazyVar<Set<String>>() {
        @Override
        protected Set<String> init() {
            return initializeAllRoles();
        }
    };
    /**
     * Keyed by lowercase server id and holding only servers whose env matches. Building it calls
     * matchesEnv, so the env is resolved first.
     */
    private final LockingLazyVar<Map<String, Server>> _serverMap = new LockingLazyVar<Map<String, Server>>() {
        @Override
        protected Map<String, Server> init() {
            return initializeServersFromRegistry();
        }
    };
    /**
     * The MutableReference lets setEnv replace the value without running init again, but the first
     * get still runs it.
     */
    private final LockingLazyVar<MutableReference<String>> _env = new LockingLazyVar<MutableReference<String>>() {
        @Override
        protected MutableReference<String> init() {
            return new MutableReference<>(initializeEnv());
        }
    };
    private final LockingLazyVar<MutableReference<String>> _serverId = new LockingLazyVar<MutableReference<String>>() {
        @Override
        protected MutableReference<String> init() {
            String serverId = initializeServerId();

            // Publish the server id without roles under a separate system property;
            //  the version with roles is stored once the roles are known.
            String serverIdPropName = getSysPropName("serverid");
            // The property name is the serverid property name plus the ".noroles" suffix. It holds
            // the bare id, such as "app1", before any roles are known.
            System.setProperty(serverIdPropName + SERVERID_NOROLES_SYSPROP_SUFFIX, serverId);

            LoggingSystemProvider.get().setGlobalContextField("serverId", serverId);

            return new MutableReference<>(serverId);
        }
    };
    /**
     * Forces the server id first, then rewrites the serverid property with roles appended. For
     * example, id "app1" with roles batch and ui gives "app1#batch,ui", with roles in the set's
     * iteration order.
     */
    private final LockingLazyVar<MutableReference<Set<String>>> _serverRoles = new LockingLazyVar<MutableReference<Set<String>>>() {
        @Override
        protected MutableReference<Set<String>> init() {
            String serverId = _serverId.get().get();
            Set<String> roles = initializeRoles(serverId);
            setSysPropValue("serverid", serverId + "#" + Joiner.on(',').join(roles));
            return new MutableReference<>(roles);
        }
    };

    public static void init() {
        PLDependencies.setEnvironment(new GWEnvironmentImpl());
    }

    public GWEnvironmentImpl() {
        this(new DefaultConfigReader());
    }

    GWEnvironmentImpl(File systemConfigFile) {
        this(new DefaultConfigReader(systemConfigFile, /* override config file */ null));
    }

    GWEnvironmentImpl(GWEnvironmentConfigReader reader) {
        _configReader = reader;
    }

    @Override
    public String getEnv() {
        return _env.get().get();
    }

    @Override
    public String getServerId() {
        return _serverId.get().get();
    }

    @Override
    public String getShardId() {
        // The cast assumes the registered system configuration also implements
        // SystemConfigurationInternal.
        return asInternal(ServerDependencies.getSystemConfiguration()).getFilteredShardId();
    }

    private static SystemConfigurationInternal asInternal(SystemConfiguration systemConfiguration) {
        return (SystemConfigurationInternal) systemConfiguration;
    }

    @Override
    public Set<String> getServerRoles() {
        return _serverRoles.get().get();
    }

    @Override
    public void initializeServerIdNoRolesSysProperty() {
        // Calling getServerId forces the server id's lazy init. That init writes the no-roles
        // property and the logging field without computing roles or writing the with-roles form.
        getServerId();
    }

    @Override
    public boolean matches(String server, String env) {
        // Both must match. The env is tested first, so a server spec is not examined, or checked
        // for unknown roles, when the env does not match.
        return matchesEnv(env) && matchesServer(server);
    }

    private boolean matchesServer(String server) {
        if (StringUtils.isEmpty(server)) {
            return true;    // No server assigned to this value. Match any server.
        }

        // if server is specified as a plain server id, then it must match ours.
        // if server is specified as "#role", then our set of roles must contain the role to match.
        String serverInLowerCase = server.trim().toLowerCase();
        // The spec is trimmed and lowercased, so " #Batch " tests the role "batch" and "App1" is
        // compared with the lowercase server id. A role missing from the registry's full list
        // throws rather than returning false.
        if (serverInLowerCase.startsWith("#")) {
            String roleToMatch = serverInLowerCase.substring(1);
            if (!getAllRoles().contains(roleToMatch)) {
                throw new IllegalArgumentException("Role \"" + roleToMatch + "\" is unknown. All roles must be specified in Registry element.");
            }
            return _serverRoles.get().get().contains(roleToMatch);
        } else {
            return serverInLowerCase.equals(_serverId.get().get());
        }
    }

    @Override
    public boolean matchesEnv(String env) {
        if (StringUtils.isEmpty(env)) {
            return true;    // No env assigned to this value. Match any env.
        }
        // Any token may match, ignoring case: "Dev, QA" matches an actual env of "qa". If no env
        // was resolved (null), equalsIgnoreCase is false for every token, so any non-empty spec
        // fails.
        String[] tokens = env.split(COMMA_SEPARATED_WITH_WHITESPACE);
        String actualEnv = _env.get().get();
        for (String token : tokens) {
            if (token.equalsIgnoreCase(actualEnv)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks whether given clusterMember matches a certain server.
     */
    public static boolean clusterMemberMatchesServer(ClusterMemberData clusterMember, String server) {
        // Unlike matchesServer, unknown roles are not rejected. The lowercased spec is compared
        // exactly with the member's stored id and roles.
        if (StringUtils.isEmpty(server)) {
            return true;    // No server assigned to this value. Match any server.
        }

        // if server is specified as a plain server id, then it must match the member's id.
        // if server is specified as "#role", then the member's roles must contain the role to match.
        String serverInLowerCase = server.trim().toLowerCase();
        if (serverInLowerCase.startsWith("#")) {
            String roleToMatch = serverInLowerCase.substring(1);
            return clusterMember.getServerRoles().contains(roleToMatch);
        } else {
            return serverInLowerCase.equals(clusterMember.getServerId());
        }
    }

    /**
     * The setters force the lazy init and then overwrite the value. No system property is
     * rewritten, and changing the server id does not recompute roles.
     */
    void setEnv(String env) {
        _env.get().set(env);
    }

    void setServerId(String serverId) {
        _serverId.get().set(serverId);
    }

    void setServerRoles(Set<String> serverRoles) {
        _serverRoles.get().set(serverRoles);
    }

    /**
     * Returns null when the local host cannot be resolved, so initializeServerId moves on to
     * "localhost".
     */
    String getServerIdFromHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // ignore
            return null;
        }
    }

    private String initializeEnv() {
        // getSysPropValue maps an empty property to null, so an empty JVM property falls through
        // to the registry default.
        String envFromSysProp = getSysPropValue("env");
        SysProp envFromDefaults = getSysProp("env");

        String env;
        if (envFromSysProp != null) {
            env = envFromSysProp;
        } else if (envFromDefaults != null) {
            env = envFromDefaults.getDefault(); // may be null
        } else {
            env = null;
        }
        // The env is lowercased and stored back. When no env is found, the property is set to ""
        // rather than removed.
        if (env != null) {
            env = env.toLowerCase();
            setSysPropValue("env", env);   // store env in the current JVM
        } else {
            setSysPropValue("env", ""); // ensure env by default is empty string instead of null
        }
        // This check runs after the property has been written. A value such as "dev,qa" throws
        // here.
        if (env != null && env.split(COMMA_SEPARATED_WITH_WHITESPACE).length > 1) {
            throw new IllegalArgumentException("env should be a single token");
        }

        return env;
    }

    private String initializeServerId() {
        String serverIdFromSysProp;
        serverIdFromSysProp = getSysPropValue("serverid");
        // Roles in the property are dropped, so "App1#batch" gives "app1".
        if(!StringUtils.isEmpty(serverIdFromSysProp)) {
            // serverid sysprop may contain roles; keep only the server id part
            serverIdFromSysProp = ServerIdInfo.parse(serverIdFromSysProp).getServerId();
        }

        SysProp serverIdFromDefaults = getSysProp("serverid");

        // priority of settings from highest to lowest:
        //      (1) server id from system properties,
        //      (2) registry default,
        //      (3) actual current host name
        //      (4) "localhost"
        String serverIdFromHostName = getServerIdFromHostName();
        String serverId;
        if (!StringUtils.isEmpty(serverIdFromSysProp)) { // 1
            serverId = serverIdFromSysProp;
        } else if ((serverIdFromDefaults != null) && !StringUtils.isEmpty(serverIdFromDefaults.getDefault())) { // 2
            serverId = ServerIdInfo.parse(serverIdFromDefaults.getDefault()).getServerId();
        } else if (!StringUtils.isEmpty(serverIdFromHostName)) { // 3
            serverId = serverIdFromHostName;
        } else { // 4
            serverId = "localhost";
        }
        serverId = serverId.toLowerCase();
        return serverId;
    }

    private Set<String> initializeRoles(String serverId) {
        // look at system property first, then the registry default, then the servers config for this server.
        // if no roles are found, all roles get assigned in development mode and none otherwise.
        Set<String> rolesFromSysProp = ServerIdInfo.parse(getSysPropValue("serverid")).getRoles();
        if (rolesFromSysProp == null) { // no roles in sysprop
            // fall back to the registry default for serverid
            SysProp sysProp = getSysProp("serverid");
            if(sysProp != null) {
                rolesFromSysProp = ServerIdInfo.parse(sysProp.getDefault()).getRoles();
            }
        }

        Set<String> roles = null;
        if (null != rolesFromSysProp) {
            roles = rolesFromSysProp;
        } else {
            // The server entry is found only among registry servers whose env matched, by
            // lowercase id.
            Server server = getMappedServer(serverId);
            if (null != server) {
                roles = server.getRoles();
            }
        }

        Set<String> allRoles = getAllRoles();
        if (null != roles) {
            return filterRoles(roles, allRoles);
        }

        // Only when no source gave roles: dev mode takes every registry role. Otherwise the set is
        // empty.
        if (ServerModeUtil.isDev()) {
            warn("No roles were specified for the server. Assigning all roles to the server since it is running in \"development\" mode.");
            return ImmutableSet.copyOf(allRoles);
        } else {
            // Note: no roles is a valid configuration for production mode, however this server won't do any tasks that expected a particular role.
            return ImmutableSet.of();
        }
    }

    /**
     * Keeps only roles defined in the registry and warns about the rest. For example, {batch, foo}
     * with all roles {batch, ui} warns about foo and returns {batch}.
     */
    protected Set<String> filterRoles(Set<String> roles, Set<String> allRoles) {
        Set unknownRoles = Sets.difference(roles, allRoles);
        if (!unknownRoles.isEmpty()) {
            warn("The following specified roles {} are not defined in registry.roles.", unknownRoles);
        }

        Set<String> filteredRoles = Sets.newHashSet(roles);
        filteredRoles.removeAll(unknownRoles);
        return ImmutableSet.copyOf(filteredRoles);
    }

    @Override
    public Set<String> getAllRoles() {
        return _allRoles.get();
    }

    protected void warn(String msg, Object... args) {
        PLLoggerCategory.SERVER_RUNLEVEL.warn(msg, args);
    }

    private Map<String, Server> initializeServersFromRegistry() {
        ImmutableMap.Builder<String, Server> serverMap = new ImmutableMap.Builder<String, Server>();

        Registry registry = _configReader.getRegistry();

        if (registry != null) {
            List<String> serverIdList = new ArrayList<String>();
            for (final Server server : registry.getServers()) {
                String serverEnv = server.getEnv();

                if (matchesEnv(serverEnv)) {
                    // Check for duplicate server ids
                    final String serverId = server.getServerid().toLowerCase();
                    if (serverIdList.contains(serverId)) {
                        warn("Duplicate server id {} found in registry element. Make sure server ids are unique within the cluster", serverId);
                    } else {
                        serverIdList.add(serverId);
                    }

                    serverMap.put(serverId, server);
                }
            }
        }

        return serverMap.build();
    }

    private Set<String> initializeAllRoles() {
        Registry registry = _configReader.getRegistry();
        if (registry == null) {
            throw new GWConfigurationException("Registry element must be defined and contain \"roles\" attribute with non-empty list of roles.");
        }
        Set<String> allRoles = registry.getRoles();
        if (allRoles.isEmpty()) {
            throw new GWConfigurationException("Registry.roles attribute must be specified and contain non-empty list of roles.");
        }
        return allRoles;
    }

    private Map<String, SysProp> initializeSysPropsFromRegistry() {
        // Each entry's registry value is used as the JVM property name, and its default as the
        // fallback value.
        Map<String, SysProp> sysProps = Collections.synchronizedMap(new HashMap<String, SysProp>());
        Registry registry = _configReader.getRegistry();
        if (registry != null) {
            for (final Systemproperty sysprop : registry.getSystempropertys()) {
                sysProps.put(sysprop.getName(), new SysProp(sysprop.getName(), sysprop.getValue(), sysprop.getDefault()));
            }
        }
        return sysProps;
    }

    private String getSysPropValue(String name) {
        String propName = getSysPropName(name);
        // A null or empty property name, or an empty property value, reads as null.
        String value = propName == null || propName.length() == 0 ? null : System.getProperty(propName);
        if (value != null && value.length() == 0) {
            value = null;
        }
        return value;
    }

    private void setSysPropValue(String name, String value) {
        String propName = getSysPropName(name);
        // A null value removes the property instead of setting it.
        if (value != null) {
            System.setProperty(propName, value);
        } else {
            System.getProperties().remove(propName);
        }
    }

    private String getSysPropName(String name) {
        SysProp sysProp = getSysProp(name);
        // Names with no registry entry map to "gw." plus the app code, a dot and the name. With
        // app code X, "env" becomes "gw.X.env".
        if (sysProp == null) {
            String prefix = "gw.";
            String appName = Version.getAppCode() + ".";
            return prefix + appName + name;
        } else {
            return sysProp.getSysPropName();
        }
    }

    private SysProp getSysProp(String name) {
        return _sysProps.get().get(name);
    }

    private Server getMappedServer(String serverId) {
        return _serverMap.get().get(serverId.toLowerCase());
    }

    private static class SysProp {
        private String _name;
        private String _sysPropName;
        private String _default;

        public SysProp(String name, String sysPropName, String aDefault) {
            _name = name;
            _sysPropName = sysPropName;
            _default = aDefault;
        }

        public String getName() {
            return _name;
        }

        public String getSysPropName() {
            return _sysPropName;
        }

        public String getDefault() {
            return _default;
        }
    }


    /**
     * The default (concrete) implementation of the configuration reader.  This implementation reads the data from a
     * configuration file, utilizing an override file if the override file exists and yields a non-null registry.
     */
    private static class DefaultConfigReader implements GWEnvironmentConfigReader {

        /**
         * Takes at most one override file. A null override gives an empty array, so only the main
         * file is parsed.
         */
        public DefaultConfigReader(File systemConfigFile, File systemConfigOverrideFile) {
            _configFile = systemConfigFile;
            _configOverrideFiles = systemConfigOverrideFile == null ? new File[0] : new File[]{systemConfigOverrideFile};
        }

        public DefaultConfigReader() {
            _configFile = PLConfigResourceKeys.CONFIG_XML.getFile();
            _configOverrideFiles = PLConfigResourceKeys.CONFIG_OVERRIDE_XML.getFiles();
        }

        @Override
        public Registry getRegistry() {
            // A null registry is not cached, so each call parses the files again until one yields
            // a registry.
            if (_registry == null) {
                _registry = getRegistryFromConfigFiles(_configFile, _configOverrideFiles);
            }
            return _registry;
        }

        private Registry _registry = null;

        private File _configFile = null;
        private File[] _configOverrideFiles = null;

        @Override
        public boolean isClusteredEnabled() {
            return PLConfigParameters.ClusteringEnabled.getValue();
        }

        /**
         * This method extracts the platform registry portion from a cluster configuration XML residing in
         * a file
         *
         * @return a registry entry, or null (if a registry XML entry wasn't specified)
         */
        private Registry getRegistryFromConfigFiles(final File configFile, final File[] configOverrideFiles) {
            PLLoggerCategory.CONFIG.info("Parsing {} for registry. No substitution is supported at that level.",
                    configFile.getAbsolutePath());

            Registry registry = null;
            try {
                // Override files are tried in order, skipping ones that do not exist. The first
                // one that yields a registry wins, and the main file is parsed only if none did.
                for (File configOverrideFile : configOverrideFiles) {
                    if (configOverrideFile.exists()) {
                        registry = ConfigParser.parseForRegistry(configOverrideFile);
                        if (registry != null) {
                            break;
                        }
                    }
                }
                if (registry == null) {
                    registry = ConfigParser.parseForRegistry(configFile);
                }
            } catch (final RuntimeException e) {
                // The stack trace is printed and null is returned, because any successful parse
                // has already ended the search. Callers then see no registry, and role lookups
                // throw GWConfigurationException.
                e.printStackTrace();
            }

            return registry;
        }


    }

    @Override
    public String toString() {
        // Builds the string from the public getters, which forces all three lazy values. It can
        // therefore throw when the registry has no roles.
        return new StringBuilder().append("[server_id=").append(this.getServerId()).append(", env=").append(this.getEnv()).append(", roles=").append(this.getServerRoles()).append("]").toString();
    }

    private static class ServerIdInfo {

        private final String _serverId;
        private final Set<String> _roles;

        public ServerIdInfo(final String serverId, final Set<String> roles) {
            _serverId = serverId;
            _roles = roles;
        }

        public String getServerId() {
            return _serverId;
        }

        public Set<String> getRoles() {
            return _roles;
        }

        /**
         * Parts around "#" are trimmed and lowercased. " App1 # Batch, UI" gives id "app1" and
         * roles {batch, ui}, "app1" gives roles null, and "a#b#c" throws IllegalArgumentException.
         */
        public static ServerIdInfo parse(final String value) {
            // format: "serverid" or "serverid#role1,role2"
            final Iterator<String> tokens = Splitter
                    .on("#")
                    .trimResults()
                    .split(Strings.nullToEmpty(value))
                    .iterator();
            final String serverId = tokens.hasNext() ? tokens.next().toLowerCase() : null;
            final Set<String> roles = tokens.hasNext() ? parseRoles(tokens.next().toLowerCase()): null;
            if (tokens.hasNext()) {
                throw new IllegalArgumentException("Invalid serverId format: '" + value + "'");
            }
            return new ServerIdInfo(serverId, roles);
        }

        private static Set<String> parseRoles(final String value) {
            // Empty items are dropped and ImmutableSet removes repeats, so "ui,,UI" (already
            // lowercased to "ui,,ui") gives {ui}.
            final Iterable<String> roles = Splitter
                    .on(',')
                    .omitEmptyStrings()
                    .trimResults()
                    .split(value);
            return ImmutableSet.copyOf(roles);
        }
    }
}
