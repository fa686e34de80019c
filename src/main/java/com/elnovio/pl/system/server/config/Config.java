/*
 * Maps the config root element in the config namespace onto typed child nodes. Each static
 * declaration, built through XMLNodeMetadataBuilder, pairs an XML element name with the class its
 * nodes become. Each getter reads its children through PLXMLNode's getChildList or getChildElement
 * using that declaration. ConfigParser casts a parsed and schema-validated root to this type, so
 * the declarations must match the element names used in the XML.
 */
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

public class Config extends PLXMLNode {
    public static final String CONFIG_NAMESPACE = "http://elnovio.com/config";
    public static final QName ELEMENT_NAME = new QName(CONFIG_NAMESPACE, "config");

    static {
        // Static initializers run in source order, so this builder is created before any of the
        // declarations below are built.
        new XMLNodeMetadataBuilder();
    }

    /**
     * A childList declaration is used for elements that may repeat and is returned as a List; a
     * childElement declaration, like REGISTRY, yields a single node.
     */
    public static final XMLChildListDeclaration<com.elnovio.pl.system.server.config.Param> PARAMS =
        XMLNodeMetadataBuilder.childList("param", com.elnovio.pl.system.server.config.Param.class)
            .build();

    public static final XMLChildListDeclaration<com.elnovio.pl.system.server.config.Database> DATABASES =
        XMLNodeMetadataBuilder.childList("database", com.elnovio.pl.system.server.config.Database.class)
            .build();

    /**
     * The element names are matched as written, so "Registry" and "Mimetypemapping" keep their
     * capital letters, unlike "param" or "database".
     */
    public static final XMLChildElementDeclaration<com.elnovio.pl.system.server.config.Registry> REGISTRY =
        XMLNodeMetadataBuilder.childElement("Registry", com.elnovio.pl.system.server.config.Registry.class)
            .build();

    public static final XMLChildElementDeclaration<com.elnovio.pl.system.server.config.Security> SECURITY =
        XMLNodeMetadataBuilder.childElement("security", com.elnovio.pl.system.server.config.Security.class)
            .build();

    /**
     * The description string is attached to this declaration as metadata; the builder still
     * registers velocityParam like the other lists.
     */
    public static final XMLChildListDeclaration<com.elnovio.pl.system.server.config.VelocityParam> VELOCITY_PARAMS =
        XMLNodeMetadataBuilder.childList("velocityParam", com.elnovio.pl.system.server.config.VelocityParam.class)
            .withDescription("deprecated in general?")
            .build();

    public static final XMLChildElementDeclaration<com.elnovio.pl.system.server.config.Mimetypemapping> MIMETYPEMAPPING =
        XMLNodeMetadataBuilder.childElement("Mimetypemapping", com.elnovio.pl.system.server.config.Mimetypemapping.class)
            .build();

    public static final XMLChildListDeclaration<com.elnovio.pl.system.server.config.Tablegroup> TABLEGROUPS =
        XMLNodeMetadataBuilder.childList("tablegroup", com.elnovio.pl.system.server.config.Tablegroup.class)
            .build();

    /**
     * No class description is supplied; callers receive null.
     */
    public static String getClassDescription() {
        return null;
    }

    @Override
    public QName getDefaultQName() {
        return ELEMENT_NAME;
    }

    public List<com.elnovio.pl.system.server.config.Param> getParams() {
        // Each getter passes its own declaration, so adding a child type means adding both a
        // declaration and a getter that uses it.
        return getChildList(PARAMS);
    }

    public List<com.elnovio.pl.system.server.config.Database> getDatabases() {
        return getChildList(DATABASES);
    }

    public com.elnovio.pl.system.server.config.Registry getRegistry() {
        return getChildElement(REGISTRY);
    }

    public com.elnovio.pl.system.server.config.Security getSecurity() {
        return getChildElement(SECURITY);
    }

    public List<com.elnovio.pl.system.server.config.VelocityParam> getVelocityParams() {
        return getChildList(VELOCITY_PARAMS);
    }

    public com.elnovio.pl.system.server.config.Mimetypemapping getMimetypemapping() {
        return getChildElement(MIMETYPEMAPPING);
    }

    public List<com.elnovio.pl.system.server.config.Tablegroup> getTablegroups() {
        return getChildList(TABLEGROUPS);
    }

}
