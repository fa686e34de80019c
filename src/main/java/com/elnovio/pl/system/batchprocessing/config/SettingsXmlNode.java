/*
 * Maps the settings element, which carries server and timing attributes. defaultServer,
 * startupDelay, pollInterval and startupTimeout are required, and env is optional. The integer
 * attributes are read back as text and converted in their getters, while startupDelay stays a raw
 * string for the caller to interpret.
 */
package com.elnovio.pl.system.batchprocessing.config;

import com.elnovio.pl.plugin.schema.EnvSpecificNodeBase;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class SettingsXmlNode extends EnvSpecificNodeBase {

    public static final QName ELEMENT_NAME = new QName(BatchProcessConfigFile.BATCH_PROCESS_NAMESPACE, "settings");

    public static final XMLAttributeDeclaration<String> DEFAULT_SERVER = XMLNodeMetadataBuilder.attribute("defaultServer", String.class).required().build();
    /**
     * Optional, and this class has no typed getter for it.
     */
    public static final XMLAttributeDeclaration<String> ENV = XMLNodeMetadataBuilder.attribute("env", String.class).build();
    public static final XMLAttributeDeclaration<String> STARTUP_DELAY = XMLNodeMetadataBuilder.attribute("startupDelay", String.class).required().build();
    public static final XMLAttributeDeclaration<Integer> POLL_INTERVAL = XMLNodeMetadataBuilder.attribute("pollInterval", Integer.class).required().build();
    public static final XMLAttributeDeclaration<Integer> STARTUP_TIMEOUT = XMLNodeMetadataBuilder.attribute("startupTimeout", Integer.class).required().build();

    public String getDefaultServer() {
        return getAttributeValue(DEFAULT_SERVER);
    }

    public String getStartupDelay() {
        return getAttributeValue(STARTUP_DELAY);
    }

    public int getPollInterval() {
        // Integer.valueOf converts the text, so a non-numeric value such as "10s" throws
        // NumberFormatException. The result is then unboxed to int.
        String value = getAttributeValue(POLL_INTERVAL);
        return Integer.valueOf(value);
    }

    public int getStartupTimeout() {
        // Uses the same conversion as getPollInterval: "30" returns 30, and a value outside the
        // int range also throws NumberFormatException.
        String value = getAttributeValue(STARTUP_TIMEOUT);
        return Integer.valueOf(value);
    }

    /**
     * Overriding this to return true, so that every attribute of this node is included.
     */
    @Override
    protected boolean includeAttribute(String name) {
        return true;
    }

    @Override
    public QName getDefaultQName() {
        return ELEMENT_NAME;
    }
}
