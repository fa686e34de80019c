/*
 * Maps a namespaced param element with a required name and an optional value attribute. When the
 * value attribute is absent, the value reads as true, so a bare param acts as an enabled flag. The
 * config root and each batch-process element both list param children of this type.
 */
package com.elnovio.pl.system.batchprocessing.config;

import com.elnovio.pl.plugin.schema.EnvSpecificNodeBase;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class BatchParamNode extends EnvSpecificNodeBase {

    public static final QName ELEMENT_NAME = new QName(BatchProcessConfigFile.BATCH_PROCESS_NAMESPACE, "param");
    public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class).required().build();
    public static final XMLAttributeDeclaration<Boolean> VALUE = XMLNodeMetadataBuilder.attribute("value", Boolean.class).build();

    public String getName() {
        return getAttributeValue(NAME);
    }

    /**
     * An absent value means true, and any present text other than a case-insensitive "true" parses
     * to false; for example, value="yes" gives false.
     */
    public boolean getValue() {
        String value = getAttributeValue(VALUE);
        if (value != null) {
            return Boolean.parseBoolean(value);
        }
        return true;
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
