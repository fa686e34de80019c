/*
 * Models a server element with optional serverid, env and roles attributes, which the static block
 * declares once and PLXMLNode stores. The setters write the same attribute store that the getters
 * read. getRoles parses the comma-separated roles string into a set of lowercase names.
 */
package com.elnovio.pl.system.server.config;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * A server element with server ID, server roles and environment name.
 */
public class Server extends PLXMLNode {
  public static final QName ELEMENT_NAME = new QName ("http://elnovio.com/config", "server");
  static public final XMLAttributeDeclaration<java.lang.String> SERVERID;
  static public final XMLAttributeDeclaration<java.lang.String> ENV;
  static public final XMLAttributeDeclaration<java.lang.String> ROLES;

static {
  XMLNodeMetadataBuilder bldr = new XMLNodeMetadataBuilder();
  SERVERID = XMLNodeMetadataBuilder.attribute("serverid", java.lang.String.class).build();
  ROLES = XMLNodeMetadataBuilder.attribute("roles", java.lang.String.class).build();
  ENV = XMLNodeMetadataBuilder.attribute("env", java.lang.String.class).build();
}

  static public String getClassDescription() {
    return null;
  }

  public javax.xml.namespace.QName getDefaultQName () {
    return ELEMENT_NAME;
  }

  public java.lang.String getServerid() {
    return getAttributeValue(SERVERID);
  }

  public String getEnv(){
    return getAttributeValue(ENV);
  }

  public Set<String> getRoles() {
    String roles = getAttributeValue(ROLES);
    // Returns an empty set, not null, when the attribute is missing.
    if (roles == null)
        return ImmutableSet.of();
    // Splits on commas together with the whitespace around them, then trims and lowercases each
    // item, so " Batch , UI " yields {batch, ui}. Unlike Registry.getRoles, empty items are kept:
    // "a,,b" yields {a, "", b}. String.split drops trailing empty items, so "a,b," yields {a, b},
    // while an empty attribute yields a set holding one empty string.
    List<String> serverRoles = Arrays.asList(roles.split("\\s*,\\s*"));
    return ImmutableSet.copyOf(Iterables.transform(serverRoles, new Function<String, String>() {
      @Override
      public String apply(String input) {
        return input.trim().toLowerCase();
      }
    }));
  }

  public void setServerid(final java.lang.String serverid) {
    setAttributeValue(SERVERID, serverid);
  }

  public void setEnv(final String env){
    setAttributeValue(ENV, env);
  }

  public void setRoles(final String roles) {
    setAttributeValue(ROLES, roles);
  }
}
