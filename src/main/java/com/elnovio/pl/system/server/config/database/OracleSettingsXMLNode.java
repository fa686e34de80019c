/*
 * Holds Oracle-only settings read from the oracle-settings element. These are a resource consumer
 * group name, a stored outline category, and three boolean switches for the ALL statistics level,
 * query rewrite and adaptive optimization. The declarations are built once in the static block,
 * and the getters read typed values through them. Validation adds an error when the parent
 * database node is not of Oracle type.
 */
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLParseError;

import javax.xml.namespace.QName;

/**
 * The definition of settings specific to Oracle.
 */
public class OracleSettingsXMLNode extends DBMSSettingsXMLNodeBase {

    public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "oracle-settings");
    public static final XMLAttributeDeclaration<String> DB_RESOURCE_MGR_CANCEL_SQL;
    public static final XMLAttributeDeclaration<Boolean> STATISTICS_LEVEL_ALL;
    public static final XMLAttributeDeclaration<String> STORED_OUTLINE_CATEGORY;
    public static final XMLAttributeDeclaration<Boolean> QUERY_REWRITE;
    public static final XMLAttributeDeclaration<Boolean> ADAPTIVE_OPTIMIZATION;

    public static String getClassDescription() {
        return "Settings for Oracle";
    }

    @Override
    public QName getDefaultQName() {
        return ELEMENT_NAME;
    }

    /**
     * Runs the checks from DBMSSettingsXMLNodeBase first, then the database-type check.
     */
    @Override
    protected void onValidateSchema(SchemaValidationResults results) {
        super.onValidateSchema(results);
        // The database node is the direct parent here, one level up, whereas the DDL nodes look
        // two levels up.
        final DatabaseXMLNode databaseNode = (DatabaseXMLNode) this.getParent();
        if (databaseNode.getDbtype() != DbConfigType.oracle)
            results.addError(new XMLParseError(this, this.getLocation(), new DisplayKey("Java.Database.DBException.OracleSettingsCanOnlyBeUsedForOracle")));
    }

    public String getDbResourceMgrCancelSql() {
        return this.getTypedAttributeValue(DB_RESOURCE_MGR_CANCEL_SQL);
    }

    /**
     * Returns a primitive boolean unboxed from the typed Boolean value. The attribute's declared
     * default is "false".
     */
    public boolean isStatisticsLevelAll() {
        return this.getTypedAttributeValue(STATISTICS_LEVEL_ALL);
    }

    public String getStoredOutlineCategory() {
        return this.getTypedAttributeValue(STORED_OUTLINE_CATEGORY);
    }

    public boolean isQueryRewrite() {
        return this.getTypedAttributeValue(QUERY_REWRITE);
    }

    /**
     * The declared default is "true", the reverse of the other two boolean switches, so it stays
     * enabled unless the attribute sets it to false.
     */
    public boolean getAdaptiveOptimization() {
        return this.getTypedAttributeValue(ADAPTIVE_OPTIMIZATION);
    }

    static {
        // The two String attributes have no default; only the three Boolean attributes declare
        // one.
        DB_RESOURCE_MGR_CANCEL_SQL = XMLNodeMetadataBuilder.attribute("db-resource-mgr-cancel-sql", String.class).withDescription("The name of the Resource Consumer Group, if any").build();
        STATISTICS_LEVEL_ALL = XMLNodeMetadataBuilder.attribute("statistics-level-all", Boolean.class).withDefault("false").withDescription("Whether or not to use the \"ALL\" statistics level").build();
        STORED_OUTLINE_CATEGORY = XMLNodeMetadataBuilder.attribute("stored-outline-category", String.class).withDescription("The name of the stored outline category to use, if any").build();
        QUERY_REWRITE = XMLNodeMetadataBuilder.attribute("query-rewrite", Boolean.class).withDefault("false").withDescription("Whether or not to enable query rewrite").build();
        ADAPTIVE_OPTIMIZATION = XMLNodeMetadataBuilder.attribute("adaptive-optimization", Boolean.class).withDefault("true").withDescription("Setting for the Adaptive Optimization feature to control OPTIMIZER_ADAPTIVE_PLANS").build();
    }
}
