package com.elnovio.commons.metadata.beanpath;

import com.elnovio.commons.entity.type.EntityIntrinsicTypeHelper;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IOneToOnePropInfoInternal;
import com.elnovio.commons.entity.type2.IQueryablePropertyInfoDataInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Provides a generic solution for reading component properties from a bean without requiring
 * application level implementation of the equivalent functionality
 */
public class BeanPath implements Serializable {
  private static final Link[] EMTPY_LINK_ARRAY = new Link[0];
  private IEntityType _rootType;
  // The links excluding the leaf link
  private Link[] _linksMinusLeafLink = EMTPY_LINK_ARRAY;
  // All the links including the leaf link
  private Link[] _allLinks = EMTPY_LINK_ARRAY;
  private String _fullPath;
  private String _pathFromRoot;

  /**
   * Fields stay at their defaults until a subclass calls initialize.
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

  /**
   * Gets the root entity, e.g. the bean path "PolicyPeriod.Job.CreateTime" would have a root
   * entity of type "PolicyPeriod"
   */
  public IEntityType getRootType() {
    return _rootType;
  }

  /**
   * Gets the links for this bean path, e.g. the bean path "PolicyPeriod.Job.CreateTime" would have
   * the links "PolicyPeriod.Job"
   */
  public Link[] getLinks() {
    return _linksMinusLeafLink;
  }

  /**
   * Gets the leaf column, e.g. the bean path "PolicyPeriod.Job.CreateTime" would have a leaf
   * column of "CreateTime"
   */
  public IPropertyInfo getLeafProperty() {
    return getLeafPropertyRaw();
  }

  public IQueryablePropertyInfo getQueryableProperty() {
    // Throws ClassCastException if the leaf property is not queryable.
    return (IQueryablePropertyInfo) getLeafPropertyRaw();
  }

  public IPropertyInfo getLeafPropertyRaw() {
    // Empty only before any initialize call has run.
    if (_allLinks.length == 0) {
      return null;
    } else {
      return _allLinks[_allLinks.length - 1].getLinkProperty();
    }
  }

  /**
   * Returns the entity link instance that represents the second to last entity in the entity path
   */
  public Bean getLeafBean(Bean root) {
    return (Bean)getLeafObject(root);
  }

  public Object getLeafObject(Bean root) {
    ArgCheck.nonNull(root, "root");

    // Subtypes of the root type are accepted.
    if (!TypeUtil.isNominallyOrStructurallyAssignable(_rootType, root.getIntrinsicType())) {
      throw new IllegalArgumentException("Cannot evaluate a bean path with root type \"" + _rootType.getName() +
          "\" by passing in a bean of type \"" + root.getIntrinsicType().getName() + "\"");
    }

    // Stops before the leaf, so this returns the leaf's owner, or an array of owners if the path
    // crosses an array.
    return evaluateLinks(root, _linksMinusLeafLink, true);
  }

  public Object getLeafFieldValue(Bean root) {
    ArgCheck.nonNull(root, "root");

    if (!TypeUtil.isNominallyOrStructurallyAssignable(_rootType, root.getIntrinsicType())) {
      throw new IllegalArgumentException("Cannot evaluate a bean path with root type \"" + _rootType.getName() +
          "\" by passing in a bean of type \"" + root.getIntrinsicType().getName() + "\"");
    }

    return evaluateLinks(root, _allLinks, true);
  }

  /**
   * Gets the unique identifier of the bean path, e.g. for the EntityFQN "PrimaryInsured.Name.FirstName",
   * the identifier would be "PrimaryInsured.Name.FirstName"
   */
  public String getFullPath() {
    return _fullPath;
  }

  /**
   * Gets the identifier of the bean path without the root entity, e.g. for the EntityFQN
   * "PrimaryInsured.Name.FirstName", the pathFromRoot would be "Name.FirstName"
   */
  public String getPathFromRoot() {
    return _pathFromRoot;
  }

  /**
   * Gets all of the KeyableBean instances that are pointed at by the entity path, e.g. for the
   * EntityFQN "PrimaryInsured.Name.FirstName", there are two bean instances: one for the
   * PrimaryInsured entity and one for the Name entity.
   */
  public KeyableBean[] getNonLeafBeansInPath(Bean root) {
    // Every collected value, including the root, must be a KeyableBean or null, or toArray throws
    // ArrayStoreException.
    List<KeyableBean> listOfValues = (List<KeyableBean>) evaluateLinks(root, _linksMinusLeafLink, false);
    return listOfValues.toArray(new KeyableBean[listOfValues.size()]);
  }
  /**
   * Gets all of the Objects that are pointed at by the entity path, excluding the leaf value, e.g. for the
   * EntityFQN "PrimaryInsured.Name.FirstName", there are two objects: one for the
   * PrimaryInsured entity and one for the Name entity.
   */
  public Object[] getNonLeafObjectsInPath(Bean root) {
    List<?> listOfValues = (List<?>) evaluateLinks(root, _linksMinusLeafLink, false);
    return listOfValues.toArray();
  }

  private Object evaluateLinks(Bean root, Link[] links, boolean bLeafValueOnly) {
    List<Object> allLinkValues = bLeafValueOnly ? null : new ArrayList<Object>();

    Object context = root;
    // The root is always the first collected value, so the non-leaf lists include the root bean
    // itself.
    if (!bLeafValueOnly) {
      allLinkValues.add(context);
    }

    // Evaluation stops at the first null. In leaf-only mode that null is returned; in list mode
    // the list ends with that null and holds fewer entries.
    for (int i = 0; i < links.length && context != null; i++) {
      Link link = links[i];

      // Once a link yields an array, every later link is applied to each element. Nested arrays
      // are flattened into one list, and null results stay in it as entries.
      if (context instanceof Object[]) {
        List<Object> values = new ArrayList<Object>();
        for (int j = 0; j < ((Object[]) context).length; j++) {
          Object obj = ((Object[]) context)[j];
          Object linkValue = link.getValue(obj);
          if (linkValue instanceof Object[]) { // we have to retrieve all of the values in this array
            values.addAll(Arrays.asList((Object[]) linkValue));
          } else {
            values.add(linkValue);
          }
        }

        // The typed zero-length array makes toArray allocate an array of the link's result type
        // (its element type for an array link, whose values were flattened above), so the next
        // step sees the correct component type. ID links need Key here (see
        // getLinkTypeForResultArray), or storing IDs would throw ArrayStoreException.
        IType resultType = link.getLinkTypeForResultArray();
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

  /**
   * All link articulations including the leaf link
   */
  Link[] getAllLinks() {
    return _allLinks;
  }

  protected void initialize(String fullPath) {
    int index = fullPath.indexOf(".");
    // Requires a non-empty root name before the first dot; ".Job" and "Job" both throw.
    if (index > 0) {
      String entityName = fullPath.substring(0, index);
      IEntityType rootType = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(entityName);
      if (rootType == null) {
        throw new IllegalArgumentException("\"" + entityName + "\" is not a valid entity name");
      }
      String pathFromRoot = fullPath.substring(index + 1);
      initialize(rootType, pathFromRoot);
    } else {
      throw new IllegalArgumentException("The path \"" + fullPath + "\" does not define a root entity and leaf field");
    }
  }

  private void initialize(IEntityType rootType, String pathFromRoot) {
    _rootType = rootType;
    // The full path is rebuilt from the root type's relative name, not taken from the caller's
    // prefix.
    _fullPath = rootType.getRelativeName() + "." + pathFromRoot;
    _pathFromRoot = pathFromRoot;

    List<Link> links = new ArrayList<Link>();

    // StringUtils.split drops empty tokens, so "Job..CreateTime" gives two components. A blank
    // remainder such as "PolicyPeriod." gives none and throws below.
    String[] components = StringUtils.split(pathFromRoot, ".");
    if (components.length == 0) {
      throw new IllegalArgumentException("The path \"" + _fullPath + "\" does not define a root entity and leaf field");
    }

    IType ownerType = rootType;
    for (int i = 0; i < components.length; i++) {
      Link link = new Link(ownerType, components[i]);
      IEntityPropInfoInternal linkPropIfEntityProp = (IEntityPropInfoInternal) (link.getLinkProperty() instanceof IEntityPropInfoInternal
          ? link.getLinkProperty()
          : null);
      // Edge links are replaced by two links, the backing array and then the foreign-key link on
      // its element type. An ID suffix moves to the foreign-key link.
      if (linkPropIfEntityProp != null && linkPropIfEntityProp.isLink() && linkPropIfEntityProp.asLink().isEdgeLink() &&
          shouldFlattenEdgeLinks()) {
        IEdgeLinkPropertyInfo edgeLink = ((IEntityPropInfoInternal) link.getLinkProperty()).asEdgeLink();
        Link arrayLink = new Link(ownerType, InternalMethods.asIEdgeLinkPropertyInfoInternal(edgeLink).getArrayProperty().getName());
        links.add(arrayLink);

        Link fkLink = new Link(arrayLink.getLinkType(), InternalMethods.asIEdgeLinkPropertyInfoInternal(
            edgeLink).getForeignEntityLinkProperty().getName() + (link._isIDField ? "ID" : ""));
        links.add(fkLink);

        ownerType = fkLink.getLinkType();
      } else if (linkPropIfEntityProp != null && linkPropIfEntityProp.isLink() && linkPropIfEntityProp.asLink().isOneToOneLink() &&
          shouldFlattenEdgeLinks()) {
        Link arrayLink = new Link(ownerType, ((IOneToOnePropInfoInternal) link.getLinkProperty()).getArrayProperty().getName());
        links.add(arrayLink);

        // A one-to-one link becomes its backing array link. An ID suffix becomes a separate "ID"
        // link on the array's element type.
        ownerType = arrayLink.getLinkType().getComponentType();

        if (link._isIDField) {
          Link lastLink = new Link(ownerType, "ID");
          links.add(lastLink);
        }
      } else {
        links.add(link);
        ownerType = link.getLinkType();
      }
    }

    // Every component adds at least one link, so the list is never empty and removing the last
    // element is always valid.
    _allLinks = links.toArray(new Link[links.size()]);
    links.remove(links.size() - 1);
    _linksMinusLeafLink = links.toArray(new Link[links.size()]);
  }

  private void initialize(IEntityPropertyInfo property) {
    IEntityPropInfoInternal column = (IEntityPropInfoInternal) property;
    _rootType = ((IQueryablePropertyInfoDataInternal) column).getOwnersType_Entity();
    _fullPath = column.getFullyQualifiedName();
    _pathFromRoot = column.getName();

    if (column.isLink() && column.asLink().isEdgeLink() && shouldFlattenEdgeLinks()) {
      IEdgeLinkPropertyInfo edgeLink = column.asEdgeLink();
      Link arrayLink = new Link(InternalMethods.asIEdgeLinkPropertyInfoInternal(edgeLink).getArrayProperty());
      Link fkLink = new Link(InternalMethods.asIEdgeLinkPropertyInfoInternal(edgeLink).getForeignEntityLinkProperty());
      _allLinks = new Link[]{arrayLink, fkLink};
      _linksMinusLeafLink = new Link[]{arrayLink};
    } else if (column.isLink() && column.asLink().isOneToOneLink() && shouldFlattenEdgeLinks()) {
      IOneToOnePropInfoInternal edgeLink = (IOneToOnePropInfoInternal) column;
      Link arrayLink = new Link(edgeLink.getArrayProperty());
      _allLinks = new Link[]{arrayLink};
      // The one-to-one array link is itself the leaf, so there are no parent links.
      _linksMinusLeafLink = new Link[0];
    } else {
      _allLinks = new Link[]{new Link(property)};
      _linksMinusLeafLink = new Link[0];
    }
  }

  /**
   * Subclasses override this to flatten edge and one-to-one links; the default uses them directly.
   */
  protected boolean shouldFlattenEdgeLinks() {
    return false;
  }

  protected IPropertyInfo getProperty(IType previousLink, String propertyName) {
    return EntityIntrinsicTypeHelper.getProperty(previousLink, propertyName);
  }

  /**
   * Returning true makes the link yield null, which ends evaluation of the path at this link.
   */
  protected boolean ignoreNonAssignableField(IPropertyInfo property, Object value) {
    return false;
  }

  protected Object evaluateLink(IPropertyInfo linkProperty, Object rootValue) {
    return linkProperty.getAccessor().getValue(rootValue);
  }

  public class Link implements Serializable {
    private IPropertyInfo _linkProperty;
    private IType _linkType;
    /**
     * -1 means the name had no subscript.
     */
    private int _arrayIndex = -1;
    private boolean _isIDField = false;

    /*
    * Try not to use this form; always prefer the one with the entity owner type
    */
    protected Link(IEntityPropertyInfo property) {
      _linkProperty = property;
      // Unlike the name-based constructor, an array property always takes its element type here,
      // and no ID suffix is possible.
      _linkType = property.getFeatureType();
      if (_linkType.isArray()) {
        _linkType = _linkType.getComponentType();
      }
      _isIDField = false;
    }

    protected Link(IType previousLink, String name) {
      String propertyName = name;
      if (name.indexOf("[") != -1) {
        int startIndex = name.indexOf("[");
        int endIndex = name.indexOf("]");
        if (endIndex == -1) {
          throw new IllegalArgumentException("Link " + name + " doesn't use valid array subscripting");
        }
        propertyName = name.substring(0, startIndex);
        // A subscript must parse as an int. "Jobs[x]" or "Jobs[]" throws NumberFormatException.
        _arrayIndex = Integer.parseInt(name.substring(startIndex + 1, endIndex));
      }

      // When the previous link is an array, properties are looked up on its element type.
      final IPropertyInfo property = getProperty(previousLink.isArray() ? previousLink.getComponentType() : previousLink, propertyName);
      _linkProperty = property;
      if (_linkProperty == null) {
        throw new IllegalArgumentException("The field \"" + propertyName + "\", in the path \"" + _fullPath + "\" doesn't exist on \"" + previousLink.getRelativeName() + "\"");
      }

      _linkType = _linkProperty.getFeatureType();
      // A subscripted array link takes the element type. An unsubscripted one keeps the array
      // type, so its values are treated as arrays downstream.
      if (_linkType.isArray()) {
        if (_arrayIndex != -1) {
          _linkType = _linkType.getComponentType();
        }
      } else if (_arrayIndex != -1) {
        throw new IllegalArgumentException("The field \"" + propertyName + "\", in the path \"" + _fullPath + "\" is not an array field and cannot use array subscripting");
      }

      // Marks an ID suffix: the requested name is two characters longer than the resolved
      // property's name, e.g. "JobID" (5) resolving to property "Job" (3). getValue then returns
      // the bean's ID rather than the bean.
      _isIDField = propertyName.length() == _linkProperty.getName().length() + 2;
    }

    private Object getValue(Object rootValue) {
      if (ignoreNonAssignableField(_linkProperty, rootValue)) {
        return null;
      }

      Object value = evaluateLink(_linkProperty, rootValue);
      // The subscript is applied only when the value is an array; an index past the end throws
      // ArrayIndexOutOfBoundsException.
      if (value instanceof Object[] && _arrayIndex != -1) {
        value = ((Object[]) value)[_arrayIndex];
      }
      if (value instanceof KeyableBean && _isIDField) {
        value = ((KeyableBean) value).getID();
      }
      return value;
    }

    public IType getLinkType() {
      return _linkType;
    }

    public IType getLinkTypeForResultArray() {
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

    public boolean isArrayLink() {
      return _linkProperty instanceof IArrayPropInfoInternal;
    }

    public boolean isNonUniqueArrayLink() {
      if (_linkProperty instanceof IEntityPropInfoInternal) {
        IEntityPropInfoInternal linkProp = (IEntityPropInfoInternal) _linkProperty;
        return linkProp.isArray() && !linkProp.asArray().isEdgeFKArray() && !linkProp.asArray().isOneToOneArray();
      } else {
        return false;
      }
    }
  }
}
