/*
 * Builds a tree from display keys, one node per segment, by feeding each key through resolve on
 * the root. Each node keeps a key passing through it to name itself and, if a key ends there,
 * holds that key as its value. After all keys are in, resolveAndRegisterTypes gives each node with
 * children its own display-key type and each leaf the String type.
 */
package com.elnovio.pl.system.locale;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuObject;
import gw.lang.reflect.java.IJavaType;
import gw.util.CaseInsensitiveHashMap;

import java.util.Collections;
import java.util.Map;

public class DisplayKeyNode implements IGosuObject {
  private static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

  private IType _type;
  private Map<String, DisplayKeyNode> _children;
  private CompiledDisplayKey _key;
  private int _startPosition;

  public boolean isParentRoot() {
    // Position 1 is a direct child of the root, such as "Web" in "Web.Login".
    return _startPosition == 1;
  }

  public void resolve(CompiledDisplayKey key) {
    resolveKey(key, 0);
  }

  private void resolveKey(CompiledDisplayKey key, int startPosition) {
    _startPosition = startPosition;
    startPosition++;

    // Keep the first key seen, unless this node is the key's last segment
    if (_key == null || startPosition == key.getNodes().length) {
      // After "Web.Login.Title" and then "Web.Login", the Login node holds "Web.Login", the key
      // that ends there, whichever order the two arrive in.
      _key = key;
    }

    if (key.getNodes().length != startPosition) {
      String kidName = key.getNodes()[startPosition];
      if (_children == null) {
        _children = new CaseInsensitiveHashMap<String, DisplayKeyNode>(2);
      }
      DisplayKeyNode kid = _children.get(kidName);
      if (kid == null) {
        kid = new DisplayKeyNode();
        _children.put(kidName, kid);
      }

      kid.resolveKey(key, startPosition);
    }
  }

  public String getName() {
    return _key.getNodes()[_startPosition];
  }

  /**
   * The key as written in the properties files, up to this node: "Web.Login" for node "Login".
   */
  public String getPropertyEntryName() {
    return String.join(".", java.util.Arrays.copyOf(_key.getKey().split("\\."), _startPosition));
  }

  public Map<String, DisplayKeyNode> getChildren() {
    return _children == null ? Collections.<String, DisplayKeyNode>emptyMap() : _children;
  }

  public CompiledDisplayKey getValue() {
    return (_key.getNodes().length - 1 == _startPosition) ? _key : null;
  }

  public String toString() {
    if (getValue() != null) {
      return getValue().getLocalizedValue(EMPTY_OBJECT_ARRAY);
    } else {
      return "<invalid display key>";
    }
  }

  public String getTypeName() {
    StringBuilder typeName = new StringBuilder();
    if (_key != null) {
      for (int i = 0; i < _startPosition; i++) {
        // For Login in "Web.Login" this yields "displaykey_Web_Login"; it stays empty while no key
        // has reached the node.
        typeName.append(_key.getNodes()[i]).append('_');
      }
      typeName.append(getName());
    }
    return typeName.toString();
  }

  public IType getIntrinsicType() {
    return _type;
  }

  public void resolveAndRegisterTypes(DisplayKeyTypeLoader loader, Map<CharSequence, IType> types) {
    // Must run after every key is resolved, since a node with no children at this point is typed
    // String from then on.
    if (_children != null && !_children.isEmpty()) {
      _type = TypeSystem.getOrCreateTypeReference(new DisplayKeyType(loader, this));
      types.put(_type.getName(), _type);
      for (DisplayKeyNode child : _children.values()) {
        child.resolveAndRegisterTypes(loader, types);
      }
    } else {
      _type = IJavaType.STRING;
    }
  }
}
