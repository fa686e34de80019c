/*
 * Builds the reflective type information (properties, methods, constructors and events) that the
 * type system exposes for one entity type, using that type's metadata node as the source. A lazily
 * built EntityFeatureDataContainer turns the metadata into declared features. The sources are
 * declared fields, delegate fields, associative arrays, aspects, effective-dated additions, custom
 * type-info generators and delegate interfaces. It also collects Java methods and properties from
 * the backing interfaces. A FeatureManager answers the caller-aware lookups and pulls those Java
 * features in through its enhancement hooks, and several lazy lists cache filtered views of its
 * property list. Every LazyVar here is built under the type system's global lock, which unload
 * also takes.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.effdate.EffDatedBase;
import com.elnovio.commons.entity.effdate.EffDatedBranch;
import com.elnovio.commons.entity.type.JavaMethodWrapperMethodInfo;
import com.elnovio.commons.entity.type.JavaMethodWrapperReadOnlyPropInfo;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.loader.typeinfo.CustomTypeInfo;
import com.elnovio.commons.metadata.internal.typeinfo2.CustomTypeInfoGenerator;
import com.elnovio.commons.metadata.internal.typeinfo2.TypeInfoData;
import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;
import com.elnovio.commons.metadata.schema.dm2.AspectNode;
import com.elnovio.commons.metadata.schema.dm2.AssociativeArrayFieldNode;
import com.elnovio.commons.metadata.schema.dm2.ColumnNode;
import com.elnovio.commons.metadata.schema.dm2.DateTimeOrderingNode;
import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.EventNode;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.TypekeyNode;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IComponentRefPropertyInfo;
import gw.entity.IDateTimeOrdering;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityTypeInfo;
import gw.entity.ILinkPropertyInfo;
import gw.entity.TypeKey;
import gw.lang.GosuShop;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.reflect.FeatureManager;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IEventInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IRelativeTypeInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.MethodInfoBuilder;
import gw.lang.reflect.ParameterInfoBuilder;
import gw.lang.reflect.PropertyInfoBuilder;
import gw.lang.reflect.PropertyNameMap;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaBasePropertyInfo;
import gw.lang.reflect.java.IJavaFieldPropertyInfo;
import gw.lang.reflect.java.IJavaMethodInfo;
import gw.lang.reflect.java.IJavaType;
import gw.util.CaseInsensitiveHashMap;
import gw.util.concurrent.LazyVar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract base that owns a single entity type. lookupOwnerIntrinsicTypeForProperty casts the
 * supertype's type info to EntityTypeInfo, so every type in an entity hierarchy is expected to use
 * that subclass.
 */
abstract class EntityTypeInfoBase implements IRelativeTypeInfo, IEntityTypeInfo
{
  public static final String ID_COLNAME = "ID";

  private IEntityTypeInternal _parentType;
  /**
   * Built once, on the first get, by constructing the container and calling its init. unload never
   * clears this value; it only flags the container to regenerate custom type properties. Declared
   * fields, methods and constructors therefore persist for the life of this object.
   */
  private LazyVar<EntityFeatureDataContainer> _data = new LazyVar<EntityFeatureDataContainer>(TypeSystem.getGlobalLock()) {
    @Override
    protected EntityFeatureDataContainer init() {
      EntityFeatureDataContainer data = new EntityFeatureDataContainer();
      data.init();
      return data;
    }
  };

  /**
   * Keyed by case-insensitive names. Its two enhancement hooks read _data, so the first property
   * or method query through the feature manager forces the whole container init to run.
   */
  private FeatureManager<CaseInsensitiveCharSequence> _fm = new FeatureManager<CaseInsensitiveCharSequence>(this, false) {

    @Override
    protected void addEnhancementMethods(List<IMethodInfo> privateMethods)
    {
      super.addEnhancementMethods(privateMethods);
      // Aspect methods are already wrapped as EntityMethodInfoDelegate during init and are passed
      // through unchanged. Every other collected Java method is cast to IJavaMethodInfo and
      // wrapped here so that it is bound to this type info.
      for (IMethodInfo method : _data.get().getJavaMethodsToAdd())
      {
        mergeMethod(privateMethods, method instanceof EntityMethodInfoDelegate ? method :
                new EntityMethodInfoDelegate(EntityTypeInfoBase.this, (IJavaMethodInfo) method), true);
      }
    }

    @Override
    protected void addEnhancementProperties(PropertyNameMap<CaseInsensitiveCharSequence> privateProps, boolean caseSensitive)
    {
      super.addEnhancementProperties(privateProps, caseSensitive);

      for (IPropertyInfo prop : _data.get().getJavaPropertiesToAdd())
      {
        // Carbon entity properties trump anything that's in the enhancement.
        // So if this property collides with a carbon entity property, just drop it
        IPropertyInfo collision = privateProps.get(CaseInsensitiveCharSequence.get(prop.getName()));
        // The existing entry wins when it is an entity property or a read-only wrapper such as the
        // effective-dated VersionList or BasedOn. For example, a Java property named BasedOn
        // collected from a backing interface is skipped for an effective-dated type.
        if (collision != null &&
                (collision instanceof IEntityPropertyInfo || collision instanceof JavaMethodWrapperReadOnlyPropInfo) ) {
          continue;
        }

        // For the getters from the base interface, turn them into entity methods so they
        // expose the details of the entity as well.
        mergeProperty(privateProps, prop instanceof EntityPropertyInfoDelegate ? prop : new EntityPropertyInfoDelegate(EntityTypeInfoBase.this, (IJavaBasePropertyInfo)prop), true);
      }
    }
  };
  /**
   * Built from every event the metadata node reports, keyed case-insensitively. If two events
   * share a name, ignoring case, the later one replaces the earlier one.
   */
  private LazyVar<Map<CharSequence, IEventInfo>> _eventsByName = new LazyVar<Map<CharSequence, IEventInfo>>(TypeSystem.getGlobalLock()) {
    @Override
    protected Map<CharSequence, IEventInfo> init() {
      Map<CharSequence, IEventInfo> eventsByName = new CaseInsensitiveHashMap();
      for (EventNode event : getParentType().getMetadataNode().getAllEvents()) {
        eventsByName.put(event.getName(), new EntityEventInfo(event, EntityTypeInfoBase.this));
      }
      return eventsByName;
    }
  };
  /**
   * An unmodifiable snapshot of the by-name map's values. Its order is the map's iteration order,
   * not the order in the metadata, and it is built after _eventsByName because it calls get on it.
   */
  private LazyVar<List<IEventInfo>> _events = new LazyVar<List<IEventInfo>>(TypeSystem.getGlobalLock()) {
    @Override
    protected List<IEventInfo> init() {
      return Collections.unmodifiableList(new ArrayList<IEventInfo>(_eventsByName.get().values()));
    }
  };


  public EntityTypeInfoBase( IEntityTypeInternal entityType )
  {
    _parentType = entityType;
  }

  /**
   * Holding the global lock keeps these clears from interleaving with a LazyVar init, since those
   * inits use the same lock. The feature manager and both event caches are rebuilt on their next
   * use. The filtered property lists declared further down are not touched here.
   */
  public void unload()
  {
    TypeSystem.lock();
    try
    {
      _fm.clear();
      _eventsByName.clear();
      _events.clear();
      // Checking isLoaded avoids running a full container init just to set a flag. A container
      // that was never built will load fresh custom type info anyway.
      if (_data.isLoaded())
      {
        _data.get().setReloadCustomTypes();
      }
    }
    finally
    {
      TypeSystem.unlock();
    }
  }

  public IFeatureInfo getContainer()
  {
    return null;
  }

  public IEntityTypeInternal getOwnersType() {
    return _parentType;
  }

  public String getName()
  {
    return getOwnersType().getRelativeName();
  }

  /**
   * The display name is resolved through a chain of fallbacks. The first source is the current
   * locale provider. Next comes the subtype typekey's display name, when a subtype key exists.
   * After that the metadata display name is used, and finally the relative type name. Once a
   * subtype key is present, its display name is returned even when it is null, and the metadata is
   * not consulted.
   */
  public String getDisplayName()
  {
    IEntityTypeInternal type = getOwnersType();
    String displayName = MetadataDependencies.getCurrentLocaleProvider().getLocalizedName(type);
    if ( displayName == null )
    {
      TypeKey subtypeKey = type.getSubtypeTypeKey();
      if ( subtypeKey != null )
      {
        displayName = subtypeKey.getDisplayName();
      }
      else {
        displayName = type.getMetadataNode().getDisplayName();
        if ( displayName == null )
        {
          displayName = type.getRelativeName();
        }
      }
    }
    return displayName;
  }

  public List<? extends IEventInfo> getEvents() {
    return _events.get();
  }

  public IEventInfo getEvent(CharSequence event) {
    return _eventsByName.get().get(event);
  }

  /**
   * Entity type infos carry no annotations and are never deprecated. These methods return empty
   * collections, false or null, whatever type is asked about.
   */
  public Map<IType, List<IAnnotationInfo>> getAnnotations()
  {
    return Collections.emptyMap();
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations()
  {
    return Collections.emptyMap();
  }

  public List<IAnnotationInfo> getAnnotation( IType type )
  {
    return Collections.emptyList();
  }

  public boolean hasAnnotation( IType type )
  {
    return false;
  }

  public boolean isDeprecated()
  {
    return false;
  }

  public String getDeprecatedReason()
  {
    return null;
  }

  public Class getStubClass() {
    return null;
  }

  public String getDescription() {
    return _parentType.getLongDescription();
  }

  /**
   * Accessibility is worked out from the owner type relative to the asking type. The no-argument
   * lookups below pass null as the asker.
   */
  public Accessibility getAccessibilityForType( IType whosaskin )
  {
    return FeatureManager.getAccessibilityForClass(getOwnersType(), whosaskin);
  }

  public List<? extends IPropertyInfo> getProperties( IType whosaskin )
  {
    return _fm.getProperties(getAccessibilityForType(whosaskin));
  }

  public IPropertyInfo getProperty( IType whosaskin, CharSequence propName )
  {
    return _fm.getProperty(getAccessibilityForType(whosaskin), propName);
  }

  public List<? extends IMethodInfo> getMethods( IType whosaskin )
  {
    return _fm.getMethods(getAccessibilityForType(whosaskin));
  }

  /**
   * Methods are filtered by the caller's accessibility first, and FIND then picks the one matching
   * the name and parameter types from that filtered list.
   */
  public IMethodInfo getMethod( IType whosaskin, CharSequence methodName, IType... params )
  {
    List<? extends IMethodInfo> methods = getMethods(whosaskin);
    return FIND.method(methods, methodName, params);
  }

  public List<? extends IConstructorInfo> getConstructors( IType whosaskin )
  {
    return _fm.getConstructors(getAccessibilityForType(whosaskin));
  }

  public IConstructorInfo getConstructor( IType whosAskin, IType[] params )
  {
    List<? extends IConstructorInfo> ctors = getConstructors(whosAskin);
    return FIND.constructor(ctors, params);
  }

  public List<? extends IPropertyInfo> getProperties()
  {
    return getProperties(null);
  }

  public IPropertyInfo getProperty( CharSequence propName )
  {
    return getProperty(null, propName);
  }

  /**
   * The search runs over the property names visible at PRIVATE accessibility, which is the widest
   * list the feature manager offers.
   */
  public CharSequence getRealPropertyName(CharSequence propName)
  {
    return FIND.findCorrectString(propName, _fm.getPropertyNames(Accessibility.PRIVATE));
  }

  public List<? extends IMethodInfo> getMethods()
  {
    return getMethods(null);
  }

  public IMethodInfo getMethod( CharSequence methodName, IType... params )
  {
    return FIND.method(getMethods(), methodName, params);
  }

  public IConstructorInfo getConstructor( IType... params )
  {
    return FIND.constructor(getConstructors(), params);
  }

  public IMethodInfo getCallableMethod( CharSequence strMethod, IType... params )
  {
    return FIND.callableMethod(getMethods(), strMethod, params);
  }

  public IConstructorInfo getCallableConstructor( IType... params )
  {
    return FIND.callableConstructor(getConstructors(), params);
  }

  /**
   * Unlike getConstructors(IType), this skips the feature manager and accessibility entirely and
   * returns the container's declared constructors directly. The callable and exact constructor
   * lookups above search this list.
   */
  public List<? extends IConstructorInfo> getConstructors()
  {
    return _data.get().getDeclaredConstructors();
  }


  /**
   * Reading declared properties may first rerun the custom type generators, if unload set the
   * reload flag since the last read.
   */
  public List<? extends IPropertyInfo> getDeclaredProperties() {
    return _data.get().getDeclaredProperties().values();
  }

  public List<? extends IMethodInfo> getDeclaredMethods()
  {
    return _data.get().getDeclaredMethods();
  }

  public List<? extends IConstructorInfo> getDeclaredConstructors() {
    return _data.get().getDeclaredConstructors();
  }

  protected Class getBackingClass() {
    return _parentType.getBackingClass();
  }

  /**
   * Maps each metadata field node to its property-info class by node kind. Any other FieldNodeBase
   * subtype throws IllegalArgumentException, so a new field node kind must be handled here before
   * init meets it in the metadata.
   */
  protected IEntityPropertyInfo createFieldForType(FieldNodeBase field) {
    if ( field instanceof ColumnNode )
    {
      ColumnNode column = (ColumnNode) field;
      return new ColumnPropertyInfo(column, this);
    }
    else if ( field instanceof ForeignKeyNode ) {
      return new LinkPropertyInfo((ForeignKeyNode) field, this);
    }
    else if ( field instanceof TypekeyNode ) {
      return new TypekeyPropertyInfo((TypekeyNode) field, this);
    }
    else {
      throw new IllegalArgumentException("Found unrecognized node type " + field.getClass() );
    }
  }


  protected IEntityTypeInternal getParentType() {
    return _parentType;
  }

  /**
   * Returns the type in the supertype chain whose metadata declares propName, either as a declared
   * field or as a delegate field. Components always yield null. Names are compared with equals, so
   * matching is case-sensitive, unlike the property maps. For example, if B extends A and only A
   * declares the field Amount, then B finds no match, recurses into A's type info, and A returns
   * itself.
   */
  IEntityTypeInternal lookupOwnerIntrinsicTypeForProperty(String propName) {
    IEntityTypeInternal owner = null;
    if ( !_parentType.isComponent() ) {
      EntityNodeBase entityMetadata = _parentType.getMetadataNode();
      for ( FieldNodeBase declaredField : entityMetadata.getDeclaredFields() )
      {
        if ( declaredField.getName().equals(propName) ) {
          owner = _parentType;
          break;
        }
      }
      // This loop has no break, but every match assigns the same owner, so the result is
      // unchanged.
      for ( DelegateNode delegateMetadata : entityMetadata.getDeclaredDelegates() )
      {
        if (delegateMetadata.getField(propName) != null) {
          owner = _parentType;
        }
      }
      if ( owner == null ) {
        assert _parentType != null;
        IEntityTypeInternal superType = _parentType.getSupertype();
        if ( superType != null ) {
          // The supertype's type info must be an EntityTypeInfo, or this cast throws
          // ClassCastException.
          EntityTypeInfo iEntityTypeInfo = (EntityTypeInfo) superType.getTypeInfo();
          owner = iEntityTypeInfo.lookupOwnerIntrinsicTypeForProperty(propName);
         }
      }
    }
    return owner;
  }
  

  /**
   * This and the following lazy lists filter getProperties with the owner type itself as the
   * asker, so they see what the type sees of itself. This one keeps non-virtual link columns from
   * the DM file that have associated arrays. unload does not reset these lists.
   */
  private LazyVar<List<ILinkPropertyInfo>> _cachedArrayForeignKeysInDMFile = new LazyVar<List<ILinkPropertyInfo>>(TypeSystem.getGlobalLock()) {
    @Override
    protected List<ILinkPropertyInfo> init() {
      List<ILinkPropertyInfo> links = new ArrayList<ILinkPropertyInfo>();
      for ( IPropertyInfo iPropertyInfo : getProperties(getOwnersType()) ) {
        if ( iPropertyInfo instanceof IEntityPropInfoInternal ) {
          IEntityPropInfoInternal entityPropertyInfo = (IEntityPropInfoInternal) iPropertyInfo;
          if ( entityPropertyInfo.isColumnInDMFile() && entityPropertyInfo.isLink() && entityPropertyInfo.asLink().hasAssociatedArrays() && !entityPropertyInfo.asLink().isVirtual() ) {
            links.add((ILinkPropertyInfo) entityPropertyInfo);
          }
        }
      }
      return links;
    }
  };
  
  /**
   * Keeps the link columns from the DM file for which at least one associated property is an owned
   * array.
   */
  private LazyVar<List<ILinkPropertyInfo>> _cachedOwnerLinksInDMFile = new LazyVar<List<ILinkPropertyInfo>>(TypeSystem.getGlobalLock()) {
    @Override
    protected List<ILinkPropertyInfo> init() {
      List<ILinkPropertyInfo> links = new ArrayList<ILinkPropertyInfo>();
      for ( IPropertyInfo iPropertyInfo : getProperties(getOwnersType()) ) {
        if ( iPropertyInfo instanceof IEntityPropInfoInternal ) {
          IEntityPropInfoInternal entityPropertyInfo = (IEntityPropInfoInternal) iPropertyInfo;
          if ( entityPropertyInfo.isColumnInDMFile() && entityPropertyInfo.isLink() && entityPropertyInfo.asLink().isAnyAssociatedPropertyOwnedArray() ) {
            links.add(entityPropertyInfo.asLink());
          }
        }
      }
      return links;
    }
  };

  /**
   * Keeps array properties that come from the DM file and are owned by this entity.
   */
  private LazyVar<List<IArrayPropertyInfo>> _cachedOwnedArraysInDMFile = new LazyVar<List<IArrayPropertyInfo>>(TypeSystem.getGlobalLock()) {
    @Override
    protected List<IArrayPropertyInfo> init() {
      List<IArrayPropertyInfo> ret = new ArrayList<IArrayPropertyInfo>();
      for ( IPropertyInfo iPropertyInfo : getProperties(getOwnersType()) ) {
        if ( iPropertyInfo instanceof IEntityPropInfoInternal ) {
          IEntityPropertyInfo entityPropertyInfo = (IEntityPropertyInfo) iPropertyInfo;
          if ( entityPropertyInfo.isColumnInDMFile() && entityPropertyInfo.isArray() && entityPropertyInfo.asArray().isOwned() ) {
            ret.add(entityPropertyInfo.asArray());
          }
        }
      }
      return ret;
    }
  };

  /**
   * Keeps array properties that come from the DM file and are marked cascade-delete.
   */
  private LazyVar<List<IArrayPropertyInfo>> _cachedCascadeDeleteArraysInDMFile = new LazyVar<List<IArrayPropertyInfo>>(TypeSystem.getGlobalLock()) {
    @Override
    protected List<IArrayPropertyInfo> init() {
      List<IArrayPropertyInfo> ret = new ArrayList<IArrayPropertyInfo>();
      for ( IPropertyInfo iPropertyInfo : getProperties(getOwnersType()) ) {
        if ( iPropertyInfo instanceof IEntityPropInfoInternal ) {
          IEntityPropertyInfo entityPropertyInfo = (IEntityPropInfoInternal) iPropertyInfo;
          if ( entityPropertyInfo.isColumnInDMFile() && entityPropertyInfo.isArray() && entityPropertyInfo.asArray().isCascadeDelete() ) {
            ret.add((IArrayPropertyInfo) entityPropertyInfo);
          }
        }
      }
      return ret;
    }
  };

  /**
   * Collects every internal entity property that is a component reference, without the DM-file
   * check the other lists apply.
   */
  private LazyVar<List<IComponentRefPropertyInfo>> _components = new LazyVar<List<IComponentRefPropertyInfo>>(TypeSystem.getGlobalLock()) {
    @Override
    protected List<IComponentRefPropertyInfo> init() {
      List<IComponentRefPropertyInfo> ret = new ArrayList<IComponentRefPropertyInfo>();
      for ( IPropertyInfo iPropertyInfo : getProperties(getOwnersType()) ) {
        if ( iPropertyInfo instanceof IEntityPropInfoInternal ) {
          IEntityPropertyInfo entityPropertyInfo = (IEntityPropertyInfo) iPropertyInfo;
          if ( entityPropertyInfo instanceof IComponentRefPropertyInfo ) {
            ret.add((IComponentRefPropertyInfo) entityPropertyInfo);
          }
        }
      }
      return ret;
    }
  };
  
  /**
   * Keeps columns whose internal column info reports them as scalable. asColumn must return an
   * IColumnPropInfoInternal, or the cast throws ClassCastException.
   */
  private LazyVar<List<IColumnPropertyInfo>> _cachedScalableFields = new LazyVar<List<IColumnPropertyInfo>>(TypeSystem.getGlobalLock()) {
    @Override
    protected List<IColumnPropertyInfo> init() {
      List<IColumnPropertyInfo> fields = new ArrayList<IColumnPropertyInfo>();
      for ( IPropertyInfo iPropertyInfo : getProperties(getOwnersType()) ) {
        if ( iPropertyInfo instanceof IEntityPropInfoInternal ) {
          IEntityPropertyInfo entityPropertyInfo = (IEntityPropertyInfo) iPropertyInfo;
          if ( entityPropertyInfo.isColumn() ) {
            if ( ((IColumnPropInfoInternal) entityPropertyInfo.asColumn()).isScalable() ) {
              fields.add(entityPropertyInfo.asColumn());
            }
          }
        }
      }
      return fields;
    }
  };

  /**
   * Builds one DateTimeOrdering per ordering node in the metadata, in the order the metadata
   * returns them.
   */
  private LazyVar<List<IDateTimeOrdering>> _dateTimeOrderings = new LazyVar<List<IDateTimeOrdering>>(TypeSystem.getGlobalLock()) {
    @Override
    protected List<IDateTimeOrdering> init() {
      List<IDateTimeOrdering> dateTimeOrderings = new ArrayList<IDateTimeOrdering>();

      for (DateTimeOrderingNode dateTimeOrderingNode : getParentType().getMetadataNode().getDateTimeOrderings()) {
        dateTimeOrderings.add(new DateTimeOrdering(EntityTypeInfoBase.this, dateTimeOrderingNode));
      }

      return dateTimeOrderings;
    }
  };
  
  /**
   * Each getter from here on forces its lazy list on the first call, which in turn queries the
   * feature manager and therefore the container.
   */
  public List<ILinkPropertyInfo> getCachedArrayForeignKeysInDMFile()
  {
    return _cachedArrayForeignKeysInDMFile.get();
  }
  
  public List<ILinkPropertyInfo> getCachedOwnerLinksInDMFile()
  {
    return _cachedOwnerLinksInDMFile.get();
  }

  public List<IArrayPropertyInfo> getCachedOwnedArraysInDMFile()
  {
    return _cachedOwnedArraysInDMFile.get();
  }

  public List<IArrayPropertyInfo> getCachedCascadeDeleteArraysInDMFile() {
    return _cachedCascadeDeleteArraysInDMFile.get();
  }

  public List<IComponentRefPropertyInfo> getComponents() {
    return _components.get();
  }

  public List<IColumnPropertyInfo> getCachedScalableFields()
  {
    return _cachedScalableFields.get();
  }

  public List<IDateTimeOrdering> getDateTimeOrderings()
  {
    return _dateTimeOrderings.get();
  }

  /**
   * Non-static inner class, so it reads the outer type's _parentType, createFieldForType and
   * getJavaTypeInfo. Its fields are filled only by init, which the _data LazyVar calls immediately
   * after construction, so the getters return null until then.
   */
  protected class EntityFeatureDataContainer
  {

    private PropertyNameMap<CaseInsensitiveCharSequence> _declaredProperties;
    private List<IMethodInfo> _declaredMethods;
    private List<IConstructorInfo> _declaredConstructors;
    private List<IMethodInfo> _javaMethodsToAdd;
    private List<IPropertyInfo> _javaPropertiesToAdd;
    /**
     * The property map stores the result of createRef() for each field. This list keeps the raw
     * field infos those refs were created from reachable for as long as the container exists.
     */
    private List<IPropertyInfo> _strongRefsToProps;
    /**
     * Set by unload through setReloadCustomTypes and consumed and cleared by the next
     * getDeclaredProperties call.
     */
    private boolean _reloadCustomTypes = false;

    /**
     * Adds three methods for an array property: addToX, removeFromX taking an element, and
     * removeFromX taking a Key. It does so only for non-collection arrays or arrays flagged for
     * the deprecated modification methods, and only when a setter exists in some scriptability.
     * The first two methods are deprecated only when flagged or hidden. The Key variant is always
     * deprecated.
     */
    private void addArrayMethods(List<IMethodInfo> methods, IArrayPropInfoInternal arrayProp)
    {
      if (!arrayProp.isCollection() || arrayProp.isAddDeprecatedModificationMethods()) {
        if ( arrayProp.getSetterScriptability() != ScriptabilityType.doesNotExist ) {
          // The first letter is capitalised to form the method suffix. For example, an array named
          // lines yields addToLines and removeFromLines.
          String arrayPropName = arrayProp.getName() == null ? null : arrayProp.getName().substring(0, 1).toUpperCase() + arrayProp.getName().substring(1);
          IType arrayType = arrayProp.getComponentEntityType();
          String deprecatedBecauseHidden = arrayProp.getSetterScriptability().isHidden() ?
              "This method is not intended to be available and will be removed in a future release." : null;
          methods.add(
              new MethodInfoBuilder()
                  .withName("addTo" + arrayPropName)
                  .withReturnType(IJavaType.pVOID)
                  .withReturnDescription("")
                  .withParameters(new ParameterInfoBuilder().withType(arrayType).withName("element").withDescription(""))
                  .withDeprecated(
                      arrayProp.isAddDeprecatedModificationMethods() ?
                          "Please use the 'add' method on IEntityCollection instead."
                          : deprecatedBecauseHidden
                  )
                  .withCallHandler( new AddToArrayMethodCallHandler( arrayProp ))
                  .build(EntityTypeInfoBase.this));
          methods.add(
              new MethodInfoBuilder()
                  .withName("removeFrom" + arrayPropName)
                  .withReturnType(IJavaType.pVOID)
                  .withParameters(new ParameterInfoBuilder().withType(arrayType).withName("element").withDescription(""))
                  .withDescription("Removes an instance of " + arrayType + " from the " + arrayPropName + " array.")
                  .withDeprecated(
                      arrayProp.isAddDeprecatedModificationMethods() ?
                          "Please use the 'remove' method on IEntityCollection instead." : deprecatedBecauseHidden
                  )
                  .withCallHandler(new RemoveFromArrayMethodCallHandler(arrayProp)).build(EntityTypeInfoBase.this));
          // Same name as the method above but taking a Key, so the two overloads are told apart
          // only by parameter type.
          methods.add(
              new MethodInfoBuilder()
                  .withName("removeFrom" + arrayPropName)
                  .withReturnType(IJavaType.pVOID)
                  .withParameters(new ParameterInfoBuilder().withType(TypeSystem.get(Key.class)).withName("elementID").withDescription(""))
                  .withDescription("Removes an instance of " + arrayType + " having id elementID from the " + arrayPropName + " array by retiring the element.")
                  .withDeprecated(
                      arrayProp.isAddDeprecatedModificationMethods() ?
                          "Please use the 'remove' method on IEntityCollection instead."
                          : "Please use the version that takes an entity instead."
                  )
                  .withCallHandler(new RemoveFromArrayMethodUsingIDCallHandler(arrayProp)).build(EntityTypeInfoBase.this));
        }
      }
    }

    /**
     * Step order matters. Field and delegate properties must exist before array methods and
     * associative arrays look them up. Java features from the base interface, aspects and the own
     * interface are queued in that order. Custom types fill only free names, Java properties are
     * then matched to entity properties, and the effective-dated and delegate-interface entries
     * overwrite same-named entries last.
     */
    public void init() {
      PropertyNameMap<CaseInsensitiveCharSequence> properties = new PropertyNameMap<CaseInsensitiveCharSequence>();
      List<IMethodInfo> methods = new ArrayList<IMethodInfo>();
      // Null when the type has no backing class. In that case the own-interface step further down
      // is skipped.
      IRelativeTypeInfo javaIFaceTypeInfo = getJavaTypeInfo(getBackingClass());
      _javaMethodsToAdd = new ArrayList<IMethodInfo>();
      _javaPropertiesToAdd = new ArrayList<IPropertyInfo>();
      _strongRefsToProps = new ArrayList<IPropertyInfo>();

      // Declared fields are keyed case-insensitively. If two fields' names differ only in case,
      // the later one replaces the earlier one in the map, but both raw infos stay in
      // _strongRefsToProps.
      for ( FieldNodeBase field : _parentType.getMetadataNode().getDeclaredFields() )
      {
        IEntityPropertyInfo rawField = createFieldForType(field);
        _strongRefsToProps.add(rawField);
        IEntityPropertyInfo propertyInfo = rawField.createRef();
        properties.put(CaseInsensitiveCharSequence.get(propertyInfo.getName()), propertyInfo);
      }

      for (DelegateNode node : _parentType.getMetadataNode().getDeclaredDelegates() ) {
        for ( FieldNodeBase field : node.getFields() ) {
          IEntityPropertyInfo rawField = createFieldForType(field);
          _strongRefsToProps.add(rawField);
          IEntityPropertyInfo propertyInfo = rawField.createRef();
          properties.put(CaseInsensitiveCharSequence.get(propertyInfo.getName()), propertyInfo);
        }
      }

      // Base-interface features are queued first, so they come before aspect and own-interface
      // features in both lists.
      IRelativeTypeInfo javaBaseIFaceTypeInfo = getJavaTypeInfo(getParentType().getBackingBaseClass());
      if ( javaBaseIFaceTypeInfo != null ) {
        _javaMethodsToAdd.addAll(javaBaseIFaceTypeInfo.getDeclaredMethods());
        _javaPropertiesToAdd.addAll(javaBaseIFaceTypeInfo.getDeclaredProperties());
      }

      // Only the declared and delegate fields gathered so far are examined, so associative arrays,
      // generated and delegated properties get no addTo or removeFrom methods.
      for ( IPropertyInfo prop : properties.values() )
      {
        if ( prop instanceof IArrayPropInfoInternal) {
          IArrayPropInfoInternal arrayProp = (IArrayPropInfoInternal) prop;
          addArrayMethods(methods, arrayProp);
        }
      }

      for ( AssociativeArrayFieldNode node : _parentType.getMetadataNode().getDeclaredAssociativeArrayFields() ) {
        // The parent array is looked up by name in the map filled by the field loops above, which
        // is why this loop runs after them.
        ArrayAssociationPropertyInfo property = new ArrayAssociationPropertyInfo((IArrayPropertyInfo) properties.get(CaseInsensitiveCharSequence.get(node.getParentArrayNode().getName())), node);
        properties.put(CaseInsensitiveCharSequence.get(property.getName()), property);
      }

      for ( AspectNode aspectNode : getOwnersType().getMetadataNode().getAspects() ) {
        if ( aspectNode.getJavaClassName() != null ) {
          try
          {
            // Class.forName with one argument resolves the class through this class's loader.
            // Aspects whose class cannot be found contribute nothing, and the build continues.
            Class<?> aClass = Class.forName( aspectNode.getJavaClassName() );
            IRelativeTypeInfo aspectTypeInfo = getJavaTypeInfo(aClass);
            for ( IMethodInfo iMethodInfo : aspectTypeInfo.getDeclaredMethods() ) {
              // Aspect features are wrapped here with the aspect name. The feature manager hooks
              // see that they are already delegates and do not wrap them again.
              _javaMethodsToAdd.add(new EntityMethodInfoDelegate(EntityTypeInfoBase.this, (IJavaMethodInfo) iMethodInfo, aspectNode.getName()));
            }
            for ( IPropertyInfo iPropertyInfo : aspectTypeInfo.getDeclaredProperties() ) {
              _javaPropertiesToAdd.add(new EntityPropertyInfoDelegate(EntityTypeInfoBase.this, (IJavaBasePropertyInfo) iPropertyInfo, aspectNode.getName()));
            }
          }
          catch ( ClassNotFoundException e )
          {
            // aspects whose class cannot be loaded are skipped
          }
        }
      }
      if ( javaIFaceTypeInfo != null ) {
        _javaMethodsToAdd.addAll(javaIFaceTypeInfo.getDeclaredMethods());
        _javaPropertiesToAdd.addAll(javaIFaceTypeInfo.getDeclaredProperties());
      }

      // With forceReload false, a generated property is added only where its name is still free,
      // while generated methods are always appended.
      addCustomTypeInfo(properties, methods, false);

      // A Java property whose name, ignoring case, matches an internal entity property is removed
      // from the add list and attached to that entity property as its backing. For example, a
      // getName getter on the backing interface becomes the backing of a Name column. Java field
      // properties are never attached this way and stay queued.
      Iterator<IPropertyInfo> iterator = _javaPropertiesToAdd.iterator();
      while ( iterator.hasNext() ) {
        IPropertyInfo javaProperty = iterator.next();
        CaseInsensitiveCharSequence ciName = CaseInsensitiveCharSequence.get(javaProperty.getName());
        IPropertyInfo propertyInfo = properties.get(ciName);
        if ( propertyInfo instanceof IEntityPropInfoInternal && !(javaProperty instanceof IJavaFieldPropertyInfo) ) {
          iterator.remove();
          ((IEntityPropInfoInternal) propertyInfo).setBackingJavaProperty(javaProperty);
        }
      }

      // These run after the custom types and the Java matching, so they replace any same-named
      // entry already in the map.
      addEffDatedProperties(properties);
      addEffDatedMethods(methods);
      addDelegateTypeImplementations(properties, methods);

      _declaredMethods = methods;
      _declaredProperties = properties;
      // Defaults to all when the metadata node is not an EntityNode, and only a hidden
      // scriptability removes the constructors.
      ScriptabilityType setterScriptability = ScriptabilityType.all;
      if ( getParentType().getMetadataNode() instanceof EntityNode ) {
        EntityNode metadata = (EntityNode) getParentType().getMetadataNode();
        setterScriptability = metadata.getSetterScriptability();
      }
      List<IConstructorInfo> ctors = new ArrayList<IConstructorInfo>();
      // A hidden setter scriptability exposes no constructors. Effective-dated types get the two
      // effective-dated constructors, and all others get the plain and no-argument entity
      // constructors.
      if ( ScriptabilityType.isHidden( setterScriptability ) ) {
        ctors = Collections.emptyList();
      }
      else if ( getParentType().isEffDated() ) {
        ctors.add( new EffDatedConstructorInfo(EntityTypeInfoBase.this) );
        ctors.add( new EffDatedWindowedConstructorInfo(EntityTypeInfoBase.this) );
      }
      else {
        ctors.add( new EntityConstructorInfo(EntityTypeInfoBase.this) );
        ctors.add( new NoArgEntityConstructorInfo(EntityTypeInfoBase.this) );
      }
      _declaredConstructors = Collections.unmodifiableList(ctors);
    }

    /**
     * Wraps every property and method that each delegate interface's type info lists, bound to the
     * owner type. Properties are keyed by display name rather than name, and they replace any
     * existing entry with that key.
     */
    private void addDelegateTypeImplementations(PropertyNameMap<CaseInsensitiveCharSequence> properties, List<IMethodInfo> methods) {
      Set<IType> delegateIfaces = getOwnersType().getDelegateTypes();
      for ( IType delegateIface : delegateIfaces ) {
        ITypeInfo delegateTypeInfo = delegateIface.getTypeInfo();
        for ( IPropertyInfo delegateProp : delegateTypeInfo.getProperties() ) {
          DelegatedPropertyInfo dpi = new DelegatedPropertyInfo(
              getOwnersType(),
              delegateProp,
              delegateIface);
          properties.put( CaseInsensitiveCharSequence.get(dpi.getDisplayName()), dpi);
        }
        for ( IMethodInfo delegateMethod : delegateTypeInfo.getMethods() ) {
          DelegatedMethodInfo dmi = new DelegatedMethodInfo(
                  getOwnersType(),
                  delegateMethod,
                  delegateIface);
          methods.add(dmi);
        }
      }
    }

    /**
     * Walks every type in the owner's hierarchy, preferring each entity type's backing class and
     * falling back to its base class. Each type annotated with CustomTypeInfo runs its generator
     * against this owner's metadata node, not the metadata of the hierarchy type that carries the
     * annotation.
     */
    private void addCustomTypeInfo(PropertyNameMap<CaseInsensitiveCharSequence> properties, List<IMethodInfo> methods, boolean forceReoload) {
      for ( IType type : getOwnersType().getAllTypesInHierarchy() ) {
        if ( type instanceof IEntityTypeInternal ) {
          IEntityTypeInternal entityType = (IEntityTypeInternal) type;
          Class<?> javaInterface = entityType.getBackingClass();
          if ( javaInterface == null ) {
            javaInterface = entityType.getBackingBaseClass();
          }
          if ( javaInterface != null ) {
            CustomTypeInfo custTypeInfo = javaInterface.getAnnotation(CustomTypeInfo.class);
            if ( custTypeInfo != null ) {
              generateCustomTypeInfo(custTypeInfo.value(), properties, methods, forceReoload);
            }
          }
        }
      }
    }

    /**
     * A new generator is created on every call through its accessible no-argument constructor.
     * Instantiation and access failures are rethrown as RuntimeException, which aborts the
     * container build.
     */
    private void generateCustomTypeInfo(Class<? extends CustomTypeInfoGenerator> custClass, PropertyNameMap<CaseInsensitiveCharSequence> properties, List<IMethodInfo> methods, boolean forceReload) {
      try
      {
        CustomTypeInfoGenerator generator = custClass.newInstance();
        TypeInfoData data = generator.generate( getParentType().getMetadataNode() );
        List<MethodInfoBuilder> methodInfoBuilders = data.getMethodBuilders();
        for ( MethodInfoBuilder methodInfoBuilder : methodInfoBuilders ) {
          methods.add(methodInfoBuilder.build(EntityTypeInfoBase.this));
        }
        for (PropertyInfoBuilder propertyInfoBuilder : data.getPropertyBuilders())
        {
          IPropertyInfo iPropertyInfo = propertyInfoBuilder.build(EntityTypeInfoBase.this);
          CaseInsensitiveCharSequence name = CaseInsensitiveCharSequence.get(iPropertyInfo.getName());
          IPropertyInfo clash = properties.get(name);
          // A generated property is stored when its name is free. During a forced reload it also
          // replaces a clashing entry that is not an entity property. For example, on reload an
          // earlier generated property of the same name is replaced, but a metadata column of that
          // name is kept.
          if ( (forceReload && !(clash instanceof IEntityPropertyInfo)) || clash == null ) {
            // if forceReload, we replace any non-carbon property that clashes, it's a change from our
            // dm metadata file so it doesn't really make sense that we are adding properties that
            // were previously declared in our metadata file
            properties.put(name, iPropertyInfo);
          }
        }
      }
      catch ( InstantiationException e )
      {
        throw new RuntimeException(e);
      }
      catch ( IllegalAccessException e )
      {
        throw new RuntimeException(e);
      }
    }

    /**
     * A type that is both a branch and effective-dated gets both BasedOn entries, and the
     * effective-dated one replaces the branch one because it is put later.
     */
    private void addEffDatedProperties(PropertyNameMap<CaseInsensitiveCharSequence> propertiesByName) {
      if ( getOwnersType().isEffDatedBranch() || getOwnersType().isEffDated() ) {
        IType versionListReturnType = TypeSystem.getByFullName(getVersionListTypeName());
        // The return type is looked up by the name built in getVersionListTypeName, and the value
        // comes from EffDatedBase.getVersionList.
        JavaMethodWrapperReadOnlyPropInfo versionListProp = new JavaMethodWrapperReadOnlyPropInfo(getOwnersType(), "VersionList", versionListReturnType, EffDatedBase.class, "getVersionList");
        propertiesByName.put(CaseInsensitiveCharSequence.get(versionListProp.getName()), versionListProp);
        if ( getOwnersType().isEffDatedBranch() ) {
          JavaMethodWrapperReadOnlyPropInfo basedOnProp =
              new CovariantReadOnlyLinkPropInfo( getOwnersType(),
                  "BasedOn", getOwnersType(),
                  EffDatedBranch.class, "getBasedOnUntyped", EffDatedBase.BASEDONID_DYNPROP.getPropertyName().toString());
          propertiesByName.put(CaseInsensitiveCharSequence.get(basedOnProp.getName()), basedOnProp);
        }
        if ( getOwnersType().isEffDated() ) {
          JavaMethodWrapperReadOnlyPropInfo basedOnProp =
              new CovariantReadOnlyLinkPropInfo( getOwnersType(),
                  "BasedOn", getOwnersType(),
                  EffDated.class, "getBasedOnUntyped", EffDatedBase.BASEDONID_DYNPROP.getPropertyName().toString() );
          propertiesByName.put(CaseInsensitiveCharSequence.get(basedOnProp.getName()), basedOnProp);

          JavaMethodWrapperReadOnlyPropInfo branchProp =
              new CovariantReadOnlyLinkPropInfo( getOwnersType(),
                  "Branch", getOwnersType().getEffDatedBranchType(),
                  EffDated.class, "getBranchUntyped", EffDated.BRANCHID_DYNPROP.getPropertyName().toString() );
          propertiesByName.put(CaseInsensitiveCharSequence.get(branchProp.getName()), branchProp);

          JavaMethodWrapperReadOnlyPropInfo unslicedProp =
              new JavaMethodWrapperReadOnlyPropInfo( getOwnersType(),
                  "Unsliced", getOwnersType(),
                  EffDated.class, "getUnslicedUntyped" );
          propertiesByName.put(CaseInsensitiveCharSequence.get(unslicedProp.getName()), unslicedProp);
        }
      }
    }

    /**
     * getSlice and getVersionList are added for both branch and effective-dated types. Clone and
     * split are added only for effective-dated types.
     */
    private void addEffDatedMethods(List<IMethodInfo> methods ) {
      if ( getOwnersType().isEffDated() || getOwnersType().isEffDatedBranch() ) {
        JavaMethodWrapperMethodInfo sliceMethod =
          new JavaMethodWrapperMethodInfo( getOwnersType(),
                                           "getSlice",
                                           getOwnersType(),
                                           EffDatedBase.class,
                                           "getSliceUntyped",
                                           Date.class );
        methods.add( sliceMethod );
        methods.add( createVersionListMethod() );
      }
      if ( getOwnersType().isEffDated() ) {
        methods.add( new EffDatedCloneMethodInfo(getOwnersType()) );
        methods.add(
            new JavaMethodWrapperMethodInfo( getOwnersType(),
                                             "split",
                                             getOwnersType(),
                                             EffDated.class,
                                             "splitUntyped",
                                             Date.class
              ));
      }
    }

    /**
     * The call handler casts the context object to EffDatedBase, so calling this method on
     * anything else throws ClassCastException.
     */
    private IMethodInfo createVersionListMethod() {
      IType versionListReturnType = TypeSystem.getByFullName(getVersionListTypeName());
      return new MethodInfoBuilder()
          .withName( "getVersionList" )
          .withReturnType(versionListReturnType)
          .withCallHandler(new IMethodCallHandler() {
            public Object handleCall(Object ctx, Object... args) {
              return ((EffDatedBase) ctx).getVersionList();
            }
          })
          .build(EntityTypeInfoBase.this);
    }

    /**
     * Built as the window entity prefix, a dot, the relative name, and then VersionList. For
     * example, a relative name Policy gives the prefix followed by .PolicyVersionList.
     */
    private String getVersionListTypeName() {
      return CarbonEntityTypeLoader.WINDOW_ENTITY_PREFIX + "." + getOwnersType().getRelativeName() + "VersionList";
    }

    /**
     * Only records the request. The regeneration happens lazily on the next getDeclaredProperties
     * call.
     */
    public void setReloadCustomTypes() {
      _reloadCustomTypes = true;
    }

    /**
     * The reload passes a throwaway method list, so only properties are refreshed and any
     * regenerated methods are discarded. The flag is cleared afterwards, so each unload causes at
     * most one regeneration.
     */
    PropertyNameMap<CaseInsensitiveCharSequence> getDeclaredProperties()
    {
      if (_reloadCustomTypes) {
        addCustomTypeInfo(_declaredProperties, new ArrayList<IMethodInfo>(), true);
        _reloadCustomTypes = false;
      }
      return _declaredProperties;
    }

    List<IMethodInfo> getDeclaredMethods()
    {
      return _declaredMethods;
    }

    List<IConstructorInfo> getDeclaredConstructors()
    {
      return _declaredConstructors;
    }

    public List<IMethodInfo> getJavaMethodsToAdd()
    {
      return _javaMethodsToAdd;
    }

    public List<IPropertyInfo> getJavaPropertiesToAdd()
    {
      return _javaPropertiesToAdd;
    }
  }
  /**
   * Returns null for a null class. Otherwise the Java type info is created relative to the owner
   * entity type by the type info factory.
   */
  IRelativeTypeInfo getJavaTypeInfo(Class clazz)
  {
    return clazz == null ? null : GosuShop.getTypeInfoFactory().create(getParentType(), clazz);
  }
}
