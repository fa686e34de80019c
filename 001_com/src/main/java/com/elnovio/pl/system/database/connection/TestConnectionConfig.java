/*
 * Wraps a Database config so it can connect to a test database: the URL is taken from its
 * "jdbcURLtest" parameter when present, and the name gets a "_test" suffix. Every other getter
 * forwards to the wrapped config. isConfigured reports true only when the wrapped config exists
 * and its parameters contain "jdbcURLtest".
 */
package com.elnovio.pl.system.database.connection;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.Database;

import java.util.Properties;

/**
 * A connection config that wraps a database config and overrides the URL of the database
 * with a supplied test URL.
 */
class TestConnectionConfig implements IConnectionConfig {

    private final Database _dbConfig;

    public TestConnectionConfig(final Database dbConfig) {
        _dbConfig = dbConfig;
    }

    @Override
    public String getJdbcUrl() {
        // Reads the wrapped config's own parameters, so the test URL lives beside the normal one.
        return getJdbcUrl(getParameters());
    }

    /**
     * Returns the "jdbcURLtest" parameter if present, otherwise the URL of the wrapped database config.
     */
    @Override
    public String getJdbcUrl(final Properties dbProps) {
        String value = dbProps.getProperty("jdbcURLtest");
        if (value == null) {
            // Without a test URL, the wrapped config resolves the URL itself from the same
            // properties.
            value = _dbConfig.getJdbcUrl(dbProps);
        } else {
            PLLoggerCategory.TEST_DATABASE.info("In test mode, using jdbcURLtest instead of jdbcURL");
        }
        return value;
    }

    @Override
    public String getName() {
        // For example, a wrapped config named "main" is reported as "main_test".
        return _dbConfig.getName() + "_test";
    }

    @Override
    public boolean isConfigured() {
        // The null check comes first because getParameters dereferences _dbConfig; every other
        // method would throw on a null config.
        return _dbConfig != null && getParameters().containsKey("jdbcURLtest");
    }

    @Override
    public DBType getDbType() {
        return _dbConfig.getDbType();
    }

    @Override
    public String getDriver() {
        return _dbConfig.getDriver();
    }

    @Override
    public String getJndiDataSourcePropertyName() {
        return _dbConfig.getJndiDataSourcePropertyName();
    }

    @Override
    public Properties getParameters() {
        return _dbConfig.getParameters();
    }

    @Override
    public String getPasswordFile() {
        return _dbConfig.getPasswordFile();
    }

    @Override
    public boolean isUnicode() {
        return _dbConfig.isUnicode();
    }

    @Override
    public String getCollation() {
        return _dbConfig.getCollation();
    }
}
