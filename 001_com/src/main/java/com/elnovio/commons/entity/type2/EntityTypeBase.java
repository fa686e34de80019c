/*
 * Turns one metadata entity definition into a type in the Gosu type system, and derives almost
 * everything about that type lazily from the metadata node. Most derived values sit in LazyVar
 * holders tied to the type system's global lock. Each is computed on first access, and
 * unloadTypeInfo clears many of them so the next access rebuilds them from current metadata. Many
 * computations recurse into the supertype first: the delegate maps, the unimplemented interfaces,
 * the property index, the subtype lists and event firing. The implementation class is resolved
 * from a generated Impl class, a supertype's class or a classless proxy chosen by entity flags. A
 * generated proxy wraps it when declared delegates or Java interfaces are not already implemented.
 */
package com.elnovio.commons.entity.type2;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.delegate.EntityProxyClassFactory;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.ArrayNode;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.schema.dm2.ComponentNode;
import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.ImplementsEntityNode;
import com.elnovio.commons.metadata.schema.dm2.ImplementsInterfaceNode;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityNode;
import com.elnovio.pl.system.entity.proxy.ClasslessBeanProxy;
import com.elnovio.pl.system.entity.proxy.ClasslessEditableBeanProxy;
import com.elnovio.pl.system.entity.proxy.ClasslessEditableRetireableBeanProxy;
import com.elnovio.pl.system.entity.proxy.ClasslessEffDatedBeanProxy;
import com.elnovio.pl.system.entity.proxy.ClasslessEffDatedBranchProxy;
import com.elnovio.pl.system.entity.proxy.ClasslessKeyableBeanProxy;
import com.elnovio.pl.system.entity.proxy.ClasslessVersionableBeanProxy;
import com.elnovio.pl.system.entity.proxy.EffDatedBeanProxy;
import com.elnovio.pl.system.entity.proxy.EffDatedBranchProxy;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.Assert;
import com.elnovio.util.StringUtil;

import gw.entity.EntityName;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IEntityTypeInfo;
import gw.entity.IEventType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.GosuShop;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeRef;
import gw.lang.reflect.TypeBase;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGenericTypeVariable;
import gw.lang.reflect.java.IJavaType;
import gw.lang.tidb.IFeatureInfoRecord;
import gw.util.PredicatedSet;
import gw.util.concurrent.LazyVar;
import gw.xml.FileNameAndLineNumber;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import org.apache.commons.collections.iterators.FilterIterator;
import org.apache.commons.lang.ClassUtils;

/**
 * Subclasses must supply createTypeInfo. Here getSupertype returns null, so any type that does not
 * override it acts as a root type in every supertype walk below.
 */
abstract class EntityTypeBase extends TypeBase implements IEntityTypeInternal {
  /**
   * Full name, built as the namespace, a dot and the relative entity name.
   */
  private String _name;
  /**
   * Interned relative entity name; it is also the key used to fetch the metadata node again and to
   * resolve the type after deserialization.
   */
  private String _entityName;

  /**
   * Filled on the first getTypeReference call and reused afterwards.
   */
  private ITypeRef _typeRef;

  /**
   * The type system's global lock, shared by every LazyVar created in the constructor.
   */
  private final Lock _lock;

  /**
   * The event data is built only on first getEventType, because building it scans the fields of
   * every entity in the metadata.
   */
  private LazyVar<EventType> _events = new LazyVar<EventType>(TypeSystem.getGlobalLock()) {
    @Override
    protected EventType init() {
      return new EventType(getRefType());
    }
  };

  private LazyVar<EntityTypeInfoBase> _typeInfo;

  private LazyVar<IEntityPropertyInfo> _publicIdProp;

  private LazyVar<IColumnPropertyInfo> _idProp;

  private LazyVar<IEntityTypeInternal> _effDatedBranchType;

  private LazyVar<Class> _interfaceClass;

  private LazyVar<Class> _implClass;

  private LazyVar<List<IEntityTypeInternal>> _immediateSubtypes;

  private LazyVar<List<? extends IType>> _implementedInterfaces;

  /**
   * Array type reference, rebuilt by getArrayType whenever the cached reference reports that it
   * should reload.
   */
  private IType _arrayTypeCache;
  
  /**
   * The node passed to the constructor is used only for its name; this holder fetches the node
   * from MetadataLoader by that name, so after a clear the next access picks up the node the
   * loader now holds.
   */
  private LazyVar<EntityNodeBase> _entityNode = new LazyVar<EntityNodeBase>(TypeSystem.getGlobalLock()) {
    @Override
    protected EntityNodeBase init() {
      return MetadataLoader.getInstance().getEntity(_entityName);
    }
  };

  private LazyVar<String> _description;

  private CarbonEntityTypeLoader _typeLoader;

  /**
   * Maps each non-Java interface type to the statement that implements it; entries are inherited
   * from the supertype.
   */
  private LazyVar<Map<IType, String>> _delegateGosuIFaceToImplStatement = new LazyVar<Map<IType, String>>(TypeSystem.getGlobalLock()) {
    @Override
    protected Map<IType, String> init() {
      return createDelegateMapForGosuIFaces();
    }
  };

  /**
   * The Java-interface counterpart of the map above, keyed by the interface's Class.
   */
  private LazyVar<Map<Class, String>> _delegateJavaIFaceToImplStatement = new LazyVar<Map<Class, String>>(TypeSystem.getGlobalLock()) {
    @Override
    protected Map<Class, String> init() {
      return createDelegateMapForJavaIFaces();
    }
  };

  private LazyVar<Set<IEntityType>> _traversedTypes;

  private LazyVar<Set<IEntityType>> _directlyReferencedTypes;

  private LazyVar<Set<? extends ILinkPropInfoInternal>> _linksToNonEffDatedTypes;

  private LazyVar<PropertyIndexMap> _propertyIndexMap;

  /**
   * Both arguments must be non-null. _entityName has to be assigned before _name, which is built
   * from it. The LazyVars are only defined here and nothing is computed, so a type can be
   * constructed before its supertypes or its metadata details are usable.
   */
  public EntityTypeBase(EntityNodeBase entityNode, CarbonEntityTypeLoader typeLoader) {
    ArgCheck.nonNull(entityNode, "EntityNode");
    ArgCheck.nonNull(typeLoader, "TypeLoader");
    _lock = TypeSystem.getGlobalLock();
    _description = new LazyVar<String>(_lock) {
      @Override
      protected String init() {
        return getMetadataNode().getDescription();
      }
    };
    // Interning makes equal entity names share one String instance across all loaded types.
    _entityName = StringUtil.intern(entityNode.getEntityName());
    _name = getNamespace() + '.' + _entityName;
    _typeLoader = typeLoader;
    _typeInfo = new LazyVar<EntityTypeInfoBase>(_lock) {
      @Override
      protected EntityTypeInfoBase init() {
        return createTypeInfo();
      }
    };
    _publicIdProp = new LazyVar<IEntityPropertyInfo>(_lock) {
      @Override
      protected IEntityPropertyInfo init() {
        // A missing PublicID property gives null, because casting null succeeds.
        return  (IColumnPropertyInfo)getTypeInfo().getProperty("PublicID");
      }
    };
    _idProp = new LazyVar<IColumnPropertyInfo>(_lock) {
      @Override
      protected IColumnPropertyInfo init() {
        return  (IColumnPropertyInfo)getTypeInfo().getProperty("ID");

      }
    };
    _interfaceClass = new LazyVar<Class>(_lock) {
      @Override
      protected Class init() {
        // Stays null when the metadata names no Java class; a class that cannot be loaded, either
        // as ClassNotFoundException or as NoClassDefFoundError, becomes a RuntimeException naming
        // the class.
        Class iface = null;
        String className = getMetadataNode().getJavaClassName();

        if (className != null) {
          try {
            iface = Class.forName(className);
          } catch (ClassNotFoundException e) {
            throw new RuntimeException("Could not find interface class for " + className, e);
          } catch (NoClassDefFoundError e) {
            throw new RuntimeException("Could not find interface class for " + className, e);
          }
        }
        return iface;
      }
    };
    _implClass = new LazyVar<Class>(_lock) {
      @Override
      protected Class init() {
        // Begins with the raw implementation class. If any generated delegate or Java interface
        // from the metadata is not implemented by it, a proxy class is created from the entity
        // name, the raw class name and both lists. For example, a raw class that lacks one
        // declared Java interface X gives the lists [] and [X], which yields a proxy.
        Class<?> implClass = getRawImplClass();
        List<Class<?>> delegatesRequiringImplementation = getUnimplementedDelegateInterfaces();
        List<Class<?>> interfacesRequiringImplementation = getUnimplementedInterfaces();
        if (!delegatesRequiringImplementation.isEmpty() || !interfacesRequiringImplementation.isEmpty()) {
          implClass = EntityProxyClassFactory.createProxyClass(_entityName, implClass.getName(),
                  delegatesRequiringImplementation, interfacesRequiringImplementation);
        }
        return implClass;
      }
    };

    _immediateSubtypes = new LazyVar<List<IEntityTypeInternal>>(_lock) {
      @Override
      protected List<IEntityTypeInternal> init() {
        // Subtypes come from the metadata's immediate descendants and are loaded through the type
        // system by relative name; a descendant that cannot be loaded raises IllegalStateException
        // from loadEntityByRelativeName.
        List<? extends EntityNodeBase> subtypeMetadataNodes = _entityNode.get().getImmediateDescendants();
        ArrayList<IEntityTypeInternal> subtypes = new ArrayList<IEntityTypeInternal>(subtypeMetadataNodes.size());

        for (EntityNodeBase subtypeMetadata : subtypeMetadataNodes) {
          subtypes.add((IEntityTypeInternal) loadEntityByRelativeName(subtypeMetadata.getEntityName()));
        }
        subtypes.trimToSize();

        // The list is trimmed and wrapped as unmodifiable, so callers share it without being able
        // to change it.
        return Collections.unmodifiableList(subtypes);
      }
    };

    _traversedTypes = new LazyVar<Set<IEntityType>>(_lock) {
      @Override
      protected Set<IEntityType> init() {
        return calculateTraversedTypes();
      }
    };

    _directlyReferencedTypes = new LazyVar<Set<IEntityType>>(_lock) {
      @Override
      protected Set<IEntityType> init() {
        return calculateDirectlyReferencedTypes();
      }
    };

    _linksToNonEffDatedTypes = new LazyVar<Set<? extends ILinkPropInfoInternal>>(_lock) {
      @Override
      protected Set<? extends ILinkPropInfoInternal> init() {
        return calculateLinksToNonEffDatedTypes();
      }
    };

    _implementedInterfaces = new LazyVar<List<? extends IType>>(_lock) {
      @Override
      protected List<? extends IType> init() {
        // Interfaces are added in a fixed order: first, for a root entity only, Serializable and
        // Bean. Then come the interfaces of the backing class and of the backing base class, then
        // the declared delegate entity types, and last the interfaces named in
        // implements-interface nodes.
        ArrayList<IType> ifaces = new ArrayList<IType>();

        if (_entityNode.get().getSuperEntity() == null) {
          ifaces.add(TypeSystem.get(Serializable.class));
          ifaces.add(TypeSystem.get(Bean.class));
        }
        Class backingClass = getBackingClass();
        if (backingClass != null) {
          for (Class aClass : backingClass.getInterfaces()) {
            // Interfaces whose names end in StubI are skipped here; getBackingBaseClass looks
            // inside them instead.
            if (!aClass.getName().endsWith("StubI")) {
              ifaces.add(TypeSystem.get(aClass));
            }
          }
        }
        Class backingBaseClass = getBackingBaseClass();
        if (backingBaseClass != null) {
          for (Class aClass : backingBaseClass.getInterfaces()) {
            if (!aClass.getName().endsWith("StubI")) {
              ifaces.add(TypeSystem.get(aClass));
            }
          }
        }

        Collection<? extends EntityNodeBase> delegates = _entityNode.get().getDeclaredDelegates();
        for (EntityNodeBase delegate : delegates) {
          IEntityType delegateIType = loadEntityByRelativeName(delegate.getEntityName());
          if (delegateIType == null) {
            // A delegate that resolves to no type stops initialization with a RuntimeException
            // naming both the delegate and this type.
            throw new RuntimeException("Could not load interface <" + delegate.getEntityName() + "> specified in <" + getName() + ">");
          }
          ifaces.add(delegateIType);
        }

        for (ImplementsInterfaceNode interfaceNode : _entityNode.get().getImplementsInterfaces()) {
          ifaces.add(TypeSystem.getByFullName(interfaceNode.getIface()));
        }

        ifaces.trimToSize();
        return Collections.unmodifiableList(ifaces);
      }
    };

    _effDatedBranchType = new LazyVar<IEntityTypeInternal>(_lock) {
      @Override
      protected IEntityTypeInternal init() {
        // Null when the metadata names no effective-dated branch type.
        String effDatedBranch = getMetadataNode().getEffDatedBranchType();
        IEntityTypeInternal effDatedBranchType = null;
        if (effDatedBranch != null) {
          effDatedBranchType = (IEntityTypeInternal) loadEntityByRelativeName(effDatedBranch);
        }
        return effDatedBranchType;
      }
    };
    
    // The index map is built on first use; its constructor reads the supertype's index map and
    // this type's type info.
    _propertyIndexMap = new LazyVar<PropertyIndexMap>(_lock) {
      @Override
      protected PropertyIndexMap init() {
        return new PropertyIndexMap();
      }
    };
  }

  /**
   * Double-checked locking: the unlocked check keeps the common path cheap, and the second check
   * under TypeSystem.lock stops two threads from both creating the reference. The finally block
   * releases the lock even if creation throws.
   */
  @Override
  public IType getArrayType() {
    if (_arrayTypeCache == null || ((ITypeRef) _arrayTypeCache)._shouldReload()) {
      TypeSystem.lock();
      try {
        if (_arrayTypeCache == null || ((ITypeRef) _arrayTypeCache)._shouldReload()) {
          // The array type is built from this type's reference and its concrete interface class,
          // and then registered with the type system as a reference.
          _arrayTypeCache = TypeSystem.getOrCreateTypeReference(
            new EntityArrayType(getTypeReference(), getTypeLoader(), getConcreteInterfaceClass()));
        }
      } finally {
        TypeSystem.unlock();
      }
    }
    return _arrayTypeCache;
  }

  @Override
  public boolean isVersionable() {
    return getMetadataNode().getEntityType().isVersionable();
  }

  @Override
  public boolean isRetireable() {
    return getMetadataNode().getEntityType().isRetireable();
  }

  @Override
  public boolean isViewEntity() {
    return false;
  }

  @Override
  public IEntityType getViewPrimaryType() {
    return null;
  }

  @Override
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isKeyable() {
    return getMetadataNode().getEntityType().isKeyable();
  }

  @Override
  public IQueryType getQueryType() {
    // The query type is found purely by name: for an entity named Contact it looks up the
    // namespace followed by ".ContactQuery", and casts the result to IQueryType.
    return (IQueryType) TypeSystem.getByFullName(getNamespace() + '.' + getRelativeName() + "Query");
  }

  @Override
  public IEntityType getRootType() {
    // Follows getSupertype until it returns null. A type with no supertype returns its own
    // reference.
    IEntityTypeInternal result = getRefType();
    while (result.getSupertype() != null) {
      result = result.getSupertype();
    }
    return result;
  }

  @Override
  public List<IEntityType> getAllSubtypes() {
    return getSubtypes(true);
  }

  @Override
  public List<IEntityType> getImmediateSubtypes() {
    return getSubtypes(false);
  }

  @Override
  public ITypeList getSubtypeTypeList() {
    // Every type in a hierarchy shares the typelist named after its root type's relative name.
    return MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(getRootType().getRelativeName());
  }

  @Override
  public TypeKey getSubtypeTypeKey() {
    // Returns null when there is no typelist. When the typelist is named ErrorEntity it returns
    // that typelist's ErrorEntity key whatever this type is called; otherwise it returns the key
    // named after this type's relative name.
    ITypeList subtypeTypeList = getSubtypeTypeList();
    if (subtypeTypeList == null) {
      return null;
    } else if (subtypeTypeList.getRelativeName().equals("ErrorEntity")) {
      return subtypeTypeList.getTypeKey("ErrorEntity");
    } else {
      return subtypeTypeList.getTypeKey(getRelativeName());
    }
  }

  @Override
  public Set<IEntityType> getTraversedTypes() {
    // Only an effective-dated branch type may ask for this; any other type throws
    // IllegalArgumentException before the lazy set is touched.
    if(!isEffDatedBranch()) {
      throw new IllegalArgumentException("Can only get traversed types for an effdated branch. This type: " + getRelativeName());
    }
    return _traversedTypes.get();
  }

  @Override
  public Set<IEntityType> getDirectlyReferencedRootTypes() {
    return _directlyReferencedTypes.get();
  }

  @Override
  public Set<? extends ILinkPropInfoInternal> getLinksToNonEffDatedTypes() {
    return _linksToNonEffDatedTypes.get();
  }

  @Override
  public boolean isEffDatedContainer() {
    return getMetadataNode().getEntityType().isEffDatedContainer();
  }

  @Override
  public Iterator<IEntityPropInfoInternal> getEntityRowProperties() {
    // The filter is lazy over the current type info's properties. It keeps internal entity
    // properties that have a DM file column, are not arrays, and are either not links or links
    // that are not virtual.
    return Iterators.filter(getTypeInfo().getProperties().iterator(), new Predicate<IPropertyInfo>() {
      public boolean apply(IPropertyInfo object) {
        if (object instanceof IEntityPropInfoInternal) {
          IEntityPropInfoInternal prop = (IEntityPropInfoInternal) object;
          return prop.isColumnInDMFile() && !prop.isArray() && (!prop.isLink() || !prop.asLink().isVirtual());
        } else {
          return false;
        }
      }
    });
  }

  @Override
  public Iterator<IEntityPropertyInfo> getEntityProperties() {
    // Keeps only properties that are IEntityPropertyInfo instances, leaving out any other property
    // kinds in the type info.
    return Iterators.filter(getTypeInfo().getProperties().iterator(), IEntityPropertyInfo.class);
  }

  /**
   * Is this a delegate or an aspect (a component)?
   *
   * @return True if it is a delegate or an aspect, false otherwise
   */
  @Override
  public boolean isComponent() {
    // True for an aspect or a delegate; both flags come from the metadata's entity type.
    return getMetadataNode().getEntityType().isAspect() || getMetadataNode().getEntityType().isDelegate();
  }

  /**
   * @return True if it is editable, false otherwise.
   */
  @Override
  public boolean isEditable() {
    return getMetadataNode().getEntityType().isEditable();
  }

  @Override
  public boolean isEdgeTable() {
    // Because && binds tighter than ||, this reads as (own EntityNode is an edge table) or (the
    // supertype is an edge table), and the supertype call recurses all the way up the chain.
    return ((getMetadataNode() instanceof EntityNode)
            && (((EntityNode) getMetadataNode()).isEdgeTable())
            || ((getSupertype() != null) && getSupertype().isEdgeTable()));
  }

  @Override
  public boolean isEdgeTableType() {
    // Uses the event data's scan of every array in the metadata. The result is true only when
    // exactly one array targets this type and that array is an edge foreign-key array; zero arrays
    // or two arrays give false.
    Collection<? extends IArrayNode> arraysReferringToMe = getEventType().getArraysReferingToMe();
    return arraysReferringToMe.size() == 1 && arraysReferringToMe.iterator().next().isEdgeFKArray();
  }

  @Override
  public boolean isLocalizationTableType() {
    Collection<? extends IArrayNode> arraysReferringToMe = getEventType().getArraysReferingToMe();
    // Same single-array test as isEdgeTableType, but requires the one referring array to be a
    // localization array.
    return arraysReferringToMe.size() == 1 && arraysReferringToMe.iterator().next().isLocalizationArray();
  }

  @Override
  public String getTypeForDelegateClass(Class delegateType) {
    // Returns null when no statement is mapped for the class.
    return _delegateJavaIFaceToImplStatement.get().get(delegateType);
  }

  @Override
  public String getTypeForDelegateIType(IType delegateType) {
    return _delegateGosuIFaceToImplStatement.get().get(delegateType);
  }

  @Override
  public List<String> getDelegateIFacesDeclaredInObjectData() {
    // The order is this type's Gosu-map statements, then its Java-map statements, then the
    // supertype's full list, which is itself built recursively.
    List<String> retVal = new ArrayList<String>();
    retVal.addAll(_delegateGosuIFaceToImplStatement.get().values());
    retVal.addAll(_delegateJavaIFaceToImplStatement.get().values());
    if (getSupertype() != null) {
      retVal.addAll(getSupertype().getDelegateIFacesDeclaredInObjectData());
    }

    return Collections.unmodifiableList(retVal);
  }

  @Override
  public Set<IType> getDelegateTypes() {
    // Unmodifiable views of the lazily built maps' key sets.
    return Collections.unmodifiableSet(_delegateGosuIFaceToImplStatement.get().keySet());
  }

  @Override
  public Set<Class> getDelegateClasses() {
    return Collections.unmodifiableSet(_delegateJavaIFaceToImplStatement.get().keySet());
  }

  @Override
  public IEntityPropertyInfo getPublicIdProperty() {
    return _publicIdProp.get();
  }

  @Override
  public IEntityPropertyInfo getIDProperty() {
    return _idProp.get();
  }

  @Override
  public boolean isEffDated() {
    return getMetadataNode().getEntityType().isEffDated();
  }

  public boolean isEffDatedBranch() {
    return getMetadataNode().getEntityType().isEffDatedBranch();
  }

  @Override
  public boolean isPersistent() {
    return getMetadataNode().isPersistent();
  }

  /**
   * Uses this type's own Java interface when it has one; otherwise it asks the supertype,
   * recursively. A root type without an interface falls back to its implementation class. For
   * example, with no interfaces anywhere in a chain A -> B, B returns A's implementation class.
   */
  public Class getConcreteInterfaceClass() {
    Class forClass = getJavaInterfaceForClass();
    if (forClass == null) {

      IEntityTypeInternal superType = getSupertype();
      if (superType != null) {
        forClass = superType.getConcreteInterfaceClass();
      } else {
        forClass = _implClass.get();
      }
    }
    return forClass;
  }

  public Class getBackingClass() {
    return getJavaInterfaceForClass();
  }

  /**
   * Looks only at backing-class interfaces whose names end in StubI. Among their super-interfaces
   * it returns the first one whose entity name, as reported by
   * CarbonEntityTypeLoader.getEntityName, equals this type's full name. It returns null when there
   * is no backing class or no match.
   */
  public Class getBackingBaseClass() {
    if (getBackingClass() != null) {
      for (Class aClass : getBackingClass().getInterfaces()) {
        if (aClass.getName().endsWith("StubI")) {
          for (Class<?> possibleBaseClass : aClass.getInterfaces()) {
            EntityName entityName = CarbonEntityTypeLoader.getEntityName(possibleBaseClass);
            if (entityName != null && entityName.name().equals(getName())) {
              return possibleBaseClass;
            }
          }
        }
      }
    }
    return null;
  }

  @Override
  public IEntityTypeInternal getEffDatedBranchType() {
    return _effDatedBranchType.get();
  }

  @Override
  public IEntityTypeInternal getEffDatedContainerType() {
    // The container type is the feature type of the container link property, or null when this
    // type has no such link.
    final ILinkPropInfoInternal property = _effDatedPropertyCache.get()._effDatedContainerProperty;
    return property == null ? null : (IEntityTypeInternal) property.getFeatureType();
  }

  @Override
  public IEventType getEventType() {
    return _events.get();
  }

  @Override
  public IEntityType getEffDatedRegistryType() {
    // Derived from the component type of the EffDatedRegistry array; null when that array is
    // absent.
    final IArrayPropInfoInternal registryArrayProperty = getEffDatedRegistryArrayProperty();
    return registryArrayProperty == null ? null : (IEntityType) registryArrayProperty.getComponentEntityType();
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public String getDisplayName() {
    return getTypeInfo().getDisplayName();
  }

  @Override
  public final String getRelativeName() {
    return _entityName;
  }

  @Override
  public final String getNamespace() {
    return CarbonEntityTypeLoader.ENTITY_NAMESPACE;
  }

  @Override
  public CarbonEntityTypeLoader getTypeLoader() {
    return _typeLoader;
  }

  @Override
  public IEntityTypeInternal getSupertype() {
    // Base types report no supertype; subclasses that model subtypes override this.
    return null;
  }

  /**
   * The _Entity methods forward to their plain counterparts with entity-specific return types.
   */
  @Override
  public IEntityTypeInternal getSupertype_Entity() {
    return getSupertype();
  }

  @Override
  public IEntityTypeInfo getTypeInfo_Entity() {
    return (IEntityTypeInfo) getTypeInfo();
  }

  @Override
  public String getDisplayName_Entity() {
    return getDisplayName();
  }

  @Override
  public boolean isFinal_Entity() {
    return isFinal();
  }

  public Map<? extends IType, ? extends String> getDelegateGosuIFaceToImplStatement() {
    return _delegateGosuIFaceToImplStatement.get();
  }

  public Map<? extends Class, ? extends String> getDelegateJavaIFaceToImplStatement() {
    return _delegateJavaIFaceToImplStatement.get();
  }

  @Override
  public boolean isFinal() {
    return _entityNode.get().isFinal();
  }

  public boolean isCustomerExtension() {
    return _entityNode.get().isCustomerExtension();
  }

  public boolean isAutoGenerated() {
    FileNameAndLineNumber location = _entityNode.get().getLocation();
    return location == null || location.getFile() == null;
  }

  @Override
  public IArrayPropInfoInternal getEffDatedRegistryArrayProperty() {
    return _effDatedPropertyCache.get()._effDatedRegistryArrayProperty;
  }

  @Override
  public IEntityPropInfoInternal getEffDatedRegistryTableNameProperty() {
    return _effDatedPropertyCache.get()._effDatedRegistryTableNameProperty;
  }

  @Override
  public IEntityPropInfoInternal getEffDatedRegistryOwnerProperty() {
    return _effDatedPropertyCache.get()._effDatedRegistryOwnerProperty;
  }

  @Override
  public ILinkPropInfoInternal getEffDatedContainerProperty() {
    return _effDatedPropertyCache.get()._effDatedContainerProperty;
  }

  @Override
  public IArrayPropInfoInternal getEffDatedBranchesProperty() {
    return _effDatedPropertyCache.get()._effDatedBranchesProperty;
  }

  @Override
  public boolean isInterface() {
    return false;
  }

  @Override
  public List<? extends IType> getInterfaces() {
    return _implementedInterfaces.get();
  }

  @Override
  public Object makeArrayInstance(int iLength) {
    // Arrays are created with the concrete interface class as their component class, so only
    // instances of that class can be stored in them.
    return Array.newInstance(getConcreteInterfaceClass(), iLength);
  }

  @Override
  public Object getArrayComponent(Object array, int iIndex) throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
    return Array.get(array, iIndex);
  }

  @Override
  public void setArrayComponent(Object array, int iIndex, Object value) throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
    Array.set(array, iIndex, value);
  }

  /**
   * A null argument throws. Two array types compare their component types. Two non-array types are
   * assignable when this type's reference appears in the other type's hierarchy; for example, if S
   * is a subtype of T, T.isAssignableFrom(S) is true because S's hierarchy contains T. A mix of
   * array and non-array gives false.
   */
  @Override
  public boolean isAssignableFrom(IType type) {
    if (type == null) {
      throw new IllegalArgumentException("'" + this + "' is not assignable from null.");
    }
    if (isArray() && type.isArray()) {
      return getComponentType().isAssignableFrom(type.getComponentType());
    }
    if (!isArray() && !type.isArray()) {
      return type.getAllTypesInHierarchy().contains(getRefType());
    }
    return false;
  }

  public boolean isMutable() {
    return true;
  }

  @Override
  public EntityTypeInfoBase getTypeInfo() {
    return _typeInfo.get();
  }

  /**
   * Calls super first. The type info is unloaded only if it was ever built, so unloading does not
   * force its creation. Then each listed LazyVar is cleared so that its next get recomputes from
   * metadata, which _entityNode also refetches by name.
   */
  @Override
  public void unloadTypeInfo() {
    super.unloadTypeInfo();
    if (_typeInfo.isLoaded()) {
      getTypeInfo().unload();
    }
    _effDatedBranchType.clear();
    _idProp.clear();
    _implementedInterfaces.clear();
    _publicIdProp.clear();
    _entityNode.clear();
    _immediateSubtypes.clear();
    _events.clear();
    _delegateGosuIFaceToImplStatement.clear();
    _delegateJavaIFaceToImplStatement.clear();
    _traversedTypes.clear();
    _directlyReferencedTypes.clear();
    _linksToNonEffDatedTypes.clear();
  }

  /**
   * Non-static inner class, so its lookups use the enclosing type's reference and type info. Every
   * lookup runs once in the constructor, and the final fields are never reassigned afterwards.
   */
  private class EffDatedPropertyCache {
    final IEntityPropInfoInternal _editEffectiveDateProperty;
    final IEntityPropInfoInternal _modelNumberProperty;
    final IEntityPropInfoInternal _modelDateProperty;
    final IEntityPropInfoInternal _periodStartProperty;
    final IEntityPropInfoInternal _periodEndProperty;
    final IEntityPropInfoInternal _expirationDateProperty;
    final IEntityPropInfoInternal _effDateProperty;
    final IEntityPropInfoInternal _branchIdProperty;
    final IEntityPropInfoInternal _fixedIdProperty;
    final IEntityPropInfoInternal _periodIdProperty;
    final IArrayPropInfoInternal _effDatedRegistryArrayProperty;
    final IEntityPropInfoInternal _effDatedRegistryTableNameProperty;
    final IEntityPropInfoInternal _effDatedRegistryOwnerProperty;
    final ILinkPropInfoInternal _effDatedContainerProperty;
    final IArrayPropInfoInternal _effDatedBranchesProperty;

    private EffDatedPropertyCache() {
      // Dynamic property descriptors are resolved against this type's reference; each result is
      // whatever the descriptor's get returns for this type.
      _editEffectiveDateProperty = EffDatedBranchProxy.EDIT_EFFECTIVEDATE_DYNPROP.get(getTypeReference());
      _modelNumberProperty = EffDatedBranchProxy.MODELNUMBER_DYNPROP.get(getTypeReference());
      _modelDateProperty = EffDatedBranchProxy.MODELDATE_DYNPROP.get(getTypeReference());
      _periodStartProperty = EffDatedBranchProxy.PERIOD_START_DYNPROP.get(getTypeReference());
      _periodEndProperty = EffDatedBranchProxy.PERIOD_END_DYNPROP.get(getTypeReference());
      _expirationDateProperty = EffDatedBeanProxy.EXPIRATIONDATE_DYNPROP.get(getTypeReference());
      _effDateProperty = EffDatedBeanProxy.EFFECTIVEDATE_DYNPROP.get(getTypeReference());
      _branchIdProperty = EffDatedBeanProxy.BRANCHID_DYNPROP.get((IEntityType) getTypeReference());
      _fixedIdProperty = EffDatedBeanProxy.FIXEDID_DYNPROP.get((IEntityType) getTypeReference());
      _periodIdProperty = EffDatedBranchProxy.PERIODID_DYNPROP.get((IEntityType) getTypeReference());
      // The registry table-name and owner properties are read from the EffDatedRegistry array's
      // component type, and both stay null when the array is missing.
      _effDatedRegistryArrayProperty = (IArrayPropInfoInternal) getTypeReference().getTypeInfo().getProperty("EffDatedRegistry");
      if (_effDatedRegistryArrayProperty != null) {
        _effDatedRegistryTableNameProperty = (IEntityPropInfoInternal) _effDatedRegistryArrayProperty.getComponentEntityType().getTypeInfo().getProperty("TableName");
        _effDatedRegistryOwnerProperty = (IEntityPropInfoInternal) _effDatedRegistryArrayProperty.getComponentEntityType().getTypeInfo().getProperty("Owner");
      } else {
        _effDatedRegistryTableNameProperty = null;
        _effDatedRegistryOwnerProperty = null;
      }
      _effDatedContainerProperty = findEffDatedContainerProperty();
      _effDatedBranchesProperty = findEffDatedBranchesProperty();
    }
  }

  /**
   * Only EntityNode metadata can name a branches field; the property is kept only when it is an
   * array property, and a null or non-array result gives null.
   */
  private IArrayPropInfoInternal findEffDatedBranchesProperty() {
    final EntityNodeBase entity = getMetadataNode();
    final IArrayPropInfoInternal result;
    if (entity instanceof EntityNode) {
      final String effDatedBranchesField = ((EntityNode) entity).getEffDatedBranchesField();
      final IPropertyInfo property = getTypeInfo().getProperty(effDatedBranchesField);
      result = property instanceof IArrayPropInfoInternal ? (IArrayPropInfoInternal) property : null;
    } else {
      result = null;
    }

    return result;
  }

  /**
   * Mirrors findEffDatedBranchesProperty for the container field, keeping only link properties.
   */
  private ILinkPropInfoInternal findEffDatedContainerProperty() {
    final EntityNodeBase entity = getMetadataNode();
    final ILinkPropInfoInternal result;
    if (entity instanceof EntityNode) {
      final String effDatedContainerField = ((EntityNode) entity).getEffDatedContainerField();
      final IPropertyInfo property = getTypeInfo().getProperty(effDatedContainerField);
      result = property instanceof ILinkPropInfoInternal ? (ILinkPropInfoInternal) property : null;
    } else {
      result = null;
    }

    return result;
  }

  /**
   * The whole cache is built on the first call to any effective-dated getter and is reused
   * afterwards.
   */
  private LazyVar<EffDatedPropertyCache> _effDatedPropertyCache = new LazyVar<EffDatedPropertyCache>() {
    @Override
    protected EffDatedPropertyCache init() {
      return new EffDatedPropertyCache();
    }
  };

  public IEntityPropInfoInternal getEditEffectiveDateProperty() {
    return _effDatedPropertyCache.get()._editEffectiveDateProperty;
  }

  public IEntityPropInfoInternal getModelNumberProperty() {
    return _effDatedPropertyCache.get()._modelNumberProperty;
  }

  public IEntityPropInfoInternal getModelDateProperty() {
    return _effDatedPropertyCache.get()._modelDateProperty;
  }

  public IEntityPropInfoInternal getPeriodStartProperty() {
    return _effDatedPropertyCache.get()._periodStartProperty;
  }

  public IEntityPropInfoInternal getPeriodEndProperty() {
    return _effDatedPropertyCache.get()._periodEndProperty;
  }

  public IEntityPropInfoInternal getExpirationDateProperty() {
    return _effDatedPropertyCache.get()._expirationDateProperty;
  }

  public IEntityPropInfoInternal getEffDateProperty() {
    return _effDatedPropertyCache.get()._effDateProperty;
  }

  public IEntityPropInfoInternal getBranchIdProperty() {
    return _effDatedPropertyCache.get()._branchIdProperty;
  }

  public IEntityPropInfoInternal getFixedIdProperty() {
    return _effDatedPropertyCache.get()._fixedIdProperty;
  }

  public IEntityPropInfoInternal getPeriodIdProperty() {
    return _effDatedPropertyCache.get()._periodIdProperty;
  }

  /**
   * Create the delegate map that associates each non-Java (Gosu) interface type implemented
   * by this entity with the implementation statement declared in the metadata, including
   * the entries inherited from the supertype.
   *
   * @return The delegate map
   */
  private Map<IType, String> createDelegateMapForGosuIFaces() {
    // Supertype entries are copied first, so an interface this type also declares replaces the
    // inherited statement. Implements-entity nodes contribute the type named by their delegate's
    // requires attribute, mapped to the node's adapter; a delegate without requires adds nothing,
    // and an unknown delegate throws IllegalStateException.
    HashMap<IType, String> result = new HashMap<IType, String>();
    if (getSupertype() != null) {
      result.putAll(getSupertype().getDelegateGosuIFaceToImplStatement());
    }

    for (ImplementsInterfaceNode interfaceNode : _entityNode.get().getImplementsInterfaces()) {
      IType ifaceIType = TypeSystem.getByFullName(interfaceNode.getIface());
      if (!(ifaceIType instanceof IJavaType)) {
        result.put(ifaceIType, interfaceNode.getImpl());
      }
    }
    for (ImplementsEntityNode implementsNode : _entityNode.get().getImplementsEntities()) {
      DelegateNode delegate = (DelegateNode) MetadataLoader.getInstance().getEntity(implementsNode.getName());
      if (delegate == null) {
        throw new IllegalStateException("Entity " + getRelativeName() + " implements an unknown delegate: " + implementsNode.getName());
      }
      String requires = delegate.getRequires();
      if (requires != null) {
        IType ifaceIType = TypeSystem.getByFullName(requires);
        if (!(ifaceIType instanceof IJavaType)) {
          result.put(ifaceIType, implementsNode.getAdapter());
        }
      }
    }
    return result;
  }

  /**
   * Same construction as the Gosu map, except that only interfaces resolving to IJavaType are
   * kept, keyed by their intrinsic Class.
   */
  private Map<Class, String> createDelegateMapForJavaIFaces() {
    HashMap<Class, String> result = new HashMap<Class, String>();
    if (getSupertype() != null) {
      result.putAll(getSupertype().getDelegateJavaIFaceToImplStatement());
    }

    for (ImplementsInterfaceNode interfaceNode : _entityNode.get().getImplementsInterfaces()) {
      IType ifaceIType = TypeSystem.getByFullName(interfaceNode.getIface());
      if (ifaceIType instanceof IJavaType) {
        result.put(((IJavaType) ifaceIType).getIntrinsicClass(), interfaceNode.getImpl());
      }
    }
    for (ImplementsEntityNode implementsNode : _entityNode.get().getImplementsEntities()) {
      DelegateNode delegate = (DelegateNode) MetadataLoader.getInstance().getEntity(implementsNode.getName());
      String requires = delegate.getRequires();
      if(requires != null) {
        IType ifaceIType = TypeSystem.getByFullName(requires);
        if (ifaceIType instanceof IJavaType) {
          result.put(((IJavaType) ifaceIType).getIntrinsicClass(), implementsNode.getAdapter());
        }
      }
    }
    return result;
  }

  /**
   * Immediate subtypes come first. With returnAllDescendants set, the full descendant list of each
   * immediate subtype follows in turn. For example, if A has subtypes B and C and B has D, the
   * immediate list is [B, C] and the full list is [B, C, D].
   */
  public List<IEntityType> getSubtypes(boolean returnAllDescendants) {
    ArrayList<IEntityType> result = new ArrayList<IEntityType>();
    result.addAll(_immediateSubtypes.get());
    if (returnAllDescendants) {
      for (IEntityTypeInternal subtype : _immediateSubtypes.get()) {
        result.addAll(subtype.getSubtypes(true));
      }
    }
    result.trimToSize();
    return Collections.unmodifiableList(result);
  }

  private Class getJavaInterfaceForClass() {
    return _interfaceClass.get();
  }

  /**
   * Scans every entity type and keeps the root types that are effective-dated and name this type
   * as their branch type. The assert only runs when assertions are enabled; getTraversedTypes
   * checks the same condition beforehand.
   */
  private Set<IEntityType> calculateTraversedTypes() {
    assert isEffDatedBranch() : (getRelativeName() + " is not an effdated branch");
    Set<IEntityType> traversedTypes = Sets.newHashSet();
    for (IEntityType type : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes()) {
      if (type.isEffDated() && getTypeReference().equals(((IEntityTypeInternal) type).getEffDatedBranchType()) && type.getSupertype() == null) {
        traversedTypes.add(type);
      }
    }
    return Collections.unmodifiableSet(traversedTypes);
  }

  /**
   * Effective-dated arrays contribute their component type's root type, and non-virtual
   * effective-dated links contribute their target's root type; a set is used, so a root reached
   * through several properties is held once.
   */
  private Set<IEntityType> calculateDirectlyReferencedTypes() {
    HashSet<IEntityType> types = new HashSet<IEntityType>();
    for (IPropertyInfo property : getTypeInfo().getProperties()) {
      if (property instanceof IEntityPropertyInfo) {
        IEntityPropertyInfo entityProperty = (IEntityPropertyInfo) property;
        if (entityProperty.isArray()) {
          if (entityProperty.asArray().isEffDated()) {
            types.add(entityProperty.asArray().getComponentEntityType().getRootType());
          }
        } else if (entityProperty.isLink()
                && ((ILinkPropInfoInternal) entityProperty.asLink()).isEffDated()
                && !entityProperty.asLink().isVirtual()) {
          types.add(((IEntityType) entityProperty.getFeatureType()).getRootType());
        }
      }
    }
    return Collections.unmodifiableSet(types);
  }

  /**
   * Keeps links whose target type is not effective-dated, not a branch and not a container, and
   * copies them into an immutable set.
   */
  private Set<? extends ILinkPropInfoInternal> calculateLinksToNonEffDatedTypes() {
    return ImmutableSet.copyOf(Iterables.filter(Iterables.filter(getTypeInfo().getProperties(), ILinkPropInfoInternal.class), new Predicate<ILinkPropInfoInternal>() {
      @Override
      public boolean apply(ILinkPropInfoInternal input) {
        IEntityTypeInternal featureType = (IEntityTypeInternal) input.getFeatureType();
        return !featureType.isEffDated() && !featureType.isEffDatedBranch() && !featureType.isEffDatedContainer();
      }
    }));

  }

  private IEntityTypeInternal getRefType() {
    return (IEntityTypeInternal) getTypeReference();
  }

  /**
   * For a type with generated code the Impl class is found by naming convention: a backing
   * interface com.x.Contact gives com.x.impl.ContactImpl, and a class that cannot be found becomes
   * a RuntimeException. Otherwise the supertype's implementation class is used, which may itself
   * be a proxy, and a root type gets a classless proxy.
   */
  public Class<?> getRawImplClass() {
    Class<?> rawImplClass;
    if (hasJavaClass()) {
      try {
        String implClassName = getBackingClass().getPackage().getName() + ".impl." + ClassUtils.getShortClassName(getBackingClass()) + "Impl";
        rawImplClass = Class.forName(implClassName);
      } catch (ClassNotFoundException e) {
        throw new RuntimeException(e);
      }
    } else {
      IEntityTypeInternal superType = getSupertype();
      rawImplClass = superType != null ? superType.getEntityImplClass() : getClasslessImplClass();
    }
    return rawImplClass;
  }

  /**
   * Flags are checked in a fixed order. Editable and retireable gives the branch proxy for a
   * branch and the retireable proxy otherwise; editable, not retireable and eff-dated gives the
   * eff-dated proxy; editable alone gives the editable proxy. Otherwise versionable, then keyable,
   * then the plain bean proxy. So an editable type that is retireable and eff-dated but not a
   * branch gets the retireable proxy.
   */
  private Class<?> getClasslessImplClass() {
    Class<?> implClass;
    if (isEditable()) {
      if (isRetireable()) {
        if (isEffDatedBranch()) {
          implClass = ClasslessEffDatedBranchProxy.class;
        } else {
          implClass = ClasslessEditableRetireableBeanProxy.class;
        }
      } else if (isEffDated()) {
        implClass = ClasslessEffDatedBeanProxy.class;
      } else {
        implClass = ClasslessEditableBeanProxy.class;
      }
    } else if (isVersionable()) {
      implClass = ClasslessVersionableBeanProxy.class;
    } else if (isKeyable()) {
      implClass = ClasslessKeyableBeanProxy.class;
    } else {
      implClass = ClasslessBeanProxy.class;
    }
    return implClass;
  }

  @Override
  public String toString() {
    return getName();
  }

  @Override
  public IPropertyAccessor constructPropertyAccessor(IEntityPropInfoInternal property) {
    return new SimpleEntityPropertyAccessor(property);
  }

  /**
   * Stores helper data for the events subsystem: which links and arrays refer to this type,
   * and whether this type fires the Added, Removed and Changed events.
   */
  private static class EventType implements IEventType {

    /**
     * Foreign keys whose target is assignable from this type, meaning the target is this type or
     * one of its supertypes.
     */
    private Set<ForeignKeyNode> _links = new HashSet<ForeignKeyNode>();
    /**
     * These links plus foreign keys whose target is a subtype of this type.
     */
    private Set<ForeignKeyNode> _flattenedLinks = new HashSet<ForeignKeyNode>();
    /**
     * Arrays from any entity whose target is assignable from this type.
     */
    private Set<ArrayNode> _arrays = new HashSet<ArrayNode>();
    private IEntityTypeInternal _type;
    private EntityNodeBase _data;

    /**
     * Scans the declared fields of every metadata entity except view and component nodes. For
     * example, if this type is P, a subtype of C, a foreign key to C lands in both link sets. If
     * this type is C, a foreign key to P lands only in the flattened set.
     */
    public EventType(IEntityTypeInternal type) {
      _type = type;
      _data = MetadataLoader.getInstance().getEntity(_type.getRelativeName());
      MetadataLoader compiler = MetadataLoader.getInstance();
      for (String entityName : compiler.getEntityNames()) {
        EntityNodeBase entityNode = compiler.getEntity(entityName);
        if (!(entityNode instanceof ViewEntityNode) && !(entityNode instanceof ComponentNode)) {
          for (FieldNodeBase fieldNodeBase : entityNode.getDeclaredFields()) {
            if (fieldNodeBase.isArray()) {
              ArrayNode an = ((ArrayNode) fieldNodeBase);
              if (an.getTargetEntity().isAssignableFrom(_type.getMetadataNode())) {
                _arrays.add(an);
              }
            } else {
              if (fieldNodeBase instanceof ForeignKeyNode) {
                ForeignKeyNode fk = (ForeignKeyNode) fieldNodeBase;
                if (fk.getTargetEntity().isAssignableFrom(_type.getMetadataNode())) {
                  _links.add(fk);
                  _flattenedLinks.add(fk);
                } else if (_type.getMetadataNode().isAssignableFrom(fk.getTargetEntity())) {
                  //includes the flattened Foreign Keys, so searching this list finds all
                  //foreign keys whose target could be a type of this entity, rather
                  //than foreign keys whose target is exactly this type
                  _flattenedLinks.add(fk);
                }
              }
            }
          }
        }
      }
    }

    public Collection<ArrayNode> getArraysReferingToMe() {
      return _arrays;
    }

    public Collection<ForeignKeyNode> getLinksToMe(boolean flattenAllSubtypes) {
      if (flattenAllSubtypes) {
        return _flattenedLinks;
      }
      return _links;
    }

    public IEntityType getType() {
      return _type;
    }


    /**
     * True when this entity's metadata has events, or recursively when any supertype fires them.
     */
    public boolean shouldFireEvents() {
      if (_data.hasEvents()) {
        return true;
      }
      IEntityType superType = (IEntityType) getType().getSupertype();
      return superType != null && superType.getEventType().shouldFireEvents();
    }

    public String getNameOfSyncEventForAdd() {
      // The argument is null when events fire and an explanatory message otherwise.
      Assert.check(shouldFireEvents() ? null : "Type " + getType() + " does not support firing the add event");
      EntityNodeBase type = getObjectDataToFireEventOn();
      // The event name comes from the nearest entity up the chain that has events; for example, if
      // this entity lacks events and its super entity X has them, the result is XAdded.
      return type.getEntityName() + "Added";
    }

    /**
     * Walks from this entity's node up through its super entities and returns the first one with
     * events, or null if none has them.
     */
    private EntityNodeBase getObjectDataToFireEventOn() {
      EntityNodeBase type = _data;
      while (type != null && !type.hasEvents()) {
        type = type.getSuperEntity();
      }
      return type;
    }

    public String getNameOfSyncEventForChange() {
      Assert.check(shouldFireEvents() ? null : "Class data " + toString() + " does not support firing the Changed event");
      EntityNodeBase type = getObjectDataToFireEventOn();
      return type.getEntityName() + "Changed";
    }

    public String getNameOfSyncEventForRemoval() {
      Assert.check(shouldFireEvents() ? null : "Class data " + toString() + " does not support firing the Removed event");
      EntityNodeBase type = getObjectDataToFireEventOn();
      return type.getEntityName() + "Removed";
    }

  }

  /**
   * An array type maps each type in its component's hierarchy to the array version; here isArray
   * is false, so the class hierarchy of this type's reference is used.
   */
  protected Set<? extends IType> loadAllTypesInHierarchy() {
    Set<IType> allTypes;
    if (isArray()) {
      allTypes = getArrayVersionsOfEachType(getComponentType().getAllTypesInHierarchy());
    } else {
      allTypes = getAllClassesInClassHierarchyAsIntrinsicTypes(getTypeReference());
    }
    return allTypes;
  }

  /**
   * Assigns each database-column property a dense integer index. The supertype's indexed
   * properties keep their indexes 0 to n-1, so an index valid on a supertype means the same
   * property on every subtype. This type's remaining column properties, sorted by their natural
   * order, follow from n. For example, with 3 inherited properties and own properties sorted as
   * [a, b], a gets 3, b gets 4 and size is 5.
   */
  private class PropertyIndexMap {
    private final HashMap<String, Integer> _indexByPropertyName = new HashMap<String, Integer>();
    private final IEntityPropInfoInternal[] _propertyByIndex;

    PropertyIndexMap() {
      ArrayList<IEntityPropInfoInternal> indexedProperties = new ArrayList<IEntityPropInfoInternal>();
      int index = 0;
      IEntityTypeInternal superType = getSupertype();
      if (superType != null) {
        int superIndexedPropertyCount = superType.getNumIndexedProperties();
        while (index < superIndexedPropertyCount) {
          IEntityPropInfoInternal superProperty = superType.getPropertyByIndex(index);
          _indexByPropertyName.put(superProperty.getName(), index++);
          indexedProperties.add(superProperty);
        }
      }
      ArrayList<IEntityPropInfoInternal> myProperties = Lists.newArrayList(
              Iterables.filter(
                      Iterables.filter(getTypeInfo().getProperties(), IEntityPropInfoInternal.class),
                      new Predicate<IEntityPropInfoInternal>() {
                        @Override
                        public boolean apply(IEntityPropInfoInternal input) {
                          // Names already indexed by the supertype are skipped, so inherited
                          // properties are never given a second index.
                          return !_indexByPropertyName.containsKey(input.getName()) &&
                                  input.isColumnInDb();
                        }
                      })
                  );
      Collections.sort(myProperties);
      for (IEntityPropInfoInternal property : myProperties) {
        _indexByPropertyName.put(property.getName(), index++);
        indexedProperties.add(property);
      }
      _propertyByIndex = indexedProperties.toArray(new IEntityPropInfoInternal[indexedProperties.size()]);
      // Property names are unique in the map, so its size must match the array length.
      assert _indexByPropertyName.size() == _propertyByIndex.length;
    }

    /**
     * The property's owner type must be assignable from this type, or IllegalArgumentException is
     * thrown. A property of the right owner that has no index, such as one without a database
     * column, also throws.
     */
    int getPropertyIndex(IEntityPropInfoInternal property) {
      if (!property.getOwnersType().isAssignableFrom(getTypeReference())) {
        throw new IllegalArgumentException("Property " + property.getFullyQualifiedName() +
            " does not exist on type " + getName());
      }
      Integer index = _indexByPropertyName.get(property.getName());
      if (index == null) {
        throw new IllegalArgumentException("Property " + property.getFullyQualifiedName() +
            " does not have an index on type " + getName());
      }
      return index;
    }

    /**
     * An index outside 0 to size-1 throws ArrayIndexOutOfBoundsException.
     */
    IEntityPropInfoInternal getProperty(int index) {
      return _propertyByIndex[index];
    }

    int size() {
      return _propertyByIndex.length;
    }
  }

  /**
   * Called once by the _typeInfo LazyVar on the first getTypeInfo, and again after unloadTypeInfo
   * clears it.
   */
  protected abstract EntityTypeInfoBase createTypeInfo();

  public EntityNodeBase getMetadataNode() {
    return _entityNode.get();
  }

  protected EntityTypeInfoBase getTypeInfoBase() {
    return _typeInfo.get();
  }

  public String getLongDescription() {
    return _description.get();
  }

  /**
   * Cached on first call; the lazily built values compare against this reference, for example when
   * finding traversed types.
   */
  protected ITypeRef getTypeReference() {
    if (_typeRef == null) {
      _typeRef = TypeSystem.getTypeReference(this);
    }
    return _typeRef;
  }

  /**
   * A null name returns null without any lookup. Any exception during lookup or casting is wrapped
   * in IllegalStateException, and a non-null name that resolves to nothing also throws
   * IllegalStateException.
   */
  public IEntityType loadEntityByRelativeName(String relativeName) {
    IEntityType entity = null;
    if (relativeName != null) {
      try {
        entity = (IEntityType) TypeSystem.getByFullName(CarbonEntityTypeLoader.ENTITY_NAMESPACE + '.' + relativeName);
      } catch (Exception e) {
        throw new IllegalStateException("Could not find the entity " + relativeName, e);
      }
    }
    if (relativeName != null && entity == null) {
      throw new IllegalStateException("Could not find the entity " + relativeName);
    }
    return entity;
  }

  /**
   * On deserialization the object is replaced by the type currently registered under the same
   * relative name.
   */
  public Object readResolve() throws ObjectStreamException {
    return loadEntityByRelativeName(_entityName);
  }

  /**
   * Forces the type info to be built, so a build failure surfaces as an exception; otherwise it
   * returns true.
   */
  public boolean isValid() {
    getTypeInfo();
    return true;
  }

  public boolean isAbstract() {
    return _entityNode.get().isAbstract();
  }

  @Override
  public IType[] getTypeParameters() {
    return new IType[0];
  }

  @Override
  public boolean isArray() {
    return false;
  }

  @Override
  public boolean isPrimitive() {
    return false;
  }

  public int getModifiers() {
    return java.lang.reflect.Modifier.PUBLIC;
  }

  @Override
  public boolean isParameterizedType() {
    return false;
  }

  @Override
  public boolean isGenericType() {
    return false;
  }

  public IGenericTypeVariable[] getGenericTypeVariables() {
    return new IGenericTypeVariable[0];
  }

  @Override
  public IType getParameterizedType(IType... ofType) {
    throw new UnsupportedOperationException(getName() + " does not support parameterization.");
  }

  @Override
  public IType getGenericType() {
    return null;
  }

  @Override
  public int getArrayLength(Object array) throws IllegalArgumentException {
    return Array.getLength(array);
  }

  @Override
  public IType getComponentType() {
    return null;
  }

  public IType getEnclosingType() {
    return null;
  }

  public boolean isEnum() {
    return false;
  }

  public Collection<? extends FieldNodeBase> getDeclaredFields() {
    return this.getMetadataNode().getDeclaredFields();
  }

  @Override
  public int getNumIndexedProperties() {
    return _propertyIndexMap.get().size();
  }

  @Override
  public int getPropertyIndex(IEntityPropInfoInternal property) {
    return _propertyIndexMap.get().getPropertyIndex(property);
  }
  
  @Override
  public IEntityPropInfoInternal getPropertyByIndex(int index) {
    return _propertyIndexMap.get().getProperty(index);
  }

  @Override
  public boolean isValidateOnCommit() {
    return getMetadataNode().isValidateOnCommit();
  }

  /**
   * Keeps every internal entity property with a DM file column, including arrays and virtual
   * links, which getEntityRowProperties leaves out.
   */
  public Iterator<IEntityPropInfoInternal> getDMFileProperties() {
    return new FilterIterator(getTypeInfo().getProperties().iterator(), 
        new org.apache.commons.collections.Predicate() {
          public boolean evaluate(Object property) {
            return property instanceof IEntityPropInfoInternal &&
                   ((IEntityPropInfoInternal)property).isColumnInDMFile();
          }
        } );
  }

  public Class getEntityImplClass() {
    return _implClass.get();
  }

  /**
   * Starts from the supertype's list and adds the backing class of each declared delegate that
   * generates code, when the raw implementation class does not implement it and it is not already
   * listed. It checks the raw class, not the proxy built from this list.
   */
  public List<Class<?>> getUnimplementedDelegateInterfaces() {
    IEntityTypeInternal supertype = getSupertype();
    List<? extends Class<?>> baseUnimplementedDelegateInterfaces;
    if (supertype != null) {
      baseUnimplementedDelegateInterfaces = supertype.getUnimplementedDelegateInterfaces();
    } else {
      baseUnimplementedDelegateInterfaces = Collections.emptyList();
    }
    ArrayList<Class<?>> delegatesRequiringImplementation = Lists.newArrayList(baseUnimplementedDelegateInterfaces);
    Class<?> implClass = getRawImplClass();
    for (DelegateNode delegateNode : getMetadataNode().getDeclaredDelegates()) {
      if (delegateNode.isGenerateCode()) {
        IEntityType delegateType = loadEntityByRelativeName(delegateNode.getName());
        Class delegateClass = delegateType.getBackingClass();
        if (!delegateClass.isAssignableFrom(implClass) &&
            !delegatesRequiringImplementation.contains(delegateClass)) {
          delegatesRequiringImplementation.add(delegateClass);
        }
      }
    }
    return delegatesRequiringImplementation;
  }

  /**
   * Same construction as getUnimplementedDelegateInterfaces, using implements-interface nodes that
   * resolve to Java types; non-Java interfaces are left to the delegate maps.
   */
  public List<Class<?>> getUnimplementedInterfaces() {
    IEntityTypeInternal supertype = getSupertype();
    List<? extends Class<?>> baseUnimplementedInterfaces;
    if (supertype != null) {
      baseUnimplementedInterfaces = supertype.getUnimplementedInterfaces();
    } else {
      baseUnimplementedInterfaces = Collections.emptyList();
    }
    ArrayList<Class<?>> interfacesRequiringImplementation = Lists.newArrayList(baseUnimplementedInterfaces);
    Class<?> implClass = getRawImplClass();
    for (ImplementsInterfaceNode interfaceNode : getMetadataNode().getImplementsInterfaces()) {
      IType interfaceType = TypeSystem.getByFullName(interfaceNode.getIface());
      if (interfaceType instanceof IJavaType) {
        Class interfaceClass = ((IJavaType) interfaceType).getIntrinsicClass();
        if (!interfaceClass.isAssignableFrom(implClass) &&
            !interfacesRequiringImplementation.contains(interfaceClass)) {
          interfacesRequiringImplementation.add(interfaceClass);
        }
      }
    }
    return interfacesRequiringImplementation;
  }

  public boolean hasJavaClass() {
    // Whether a generated Java class exists is taken from the metadata's generate-code flag.
    return getMetadataNode().isGenerateCode();
  }

  public boolean isCacheable() {
    return getMetadataNode().isCacheable();
  }

  public boolean isExportable() {
    return getMetadataNode().isExportable();
  }

  public boolean isIgnoreForEvents() {
    return getMetadataNode().isIgnoreForEvents();
  }

  public boolean isLoadable() {
    return getMetadataNode().isLoadable();
  }

  @Override
  public boolean isReadOnly() {
    return false;
  }

  @Override
  public boolean isValidatable() {
    // Resolves the Validatable entity by name, so if no such entity exists, IllegalStateException
    // is thrown.
    return loadEntityByRelativeName("Validatable").isAssignableFrom(getRefType());
  }




    /**
     * isValid runs first so the type info exists before it is read. One declaration record is
     * added for the type itself with a null parent ID, then one record per property and one per
     * method with the type info as parent. Apart from the IDs, every record gets the same fixed
     * arguments, and all records go into a PredicatedSet built from the given predicate.
     */
    public Set<IFeatureInfoRecord> getFeatureInfoRecords(gw.util.Predicate predicate) {
        isValid();

        final Set<IFeatureInfoRecord> featureInfoRecords = new PredicatedSet(predicate);

        featureInfoRecords.add(GosuShop.getFeatureInfoRecordFactory().create(
                GosuShop.getFeatureInfoRecordFactory().generateID(getTypeInfo()),
                null,
                GosuShop.getFeatureInfoRecordFactory().generateID(getTypeInfo()),
                GosuShop.getFeatureInfoRecordFactory().generateID(getTypeInfo()),
                0, 0, 0, 0,
                IFeatureInfoRecord.DefUse.DECL, null
        ));

        for (IPropertyInfo propertyInfo : getTypeInfo().getProperties()) {
            featureInfoRecords.add(GosuShop.getFeatureInfoRecordFactory().create(
                    GosuShop.getFeatureInfoRecordFactory().generateID(propertyInfo),
                    GosuShop.getFeatureInfoRecordFactory().generateID(getTypeInfo()),
                    GosuShop.getFeatureInfoRecordFactory().generateID(propertyInfo),
                    GosuShop.getFeatureInfoRecordFactory().generateID(getTypeInfo()),
                    0, 0, 0, 0,
                    IFeatureInfoRecord.DefUse.DECL, null
            ));
        }
        for (IMethodInfo methodInfo : getTypeInfo().getMethods()) {
            featureInfoRecords.add(GosuShop.getFeatureInfoRecordFactory().create(
                    GosuShop.getFeatureInfoRecordFactory().generateID(methodInfo),
                    GosuShop.getFeatureInfoRecordFactory().generateID(getTypeInfo()),
                    GosuShop.getFeatureInfoRecordFactory().generateID(methodInfo),
                    GosuShop.getFeatureInfoRecordFactory().generateID(getTypeInfo()),
                    0, 0, 0, 0,
                    IFeatureInfoRecord.DefUse.DECL, null
            ));
        }
        return featureInfoRecords;
    }

    public void dropInfoForVerification() {
    }
}
