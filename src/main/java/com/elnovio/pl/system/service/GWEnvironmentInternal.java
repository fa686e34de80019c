package com.elnovio.pl.system.service;

public interface GWEnvironmentInternal extends GWEnvironment {
    /**
     * We need two system properties that we write. One is serverId including roles in it,
     * and other is serverId without roles.
     */
    public static final String SERVERID_NOROLES_SYSPROP_SUFFIX = ".noroles";

    /**
     * Resolves the server id so that the ".noroles" property gets written.
     */
    void initializeServerIdNoRolesSysProperty();

}
