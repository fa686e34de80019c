/*
 * Turns a dotted entity path such as "Account.Owner.Name" into a chain of Link objects, each
 * resolving one property on the type reached by the link before it, and evaluates that chain
 * against a root bean. Every initialize overload sets the root type, the path strings and two link
 * arrays: one with the leaf and one without it. Evaluation walks the links in order, stops early
 * on null, and fans out across array values. Subclasses can turn on edge-link flattening and
 * replace property lookup, field skipping and value reading through the protected hooks.
 */
package com.elnovio.commons.metadata.beanpath;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type.EntityIntrinsicTypeHelper;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IOneToOnePropInfoInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.util.ArgCheck;

import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BeanPath implements Serializable {
  /**
   * Shared empty default, so a path built with the no-arg constructor and not yet initialized
   * reports no links instead of null.
   */
  private static final Link[] EMTPY_LINK_ARRAY = new Link[0];
  private IEntityType _rootType;
  /**
   * Always _allLinks without its last element; evaluating it reaches the object that owns the leaf
   * property.
   */
  private Link[] _linksMinusLeafLink = EMTPY_LINK_ARRAY;
  private Link[] _allLinks = EMTPY_LINK_ARRAY;
  /**
   * Rebuilt from the root type's relative name, so it can differ from the string passed to the
   * String constructor.
   */
  private String _fullPath;
  private String _pathFromRoot;

  /**
   * Leaves every field at its default; a subclass must call one of the initialize methods before
   * the path is used.
   */
  protected BeanPath() {
  }

  public BeanPath(String fullPath) {
    initialize(fullPath);
  }

  public BeanPath(IEntityPropertyInfo property) {
    initialize(property);
  }

  public BeanPath(IEntityType rootType, String pathFromRoot) {
    initialize(rootType, pathFromRoot);
  }

  public IEntityType getRootType() {
    return _rootType;
  }

  public Link[] getLinks() {
    return _linksMinusLeafLink;
  }

  public IPropertyInfo getLeafProperty() {
    return getLeafPropertyRaw();
  }

  /**
   * The cast throws ClassCastException when the leaf property is not an IQueryablePropertyInfo.
   */
  public IQueryablePropertyInfo getQueryableProperty() {
    return (IQueryablePropertyInfo) getLeafPropertyRaw();
  }

  public IPropertyInfo getLeafPropertyRaw() {
    // Only a path that was never initialized has no links, since every initialize overload stores
    // at least one.
    if (_allLinks.length == 0) {
      return null;
    }
    else {
      return _allLinks[_allLinks.length - 1].getLinkProperty();
    }
  }

  public Bean getLeafBean(Bean root) {
    ArgCheck.nonNull(root, "root");
    // Root-type check by assignability, so a bean of a subtype of the root type is accepted.
    if (!_rootType.isAssignableFrom(root.getIntrinsicType())) {
      throw new IllegalArgumentException("Cannot evaluate a bean path with root type \"" + _rootType.getName() + "\" by passing in a bean of type \"" + root.getIntrinsicType().getName() + "\"");
    }
    return (Bean) evaluateLinks(root, _linksMinusLeafLink, true);
  }

  public Object getLeafFieldValue(Bean root) {
    ArgCheck.nonNull(root, "root");
    if (!_rootType.isAssignableFrom(root.getIntrinsicType())) {
      throw new IllegalArgumentException("Cannot evaluate a bean path with root type \"" + _rootType.getName() + "\" by passing in a bean of type \"" + root.getIntrinsicType().getName() + "\"");
    }
    return evaluateLinks(root, _allLinks, true);
  }

  public String getFullPath() {
    return _fullPath;
  }

  public String getPathFromRoot() {
    return _pathFromRoot;
  }

  /**
   * Returns the root bean first, then each intermediate value in order; a null value that ended
   * the walk is kept as an entry, and array values contribute their flattened elements.
   */
  public KeyableBean[] getNonLeafBeansInPath(Bean root) {
    List<KeyableBean> listOfValues = (List) evaluateLinks(root, _linksMinusLeafLink, false);
    return listOfValues.toArray(new KeyableBean[listOfValues.size()]);
  }

  private Object evaluateLinks(Bean root, Link[] links, boolean bLeafValueOnly) {
      // With bLeafValueOnly the result is just the final context; otherwise every value reached,
      // the root included, is collected in a list.
      List<Object> allLinkValues = bLeafValueOnly ? null : new ArrayList<Object>();
      Object context = root;
      if (!bLeafValueOnly) {
        allLinkValues.add(context);
      }
      for (int i = 0; i < links.length; i++) {
        // A null value at any step ends the walk; the null becomes the result, or the last entry
        // of the list.
        if (context == null) {
          break;
        }
        Link link = links[i];
        if (context instanceof Object[]) {
          // Apply the link to each element and flatten any array results
          List<Object> values = new ArrayList<Object>();
          for (int j = 0; j < ((Object[]) context).length; j++) {
            Object obj = ((Object[]) context)[j];
            Object linkValue = link.getValue(obj);
            if (linkValue instanceof Object[]) {
              values.addAll(Arrays.asList((Object[]) linkValue));
            } else {
              values.add(linkValue);
            }
          }
          // The typed empty array makes the flattened result an array of the link's type (its
          // element type for an array link), or of Key for an ID link, rather than a plain Object[].
          IType resultType = link.getLinkTypeForResultArray();
          // For example, an unsubscripted array link whose result type is Contact[] gives a
          // Contact[] here, because the component type is used for the empty prototype array.
          context = values.toArray((Object[]) (resultType.isArray() ? resultType.getComponentType() : resultType).makeArrayInstance(0));
          if (!bLeafValueOnly) {
            allLinkValues.addAll(values);
          }
        } else {
          context = link.getValue(context);
          if (!bLeafValueOnly) {
            allLinkValues.add(context);
          }
        }
      }
      return bLeafValueOnly ? context : allLinkValues;
  }

  Link[] getAllLinks() {
    return _allLinks;
  }

  protected void initialize(String fullPath) {
    // Requires a non-empty entity name before the first dot: "Account.Name" splits into "Account"
    // and "Name", while "Account" or ".Name" is rejected.
    int index = fullPath.indexOf(".");
    if (index > 0) {
      String entityName = fullPath.substring(0, index);
      IEntityType rootType = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(entityName);
      if (rootType == null) {
        throw new IllegalArgumentException("\"" + entityName + "\" is not a valid entity name");
      }
      String pathFromRoot = fullPath.substring(index + 1);
      initialize(rootType, pathFromRoot);
    }
    else {
      throw new IllegalArgumentException("The path \"" + fullPath + "\" does not define a root entity and leaf field");
    }
  }

  private void initialize(IEntityType rootType, String pathFromRoot) {
    _rootType = rootType;
    // Set before any Link is built, because Link, an inner class, puts _fullPath in its error
    // messages.
    _fullPath = rootType.getRelativeName() + "." + pathFromRoot;
    _pathFromRoot = pathFromRoot;
    List<Link> links = new ArrayList<Link>();
    // StringUtils.split drops empty tokens, so "a..b" becomes two components and an all-dot or
    // empty path gives none.
    String[] components = StringUtils.split(pathFromRoot, ".");
    if (components.length == 0) {
      throw new IllegalArgumentException("The path \"" + _fullPath + "\" does not define a root entity and leaf field");
    }
    IType ownerType = rootType;
    for (int i = 0; i < components.length; i++) {
      Link link = new Link(ownerType, components[i]);
      IEntityPropInfoInternal linkPropIfEntityProp = (IEntityPropInfoInternal) (link.getLinkProperty() instanceof IEntityPropInfoInternal ? link.getLinkProperty() : null);
      if (linkPropIfEntityProp != null &&
              linkPropIfEntityProp.isLink() &&
              linkPropIfEntityProp.asLink().isEdgeLink() &&
              shouldFlattenEdgeLinks()) {
        // Replace the edge link with its backing array link followed by the foreign key link
        IEdgeLinkPropertyInfo edgeLink = ((IEntityPropInfoInternal) link.getLinkProperty()).asEdgeLink();
        Link arrayLink = new Link(ownerType, edgeLink.getArrayProperty().getName());
        links.add(arrayLink);
        // The foreign key link is named from the array link's element type, and "ID" is appended
        // when the original component asked for the ID, so the ID form survives flattening.
        Link fkLink = new Link(arrayLink.getLinkType(), edgeLink.getForeignEntityLinkProperty().getName() + (link._isIDField ? "ID" : ""));
        links.add(fkLink);
        ownerType = fkLink.getLinkType();
      }
      else if (linkPropIfEntityProp != null &&
          linkPropIfEntityProp.isLink() &&
          linkPropIfEntityProp.asLink().isOneToOneLink() &&
          shouldFlattenEdgeLinks()) {
        // Replace the one-to-one link with its backing array link
        Link arrayLink = new Link(ownerType, ((IOneToOnePropInfoInternal) link.getLinkProperty()).getArrayProperty().getName());
        links.add(arrayLink);
        // An unsubscripted array link keeps the array type, so the element type is taken here for
        // the next component to resolve against.
        ownerType = arrayLink.getLinkType().getComponentType();
        if (link._isIDField) {
          Link lastLink = new Link(ownerType, "ID");
          links.add(lastLink);
        }
      }
      else {
        links.add(link);
        ownerType = link.getLinkType();
      }
    }
    // Each component adds at least one link and components is non-empty, so removing the last
    // element below cannot underflow.
    _allLinks = links.toArray(new Link[links.size()]);
    links.remove(links.size() - 1);
    _linksMinusLeafLink = links.toArray(new Link[links.size()]);
  }

  /**
   * Builds a one-property path: the owner type becomes the root, and no ID form or subscript is
   * possible.
   */
  private void initialize(IEntityPropertyInfo property) {
    IEntityPropInfoInternal column = (IEntityPropInfoInternal) property;
    _rootType = column.getOwnersType();
    _fullPath = column.getFullyQualifiedName();
    _pathFromRoot = column.getName();
    if (column.isLink() && column.asLink().isEdgeLink() && shouldFlattenEdgeLinks()) {
      IEdgeLinkPropertyInfo edgeLink = column.asEdgeLink();
      Link arrayLink = new Link(edgeLink.getArrayProperty());
      Link fkLink = new Link(edgeLink.getForeignEntityLinkProperty());
      _allLinks = new Link[] {arrayLink, fkLink};
      _linksMinusLeafLink = new Link[] {arrayLink};
    } else if (column.isLink() && column.asLink().isOneToOneLink() && shouldFlattenEdgeLinks()) {
      IOneToOnePropInfoInternal edgeLink = (IOneToOnePropInfoInternal) column;
      Link arrayLink = new Link(edgeLink.getArrayProperty());
      _allLinks = new Link[] {arrayLink};
      _linksMinusLeafLink = new Link[0];
    } else {
      _allLinks = new Link[] {new Link(column)};
      _linksMinusLeafLink = new Link[0];
    }
  }

  /**
   * Flattening is off here; a subclass returns true to expand edge and one-to-one links into their
   * backing array links.
   */
  protected boolean shouldFlattenEdgeLinks() {
    return false;
  }

  /**
   * Hook for property lookup on a type; a null result makes the Link constructor throw.
   */
  protected IPropertyInfo getProperty(IType previousLink, String propertyName) {
    IPropertyInfo propertyInfo = EntityIntrinsicTypeHelper.getProperty(previousLink, propertyName);
    return propertyInfo;
  }

  /**
   * Hook that lets a subclass skip a field for a given value; returning true makes the link yield
   * null, which ends evaluation.
   */
  protected boolean ignoreNonAssignableField(IPropertyInfo property, Object value) {
    return false;
  }

  /**
   * Hook for reading a property value; the default goes through the property's accessor.
   */
  protected Object evaluateLink(IPropertyInfo linkProperty, Object rootValue) {
    return linkProperty.getAccessor().getValue(rootValue);
  }

  public class Link implements Serializable {
    private IPropertyInfo _linkProperty;
    private IType _linkType;
    /**
     * -1 means no subscript was given.
     */
    private int _arrayIndex = -1;
    private boolean _isIDField = false;

    /**
     * Always unwraps an array feature type to its element type and never treats the property as an
     * ID link.
     */
    protected Link(IEntityPropertyInfo property) {
      _linkProperty = property;
      _linkType = property.getFeatureType();
      if (_linkType.isArray()) {
        _linkType = _linkType.getComponentType();
      }
      _isIDField = false;
    }

    protected Link(IType previousLink, String name) {
      String propertyName = name;
      // Parses a subscript, for example "Contacts[2]" into property "Contacts" and index 2; a
      // non-numeric index makes Integer.parseInt throw NumberFormatException.
      if (name.indexOf("[") != -1) {
        int startIndex = name.indexOf("[");
        int endIndex = name.indexOf("]");
        if (endIndex == -1) {
          throw new IllegalArgumentException("Link " + name + " doesn't use valid array subscripting");
        }
        propertyName = name.substring(0, startIndex);
        _arrayIndex = Integer.parseInt(name.substring(startIndex + 1, endIndex));
      }
      // When the previous link is an unsubscripted array, the name is resolved on its element
      // type.
      IPropertyInfo property = getProperty(previousLink.isArray() ? previousLink.getComponentType() : previousLink, propertyName);
      _linkProperty = property;
      if (_linkProperty == null) {
        throw new IllegalArgumentException("The field \"" + propertyName + "\", in the path \"" + _fullPath + "\" doesn't exist on \"" + previousLink.getRelativeName() + "\"");
      }
      _linkType = _linkProperty.getFeatureType();
      // Without a subscript an array property keeps its array type; only a subscripted one narrows
      // to the element type.
      if (_linkType.isArray()) {
        if (_arrayIndex != -1) {
          _linkType = _linkType.getComponentType();
        }
      } else if (_arrayIndex != -1) {
        throw new IllegalArgumentException("The field \"" + propertyName + "\", in the path \"" + _fullPath + "\" is not an array field and cannot use array subscripting");
      }
      // A name two characters longer than the resolved property is the "ID" form of a link
      _isIDField = propertyName.length() == _linkProperty.getName().length() + 2;
    }

    private Object getValue(Object rootValue) {
      // Order matters: the subscript is applied first, then the ID form, so "Contacts[0]" style
      // access can also yield an ID; an index past the end throws ArrayIndexOutOfBoundsException.
      if (ignoreNonAssignableField(_linkProperty, rootValue)) {
        return null;
      } else {
        Object value = evaluateLink(_linkProperty, rootValue);
        if (value instanceof Object[] && _arrayIndex != -1) {
          value = ((Object[]) value)[_arrayIndex];
        }
        if (value instanceof KeyableBean && _isIDField) {
          value = ((KeyableBean) value).getId();
        }
        return value;
      }
    }

    public IType getLinkType() {
      return _linkType;
    }

    public IType getLinkTypeForResultArray() {
      // ID links produce Key values, so arrays built from them in evaluateLinks are typed as Key.
      if (_isIDField) {
        return TypeSystem.get(Key.class);
      } else {
        return getLinkType();
      }
    }

    public IPropertyInfo getLinkProperty() {
      return _linkProperty;
    }

    public int getArrayIndex() {
      return _arrayIndex;
    }

    /**
     * True for any array property, including the backing arrays of edge and one-to-one links.
     */
    public boolean isArrayLink() {
      return _linkProperty instanceof IArrayPropInfoInternal;
    }

    /**
     * Excludes the arrays that back edge foreign keys and one-to-one links, and anything that is
     * not an entity property.
     */
    public boolean isNonUniqueArrayLink() {
      if (_linkProperty instanceof IEntityPropInfoInternal) {
        IEntityPropInfoInternal linkProp = (IEntityPropInfoInternal) _linkProperty;
        return linkProp.isArray() && !linkProp.asArray().isEdgeFKArray()
            && !linkProp.asArray().isOneToOneArray();
      } else {
        return false;
      }
    }

  }
}
