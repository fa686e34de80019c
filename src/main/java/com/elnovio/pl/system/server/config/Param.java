/*
 * Represents a param element that holds a required name/value pair plus optional server and env
 * attributes, and exposes the env and server values through EnvSpecific. The static block builds
 * the four attribute declarations once. Getters and setters read and write the node's attribute
 * store, and getDefaultQName ties the class to the param element in the config namespace.
 */
package com.elnovio.pl.system.server.config;

import com.elnovio.pl.system.server.config.manager.EnvSpecific;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Allows you to declare key/value pairs for various configuration parameters.
 */
public class Param extends PLXMLNode implements EnvSpecific {
  /**
   *<p align="left"><i>Description:</i></p>
   *<p align="left"><b><code>name</code></b>: Identifying name of the parameter.</p>
   *<p><b>Type:</b> <code>String</code></p>
   *<p><b>Required:</b> <code>Yes</code></p>
   */
  public static final QName ELEMENT_NAME = new QName ("http://elnovio.com/config", "param");
  static public final XMLAttributeDeclaration<java.lang.String> NAME;
  static public final XMLAttributeDeclaration<java.lang.String> VALUE;
  static public final XMLAttributeDeclaration<java.lang.String> SERVER;
  static public final XMLAttributeDeclaration<java.lang.String> ENV;

static {
  XMLNodeMetadataBuilder bldr = new XMLNodeMetadataBuilder();
  NAME = XMLNodeMetadataBuilder.attribute("name", java.lang.String.class).required().build();
  VALUE = XMLNodeMetadataBuilder.attribute("value", java.lang.String.class).required().build();
  // Server and env are optional, so a param does not have to name a server or an environment.
  SERVER = XMLNodeMetadataBuilder.attribute("server", java.lang.String.class).build();
  ENV = XMLNodeMetadataBuilder.attribute("env", java.lang.String.class).build();
}

  static public String getClassDescription() {
    return null;
  }

  public javax.xml.namespace.QName getDefaultQName () {
    return ELEMENT_NAME;
  }

  public java.lang.String getName() {
    return getAttributeValue(NAME);
  }
  public java.lang.String getValue() {
    return getAttributeValue(VALUE);
  }
  public java.lang.String getServer() {
    return getAttributeValue(SERVER);
  }
  public java.lang.String getEnv() {
    return getAttributeValue(ENV);
  }

  public void setValue(final java.lang.String value) {
    setAttributeValue(VALUE, value);
  }

  public void setName(final java.lang.String name) {
    setAttributeValue(NAME, name);
  }

  public void setEnv(final java.lang.String env) {
    setAttributeValue(ENV, env);
  }
}
