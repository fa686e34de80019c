/*
 * Models the registry element: child lists of systemproperty and server nodes and a required roles
 * attribute, all declared once in the static block. Children and the attribute are read through
 * PLXMLNode, and the add methods append new children to this node. getRoles turns the roles string
 * into a normalized set.
 */
package com.elnovio.pl.system.server.config;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * The registry configuration: system properties, servers and the comma-separated list of roles.
 */
public class Registry extends PLXMLNode {
  public static final QName ELEMENT_NAME = new QName ("http://elnovio.com/config", "registry");
  static public final XMLChildListDeclaration<Systemproperty> SYSTEMPROPERTYS;
  static public final XMLChildListDeclaration<Server> SERVERS;
  static public final XMLAttributeDeclaration<java.lang.String> ROLES;

static {
  XMLNodeMetadataBuilder bldr = new XMLNodeMetadataBuilder();
  SYSTEMPROPERTYS = XMLNodeMetadataBuilder.childList("systemproperty", Systemproperty.class).build();
  SERVERS = XMLNodeMetadataBuilder.childList("server", Server.class).build();
  ROLES = XMLNodeMetadataBuilder.attribute("roles", java.lang.String.class).required().build();
}

  static public String getClassDescription() {
    return null;
  }

  public javax.xml.namespace.QName getDefaultQName () {
      return ELEMENT_NAME;
    }

  public List<Systemproperty> getSystempropertys() {
    return getChildList(SYSTEMPROPERTYS);
  }

  public List<Server> getServers() {
    return getChildList(SERVERS);
  }

  public Set<String> getRoles() {
    String roles = getAttributeValue(ROLES);
    // Returns an empty set rather than null when the attribute is missing.
    if (roles == null){
      return ImmutableSet.of();
    }
    // Lowercases the whole string, splits it on commas, trims each piece and drops empty ones. For
    // example, " Batch, UI,,ui " yields {batch, ui}, because duplicates collapse in the immutable
    // set.
    return ImmutableSet.copyOf(Splitter.on(',').omitEmptyStrings().trimResults().split(roles.toLowerCase()));
  }

  public void addServer(Server server)
  {
    addChild(server);
  }

  public void addSystemproperty(Systemproperty value)
  {
    addChild(value);
  }
}
