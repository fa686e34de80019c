package com.elnovio.pl.domain.geodata.util;

import com.elnovio.pl.system.database.TableObject;

import entity.KeyableBean;

import gw.api.locale.DisplayKey;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.lang.PublishInGosu;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

/**
 * Holds a root type and a chain of link properties leading from it to a compared column.
 */
@PublishInGosu
public class Extractor {
  private final IType _iType;
  private final ILinkPropertyInfo[] _path;
  private final String _key;

  public Extractor(IType iType, ILinkPropertyInfo... path) {
    if (iType == null) {
      throw new IllegalArgumentException(DisplayKey.get("Java.ProximitySearch.Error.NullExtractorRootType"));
    }

    if (path == null) {
      throw new IllegalArgumentException(DisplayKey.get("Java.ProximitySearch.Error.NullExtractorPath"));
    }

    _iType = iType;
    // The array is stored as given, and getPath hands back the same array.
    _path = path;
    // Built with an empty link chain, so for root Address this is "Address.ID". The root must be
    // an entity type or the cast throws.
    _key = constructPath(new ILinkPropertyInfo[0], KeyableBean.ID_DYNPROP.get((IEntityType) getRootType()));
  }

  public IType getRootType() {
    return _iType;
  }

  /**
   * Get a String representation of the ID Path for the root type (i.e. 'Address.ID')
   *
   * @return a String representation of the ID Path for the root type (i.e. 'Address.ID')
   */
  public String getIDPath() {
    return _key;
  }

  /**
   * Get the path to the comparison column.
   *
   * @return the path to the comparison column.
   */
  public ILinkPropertyInfo[] getPath() {
    return _path;
  }

  /**
   * Joins each link in order. An empty path returns the given table unchanged.
   */
  public TableObject getJoinedTableFromRootTable(TableObject to) {
    for (ILinkPropertyInfo prop: getPath()) {
      to = to.join(prop);
    }
    return to;
  }

  /**
   * Constructs a path that can be used inside the query APIs to walk from the rootType to the desired leaf IPropertyInfo
   *
   * @param path the properties that we need to walk to get from the rootType to the desired leaf
   * @param leaf the leaf property that we want to get to from the rootType
   *
   * @return the string representation of the path that can be used in query
   */
  protected String constructPath(ILinkPropertyInfo[] path, IPropertyInfo leaf) {

    // The path always starts with the root type's name
    StringBuilder fullpath = new StringBuilder(getRootType().getRelativeName());
    // Example: root Root, links [A, B] and leaf C give "Root.A.B.C".
    for (ILinkPropertyInfo link : path) {
      fullpath.append(".");
      fullpath.append(link.getName());
    }
    fullpath.append(".");
    fullpath.append(leaf.getName());

    return fullpath.toString();
  }
}
