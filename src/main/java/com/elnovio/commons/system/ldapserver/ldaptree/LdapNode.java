package com.elnovio.commons.system.ldapserver.ldaptree;

import com.elnovio.commons.system.ldapserver.LdapDn;
import com.elnovio.commons.system.ldapserver.LdapServer;
import com.elnovio.commons.system.ldapserver.filter.LdapFilter;

import gw.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One entry of the directory tree the LDAP server answers from. A node is named within its parent
 * by one attribute=value pair (the root has none) and adds itself to its parent's children when
 * built. Attribute names are kept lowercased; each attribute holds a set of values, and the object
 * classes are held as values of "objectclass".
 */
public class LdapNode {
  protected final LdapServer ldapServer;
  private final LdapNode _parent;
  private final Pair<String, String> _relativeName;
  private final Map<String, Set<String>> _attributes = new LinkedHashMap<>();
  private final List<LdapNode> _children = new ArrayList<>();

  public LdapNode(LdapNode parent, Pair<String, String> relativeName, String[] objectClasses, LdapServer ldapServer) {
    this.ldapServer = ldapServer;
    _parent = parent;
    _relativeName = relativeName;
    for (String objectClass : objectClasses) {
      putAttribute("objectclass", objectClass);
    }
    if (relativeName != null) {
      putAttribute(relativeName.getFirst(), relativeName.getSecond());
    }
    if (parent != null) {
      parent._children.add(this);
    }
  }

  /**
   * Adds a value to the attribute; a value already present is kept once.
   */
  protected void putAttribute(String name, String value) {
    _attributes.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new LinkedHashSet<>()).add(value);
  }

  /**
   * Returns null when the node has no such attribute. The name must be lowercased.
   */
  public Set<String> getAttribute(String name) {
    Set<String> values = _attributes.get(name);
    return values == null ? null : Collections.unmodifiableSet(values);
  }

  public Set<String> getAttributeNames() {
    return Collections.unmodifiableSet(_attributes.keySet());
  }

  public List<LdapNode> getChildren() {
    return _children;
  }

  /**
   * The child named by the pair, comparing the attribute name and value ignoring case; null if
   * there is none.
   */
  public LdapNode getChild(Pair<String, String> relativeName) {
    for (LdapNode child : getChildren()) {
      Pair<String, String> name = child._relativeName;
      if (name != null && name.getFirst().equalsIgnoreCase(relativeName.getFirst())
          && name.getSecond().equalsIgnoreCase(relativeName.getSecond())) {
        return child;
      }
    }
    return null;
  }

  /**
   * Walks down from this node along the DN, whose last part names the topmost entry. Returns null
   * when some part names no entry; an empty DN gives this node.
   */
  public LdapNode getObjectByRelativeName(LdapDn dn) {
    LdapNode node = this;
    List<Pair<String, String>> parts = dn.getParts();
    for (int i = parts.size() - 1; i >= 0 && node != null; i--) {
      Pair<String, String> part = parts.get(i);
      node = node.getChild(new Pair<>(part.getFirst().toLowerCase(Locale.ROOT), part.getSecond()));
    }
    return node;
  }

  /**
   * The children the filter matches; a child for which the filter is undefined does not match.
   */
  public List<LdapNode> findImmediateChildren(LdapFilter filter) {
    List<LdapNode> result = new ArrayList<>();
    for (LdapNode child : getChildren()) {
      if (Boolean.TRUE.equals(filter.matches(child))) {
        result.add(child);
      }
    }
    return result;
  }

  /**
   * This node and all nodes below it that the filter matches, parents before their children.
   */
  public List<LdapNode> findChildren(LdapFilter filter) {
    List<LdapNode> result = new ArrayList<>();
    addMatches(filter, result);
    return result;
  }

  private void addMatches(LdapFilter filter, List<LdapNode> result) {
    if (Boolean.TRUE.equals(filter.matches(this))) {
      result.add(this);
    }
    for (LdapNode child : getChildren()) {
      child.addMatches(filter, result);
    }
  }

  /**
   * The DN of this entry, from this node's name up to the topmost named entry.
   */
  public String getDistinguishedName() {
    List<Pair<String, String>> parts = new ArrayList<>();
    for (LdapNode node = this; node != null && node._relativeName != null; node = node._parent) {
      parts.add(node._relativeName);
    }
    return new LdapDn(parts).toString();
  }
}
