package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;

/**
 * Base of the DBMS-specific settings elements of the database configuration (oracle-settings,
 * sqlserver-settings).
 */
public abstract class DBMSSettingsXMLNodeBase extends PLXMLNode {
}
