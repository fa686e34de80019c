/*
 * Attaches side data to XSDBasedXMLNode instances through a static weak map: a should-send flag
 * and errors keyed by dotted path. Entries go away once a node is no longer strongly reachable.
 */
package com.elnovio.commons.system.gx;

import gw.xml.xsd.typeloader.XSDBasedXMLNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class GXXMLNodeAdditionalData {
  private static final WeakHashMap<XSDBasedXMLNode, GXXMLNodeAdditionalData> _additionalDataMap = new WeakHashMap<XSDBasedXMLNode, GXXMLNodeAdditionalData>();

  private Map<String, Throwable> _exceptions;
  /**
   * Has three states: true, false, or null when never set.
   */
  private Boolean _shouldSend;

  private GXXMLNodeAdditionalData() {
  }

  public void setShouldSend(Boolean shouldSend) {
    _shouldSend = shouldSend;
  }

  public Boolean getShouldSend() {
    return _shouldSend;
  }

  public Map<String, Throwable> getErrors() {
    // Returns a read-only view, or an empty map when no exception was ever added.
    return _exceptions == null ? Collections.<String, Throwable>emptyMap() : Collections.unmodifiableMap(_exceptions);
  }

  public boolean hasExceptions() {
    return _exceptions != null;
  }

  /**
   * Synchronized so that concurrent callers for one node get the same instance.
   */
  public static synchronized GXXMLNodeAdditionalData forNode(XSDBasedXMLNode node) {
    GXXMLNodeAdditionalData data = _additionalDataMap.get(node);
    if (data == null) {
      data = new GXXMLNodeAdditionalData();
      _additionalDataMap.put(node, data);
    }
    return data;
  }

  public void addException(String fullDotPath, Throwable throwable) {
    if (_exceptions == null) {
      _exceptions = new HashMap<String, Throwable>();
    }
    _exceptions.put(fullDotPath, throwable);
  }
}
