/*
 * Presents one metadata typelist as a Gosu enum-like type whose values are type keys, all built
 * lazily from a TypelistNode. One key per typecode is created reflectively and kept in a code map.
 * Per-locale sorted lists, a category index, type filters and per-filter key lists are each
 * derived from that map in their own LazyVar. Most of these caches share the type system's global
 * lock. unloadTypeInfo clears only the type info and interfaces, so the key caches survive a
 * refresh. Keys and type info are handed the type-system reference from getRef, not this instance.
 */
package com.elnovio.commons.entity.type2;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.entity.type.ITypeListTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.LocalizedValue;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.metadata.internal.loader.typelists.ITypecodeInternal;
import com.elnovio.commons.metadata.schema.typelists2.CategoryNode;
import com.elnovio.commons.metadata.schema.typelists2.ExcludeNode;
import com.elnovio.commons.metadata.schema.typelists2.IncludeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypefilterNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.commons.typelist.ClasslessSubtypeTypeKey;
import com.elnovio.commons.typelist.ClasslessTypeKey;
import com.elnovio.commons.typelist.TypeFilter;
import com.elnovio.commons.typelist.TypeKeyComparator;
import com.elnovio.commons.typelist.TypeKeyComparatorBase;
import com.elnovio.commons.typelist.TypeKeyImpl;
import com.elnovio.commons.util.UnmodifiableUtil;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.util.StringUtil;

import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.GosuShop;
import gw.lang.reflect.IEnumValue;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.Modifier;
import gw.lang.reflect.TypeBase;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGenericTypeVariable;
import gw.lang.tidb.IFeatureInfoRecord;
import gw.lang.tidb.ITypeInfoDatabaseIndexableType;
import gw.util.CaseInsensitiveHashMap;
import gw.util.Predicate;
import gw.util.PredicatedSet;
import gw.util.concurrent.LazyVar;

import java.io.ObjectStreamException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.Lock;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.UnmodifiableMap;

public class TypeListType<T extends TypeKey> extends TypeBase implements ITypeListTypeInternal<T>, ITypeInfoDatabaseIndexableType
{
  /**
   * Flags for a public static class member, computed once in the static block and returned by
   * getModifiers.
   */
  static final int MODIFIERS;
  static
  {
    int modifiers = 0;
    modifiers = Modifier.setClassMember( modifiers, true );
    modifiers = Modifier.setPublic( modifiers, true );
    modifiers = Modifier.setStatic( modifiers, true );
    MODIFIERS = modifiers;
  }

  private String _typelistName;
  private String _fullName;
  /**
   * Global type-system lock, handed to every LazyVar below except _interfaces.
   */
  private final transient Lock _lock = TypeSystem.getGlobalLock();
  private final transient LazyVar<ITypeInfo> _typeInfo = new LazyVar<ITypeInfo>( _lock )
  {
    @Override
    protected ITypeInfo init()
    {
      return loadTypeInfo();
    }
  };

  private transient TypelistNode _metadata;
  private transient TypelistTypeLoader _typeLoader;
  /**
   * Map from code to type key. The sorted lists, the category index and getTypeKey all read from
   * it.
   */
  private final transient LazyVar<Map<String, T>> _typeKeysByCode = new LazyVar<Map<String, T>>( _lock )
  {
    protected Map<String, T> init()
    {
      return loadTypeKeysByCode();
    }
  };
  /**
   * Per-locale pairs of active and all lists, built from _typeKeysByCode on first use.
   */
  private final transient LazyVar<LocalizedValue<RetiredPair<List<T>>>> _sortedTypeKeys = new LazyVar<LocalizedValue<RetiredPair<List<T>>>>( _lock )
  {
    @Override
    protected LocalizedValue<RetiredPair<List<T>>> init()
    {
      return loadSortedTypeKeys();
    }
  };
  private final transient LazyVar<TypeFilterCollections> _typeFilterCollections = new LazyVar<TypeFilterCollections>( _lock )
  {
    @Override
    protected TypeFilterCollections init()
    {
      return new TypeFilterCollections();
    }
  };
  /**
   * Map from filter name to a sorted key list, built from the type filters and, through
   * addCategoryCodes, from _typeKeysByCategory.
   */
  private final transient LazyVar<UnmodifiableMap> _typeKeysByFilterMap = new LazyVar<UnmodifiableMap>( _lock )
  {
    @Override
    protected UnmodifiableMap init()
    {
      return loadTypeKeysByFilterMap();
    }
  };
  private final transient LazyVar<Map<TypeKey, Set<T>>> _typeKeysByCategory = new LazyVar<Map<TypeKey, Set<T>>>( _lock )
  {
    @Override
    protected Map<TypeKey, Set<T>> init()
    {
      return loadTypeKeysByCategory();
    }
  };
  /**
   * Unlike the other caches, this one is built without a lock argument; unloadTypeInfo still
   * clears it while holding _lock.
   */
  private final transient LazyVar<List<? extends IType>> _interfaces = new LazyVar<List<? extends IType>>()
  {
    @Override
    protected List<? extends IType> init()
    {
      return Collections.singletonList( TypeSystem.get( TypeKey.class ) );
    }
  };

  /**
   * Only stores its inputs; all key and type info work waits for the LazyVars.
   */
  public TypeListType( TypelistNode metadata, TypelistTypeLoader typeLoader )
  {
    _typeLoader = typeLoader;
    _metadata = metadata;
    _typelistName = _metadata.getName();
  }

  @Override
  public String getName()
  {
    // Namespace plus relative name, computed once and interned; neither unloadTypeInfo nor refresh
    // resets it.
    if( _fullName == null )
    {
      _fullName = StringUtil.intern( getNamespace() + "." + getRelativeName() );
    }
    return _fullName;
  }

  @Override
  public String getDisplayName()
  {
    return getName();
  }

  @Override
  public String getNamespace()
  {
    return TypelistTypeLoader.TYPELIST_NAMESPACE;
  }

  @Override
  public TypelistTypeLoader getTypeLoader()
  {
    return _typeLoader;
  }

  public Set<IFeatureInfoRecord> getFeatureInfoRecords( Predicate featureInfoFilter )
  {
    // isValid forces type info to load, so getProperty below can find each key's static property.
    isValid(); // prime the typeinfo cache
    Set<IFeatureInfoRecord> fir = new PredicatedSet( featureInfoFilter );

    // The first record declares the type itself, with the type info's id in all three id slots and
    // null in the second argument.
    fir.add(
      GosuShop.getFeatureInfoRecordFactory().create(
        GosuShop.getFeatureInfoRecordFactory().generateID( getTypeInfo() ), null,
        GosuShop.getFeatureInfoRecordFactory().generateID( getTypeInfo() ),
        GosuShop.getFeatureInfoRecordFactory().generateID( getTypeInfo() ),
        0, 0, 0, 0, IFeatureInfoRecord.DefUse.DECL, null ) );

    // Then one declaration record is added per type key, retired ones included, keyed on that
    // key's static property.
    for( Object ti : getTypeKeys( true ) )
    {
      TypeKeyStaticProperty prop = new TypeKeyStaticProperty( getRef(), (TypeKeyImpl) ti );
      IPropertyInfo pi = getTypeInfo().getProperty( prop.getName() );
      fir.add(
        GosuShop.getFeatureInfoRecordFactory().create(
          GosuShop.getFeatureInfoRecordFactory().generateID( pi ),
          GosuShop.getFeatureInfoRecordFactory().generateID( getTypeInfo() ),
          GosuShop.getFeatureInfoRecordFactory().generateID( pi ),
          GosuShop.getFeatureInfoRecordFactory().generateID( getTypeInfo() ),
          0, 0, 0, 0, IFeatureInfoRecord.DefUse.DECL, null ) );
    }
    return fir;
  }

  /**
   * Type-system reference for this type. It is given to keys, properties and type info, and used
   * for the identity checks in compareTo and isAssignableFrom.
   */
  private ITypeListTypeInternal<T> getRef()
  {
    return (ITypeListTypeInternal<T>)TypeSystem.getOrCreateTypeReference( this );
  }

  public void dropInfoForVerification()
  {
    // Do nothing.
  }

  @Override
  public List<TypeFilter> getTypeFilters()
  {
    // Both filter lookups share one TypeFilterCollections built on first use; this list keeps
    // metadata order.
    return _typeFilterCollections.get()._typefilterList;
  }

  @Override
  public TypeFilter getTypeFilter( String name )
  {
    // The name is looked up in a CaseInsensitiveHashMap; a name with no filter gives null.
    return _typeFilterCollections.get()._typefilters.get( name );
  }

  @Override
  public String getRelativeName()
  {
    return _metadata.getName();
  }

  @Override
  public boolean isInterface()
  {
    return false;
  }

  @Override
  public boolean isEnum()
  {
    return true;
  }

  @Override
  public List<? extends IType> getInterfaces()
  {
    return _interfaces.get();
  }

  @Override
  public IType getSupertype()
  {
    return null;
  }

  public IType getEnclosingType()
  {
    return null;
  }

  @Override
  public IType getGenericType()
  {
    return null;
  }

  @Override
  public boolean isFinal()
  {
    return false;
  }

  @Override
  public boolean isParameterizedType()
  {
    return false;
  }

  @Override
  public boolean isGenericType()
  {
    return false;
  }

  public IGenericTypeVariable[] getGenericTypeVariables()
  {
    return null;
  }

  @Override
  public IType[] getTypeParameters()
  {
    return null;
  }

  @Override
  public IType getParameterizedType( IType... ofType )
  {
    throw new UnsupportedOperationException( getName() + " does not support parameterization." );
  }

  @Override
  public boolean isArray()
  {
    return false;
  }

  @Override
  public boolean isPrimitive()
  {
    return false;
  }

  @Override
  public Object makeArrayInstance( int iLength )
  {
    // Arrays use the type key class, so classless typelists get arrays of the classless key types.
    return Array.newInstance( getTypeKeyClass(), iLength );
  }

  @Override
  public Class getTypeKeyClass()
  {
    // The Java class is resolved only when the metadata has Java code. Otherwise getJavaClass
    // gives null, and a classless key class is picked by whether the typelist is a subtype.
    Class clazz = getJavaClass();
    if( !_metadata.hasJavaCode() )
    {
      if( _metadata.isSubtype() )
      {
        clazz = ClasslessSubtypeTypeKey.class;
      }
      else
      {
        clazz = ClasslessTypeKey.class;
      }
    }
    return clazz;
  }

  @Override
  public Class getBackingClass()
  {
    return getTypeKeyClass();
  }


  @Override
  public Object getArrayComponent( Object array, int iIndex ) throws IllegalArgumentException, ArrayIndexOutOfBoundsException
  {
    return Array.get( array, iIndex );
  }

  @Override
  public void setArrayComponent( Object array, int iIndex, Object value ) throws IllegalArgumentException, ArrayIndexOutOfBoundsException
  {
    Array.set( array, iIndex, value );
  }

  @Override
  public int getArrayLength( Object array ) throws IllegalArgumentException
  {
    return Array.getLength( array );
  }

  @Override
  public IType getComponentType()
  {
    return null;
  }

  @Override
  public boolean isAssignableFrom( IType type )
  {
    // isArray always returns false here, so only the middle branch runs: true when this type's
    // reference is among all the types in type's hierarchy.
    if( this.isArray() && type.isArray() )
    {
      return getComponentType().isAssignableFrom( type.getComponentType() );
    }
    else if( !this.isArray() && !type.isArray() )
    {
      return type.getAllTypesInHierarchy().contains( getRef() );
    }
    else
    {
      return false;
    }
  }

  public boolean isMutable()
  {
    return false;
  }

  @Override
  public ITypeInfo getTypeInfo()
  {
    return _typeInfo.get();
  }

  @Override
  public void unloadTypeInfo()
  {
    super.unloadTypeInfo();
    // super.unloadTypeInfo runs before the lock is taken. Only type info and interfaces are
    // cleared; the key, filter and category caches stay.
    _lock.lock();
    try
    {
      _typeInfo.clear();
      _interfaces.clear();
    }
    finally
    {
      _lock.unlock();
    }
  }

  public Object readResolve() throws ObjectStreamException
  {
    return null;
  }

  @Override
  public boolean isValid()
  {
    // Called for its side effect of loading type info; it returns true whenever that load returns.
    getTypeInfo();
    return true;
  }

  public int getModifiers()
  {
    return MODIFIERS;
  }

  @Override
  public boolean isAbstract()
  {
    return false;
  }

  @Override
  @Deprecated
  public List<T> getTypeKeys()
  {
    return getTypeKeys( true );
  }

  @Override
  public List<T> getTypeKeys( boolean showRetired )
  {
    // localizedPair.get() chooses among the per-locale pairs and the default pair built in
    // loadSortedTypeKeys; showRetired then picks the all or the active list.
    LocalizedValue<RetiredPair<List<T>>> localizedPair = _sortedTypeKeys.get();
    RetiredPair<List<T>> pair = localizedPair.get();
    return pair.get( showRetired );
  }

  @Override
  public List<T> getTypeKeys( TypeKeyComparator comparator )
  {
    // Copy first: the cached lists are unmodifiable and shared, so sorting must not touch them.
    List<T> copy = new ArrayList<T>( getTypeKeys( true ) );

    Collections.sort( copy, comparator );

    return copy;
  }

  @Override
  public String getDesc()
  {
    return _metadata.getDesc();
  }

  @Override
  public T getTypeKey( String code )
  {
    // A null code returns null without reaching the map.
    return code == null ? null : _typeKeysByCode.get().get( code );
  }

  @Override
  public List<T> getTypeKeysByCategory( TypeKey category )
  {
    return getTypeKeysByCategories( new TypeKey[]{category} );
  }

  @Override
  public List<T> getTypeKeysByCategories( final TypeKey[] categories )
  {
    List<T> typeKeys = new ArrayList<T>();
    // Keeps a key only if it has every non-null category. Null entries are ignored, so an empty or
    // all-null array returns every key, retired included, in getTypeKeys(true) order.
    CollectionUtils.select( getTypeKeys( true ), new org.apache.commons.collections.Predicate()
    {
      public boolean evaluate( Object o )
      {
        T tk = (T) o;
        for( TypeKey category : categories )
        {
          if( category != null && !tk.hasCategory( category ) )
          {
            return false;
          }
        }
        return true;
      }
    }, typeKeys );
    return typeKeys;
  }

  @Override
  public int compareTo( Object o )
  {
    // Returns 0 when o is this type's reference or has the same name, and otherwise orders by
    // name. o must be an ITypeList or the cast throws ClassCastException.
    if( getRef() == o )
    {
      return 0;
    }
    else if( getName().equals( ((ITypeList) o).getName() ) )
    {
      return 0;
    }

    return getRef() == o ? 0 : getName().compareTo( ((ITypeList) o).getName() );
  }

  @Override
  public String toString()
  {
    return getName();
  }

  @Override
  public void refresh()
  {
    // Same as unloadTypeInfo, so cached type keys and filters are not rebuilt.
    unloadTypeInfo();
  }

  @Override
  public List<? extends T> getTypeKeysByFilterName( String filterName )
  {
    // Raw cast over the filter map; the map lookup gives null when no filter has this name.
    return (List) _typeKeysByFilterMap.get().get( filterName );
  }

  @Override
  public ITypecodeInternal getTypecode( String code )
  {
    return _metadata.getTypecode( code );
  }

  @Override
  public String getTableName()
  {
    return _metadata.getTableName();
  }

  private ITypeInfo loadTypeInfo()
  {
    // Built on the reference, not on this, matching what the type keys hold.
    return new TypekeyTypeInfo<T>( getRef() );
  }

  @Override
  public List<IEnumValue> getEnumValues()
  {
    // Type keys double as enum values, so this is the retired-inclusive key list recast.
    return (List<IEnumValue>) (List) getTypeKeys( true );
  }

  @Override
  public IEnumValue getEnumValue( String strName )
  {
    // The enum value name is the typecode, looked up as in getTypeKey.
    return getTypeKey( strName );
  }

  /**
   * Turns the metadata typefilter nodes into TypeFilter objects once, giving an unmodifiable name
   * map and an unmodifiable list in declaration order. If two filters share a name, the later one
   * replaces the earlier in the map, but both stay in the list.
   */
  private class TypeFilterCollections
  {
    final Map<String, TypeFilter> _typefilters;
    final List<TypeFilter> _typefilterList;

    TypeFilterCollections()
    {
      Map<String, TypeFilter> typefilters = new CaseInsensitiveHashMap<String, TypeFilter>();
      List<? extends TypefilterNode> typeFilters = _metadata.getTypefilters();
      // A null typefilters list is treated as no filters.
      typeFilters = typeFilters == null ? Collections.<TypefilterNode>emptyList() : typeFilters;
      List<TypeFilter> typeFilterList = new ArrayList<TypeFilter>();

      for( TypefilterNode typefilter : typeFilters )
      {
        TypeFilter createdFilter = new TypeFilter();
        createdFilter.setName( typefilter.getName() );
        createdFilter.setIncludeAll( typefilter.isIncludeAll() );

        TypeKey[] categories = new TypeKey[typefilter.getCategories().size()];
        int i = 0;
        for( CategoryNode category : typefilter.getCategories() )
        {
          // A category may name another typelist; when it names none, the code is looked up in
          // this typelist.
          String categoryTypelist = category.getTypelist();
          if( categoryTypelist == null )
          {
            categoryTypelist = _typelistName;
          }
          //noinspection unchecked
          categories[i] = MetadataDependencies.getTypelistTypeFactory()
            .getTypeListIntrinsicType( categoryTypelist )
            .getTypeKey( category.getCode() );
          i++;
        }
        createdFilter.setCategories( categories );

        // Includes and excludes always come from this typelist, fetched by relative name through
        // the factory rather than from this instance.
        TypeKey[] includes = new TypeKey[typefilter.getIncludes().size()];
        i = 0;
        for( IncludeNode include : typefilter.getIncludes() )
        {
          //noinspection unchecked
          includes[i] = MetadataDependencies.getTypelistTypeFactory()
            .getTypeListIntrinsicType( getRelativeName() )
            .getTypeKey( include.getCode() );
          i++;
        }
        createdFilter.setIncludes( includes );

        TypeKey[] excludes = new TypeKey[typefilter.getExcludes().size()];
        i = 0;
        for( ExcludeNode exclude : typefilter.getExcludes() )
        {
          //noinspection unchecked
          ITypeList typelistType = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType( getRelativeName() );
          TypeKey typeKey = typelistType.getTypeKey( exclude.getCode() );
          excludes[i] = typeKey;
          i++;
        }
        createdFilter.setExcludes( excludes );

        typeFilterList.add( createdFilter );
        typefilters.put( typefilter.getName(), createdFilter );
      }
      _typefilters = Collections.unmodifiableMap( typefilters );
      _typefilterList = Collections.unmodifiableList( typeFilterList );
    }
  }

  //**************************************  Typekey and Category Loaders ********************************************* //

  private Map<String, T> loadTypeKeysByCode()
  {
    // Each non-null typecode becomes one key. A repeated code replaces the earlier key under the
    // map's key matching.
    CaseInsensitiveHashMap<String, T> typecodes = new CaseInsensitiveHashMap<String, T>();
    for( TypecodeNode typecode : _metadata.getTypecodes() )
    {
      String code = typecode.getCode();
      // Null codes are logged and skipped instead of failing the whole typelist.
      if( code == null )
      {
        LoggerCategory.CONFIG.error( "Typelist " + _typelistName + " has a null code." );
        continue;
      }
      T typekey = createKey( code );
      typecodes.put( code, typekey );
    }
    return Collections.unmodifiableMap( typecodes );
  }

  private LocalizedValue<RetiredPair<List<T>>> loadSortedTypeKeys()
  {
    // Starts from the code map's iteration order, which has no defined sort.
    ArrayList<T> allTypeCodes = new ArrayList<T>( _typeKeysByCode.get().values() );

    // makeRetiredPair wraps allTypeCodes itself as the all list, so the in-place sort on the next
    // line also orders the default all list.
    RetiredPair<List<T>> defaultPair = makeRetiredPair( allTypeCodes );
    // Ordering without a locale comes first; each per-locale list below starts from this order and
    // is re-sorted with its own locale's comparator.
    Collections.sort( allTypeCodes, new FixedLocaleTypeKeyComparator( null ) );

    Map<GWLocale, RetiredPair<List<T>>> listsByLocaleKey = new HashMap<GWLocale, RetiredPair<List<T>>>();
    Collection<? extends GWLocale> allLocales = MetadataDependencies.getLocaleFactory().getAllLocales();
    // One pair per configured locale; with n locales and k keys this holds n+1 pairs, each list
    // holding k references.
    for( GWLocale locale : allLocales )
    {
      ArrayList<T> localizedSortedTypecodes = new ArrayList<T>( allTypeCodes );
      Collections.sort( localizedSortedTypecodes, new FixedLocaleTypeKeyComparator( locale ) );
      listsByLocaleKey.put( locale, makeRetiredPair( localizedSortedTypecodes ) );
    }
    return new LocalizedValue<RetiredPair<List<T>>>( listsByLocaleKey, defaultPair );
  }

  /**
   * Splits keys into active and all lists, both trimmed and unmodifiable. When none are retired,
   * one list serves both. For example, 5 keys with 2 retired give an active list of 3 and an all
   * list of 5.
   */
  private RetiredPair<List<T>> makeRetiredPair( ArrayList<T> allList )
  {
    ArrayList<T> activeList = new ArrayList<T>( allList.size() ); // Worst case sized array, trimmed below if needed

    for( T item : allList )
    {
      if( !item.isRetired() )
      {
        //noinspection unchecked
        activeList.add( item );
      }
    }
    allList.trimToSize();
    List<T> allListUnmodifiable = Collections.unmodifiableList( allList );

    if( activeList.size() == allList.size() )
    {
      return new RetiredPair<List<T>>( allListUnmodifiable, allListUnmodifiable );
    }
    else
    {
      activeList.trimToSize();
      List<T> activeListUnmodifiable = Collections.unmodifiableList( activeList );

      return new RetiredPair<List<T>>( activeListUnmodifiable, allListUnmodifiable );
    }
  }

  //
  // Helper methods and classes
  //

  private Class getJavaClass()
  {
    // A class named by the metadata that cannot be found is rethrown as a RuntimeException.
    if( _metadata.hasJavaCode() )
    {
      try
      {
        return Class.forName( _metadata.getJavaClassName() );
      }
      catch( ClassNotFoundException e )
      {
        throw new RuntimeException( e );
      }
    }
    return null;
  }


  /**
   * Every key class needs a public (ITypeList, String) constructor; the new key gets the type
   * reference and its code. Any reflective failure, including an exception thrown by the
   * constructor, is rethrown wrapped in RuntimeException.
   */
  private T createKey( String code )
  {
    Class clazz = getTypeKeyClass();
    try
    {
      Constructor constructor = clazz.getConstructor( ITypeList.class, String.class );
      return (T) constructor.newInstance( getRef(), code );
    }
    catch( NoSuchMethodException e )
    {
      throw new RuntimeException( e );
    }
    catch( IllegalAccessException e )
    {
      throw new RuntimeException( e );
    }
    catch( InvocationTargetException e )
    {
      throw new RuntimeException( e );
    }
    catch( InstantiationException e )
    {
      throw new RuntimeException( e );
    }
  }

  /////////////////////////////Types Methods

  private Map<TypeKey, Set<T>> loadTypeKeysByCategory()
  {
    // Inverts each key's categories into a map from category to key set, retired keys included. A
    // key with no categories lands in no set.
    Map<TypeKey, Set<T>> map = new HashMap<TypeKey, Set<T>>();

    for( T tk : getTypeKeys( true ) )
    {
      TypeKey[] categories = tk.getCategories();
      for( TypeKey cat : categories )
      {
        Set<T> codes = map.get( cat );
        if( codes == null )
        {
          codes = new HashSet<T>();
        }
        codes.add( tk );
        map.put( cat, codes );
      }
    }

    // Sets are wrapped only after all keys are added, because the wrapped sets cannot take more.
    for( Map.Entry<TypeKey, Set<T>> entry : map.entrySet() )
    {
      entry.setValue( Collections.unmodifiableSet( entry.getValue() ) );
    }
    return Collections.unmodifiableMap( map );
  }

  private UnmodifiableMap loadTypeKeysByFilterMap()
  {
    Map<String, List<TypeKey>> map = new HashMap<String, List<TypeKey>>();
    List<TypeFilter> typeFilters = getTypeFilters();
    for( TypeFilter filter : typeFilters )
    {
      // The TreeSet orders keys by their natural ordering and drops duplicates from overlapping
      // categories and includes.
      Set<TypeKey> sortedKeys = new TreeSet<TypeKey>();

      // includeAll takes every key, retired included, and ignores categories and includes; the
      // excludes below apply either way. For example, category A with keys x and y, include z and
      // exclude y gives [x, z].
      if( filter.isIncludeAll() )
      {
        sortedKeys.addAll( getTypeKeys( true ) ); // Including retired keys.
      }
      else
      {
        addCategoryCodes( filter.getCategories(), sortedKeys );
        includeCodes( filter.getIncludes(), sortedKeys );
      }
      excludeCodes( filter.getExcludes(), sortedKeys );

      // Each filter's sorted set is copied into its own unmodifiable list.
      map.put( filter.getName(), Collections.unmodifiableList( new ArrayList<TypeKey>( sortedKeys ) ) );
    }
    return UnmodifiableUtil.map( map );
  }

  private void excludeCodes( TypeKey[] excludes, Set<TypeKey> codes )
  {
    for( TypeKey exclude : excludes )
    {
      codes.remove( exclude );
    }
  }

  private void includeCodes( TypeKey[] includes, Set<TypeKey> codes )
  {
    codes.addAll( Arrays.asList( includes ) );
  }


  /**
   * Unions the key sets of each listed category, taken from the category index.
   */
  private void addCategoryCodes( TypeKey[] categories, Set<? super T> codes )
  {
    for( TypeKey category : categories )
    {
      Set<T> catCodes = _typeKeysByCategory.get().get( category );
      assert catCodes != null : "There are no defined categories with code [" + category.getCode() + "]";
      codes.addAll( catCodes );
    }
  }

  /**
   * First holds the active keys and second all keys; get(true) returns all, get(false) the active
   * ones.
   */
  private static class RetiredPair<C> extends Pair<C, C>
  {
    public RetiredPair( C active, C all )
    {
      super( active, all );
    }

    public C getActive()
    {
      //noinspection unchecked
      return getFirst();
    }

    public C getAll()
    {
      //noinspection unchecked
      return getSecond();
    }

    public C get( boolean includeRetired )
    {
      return includeRetired ? getAll() : getActive();
    }
  }

  /**
   * Comparator whose locale is fixed at construction; loadSortedTypeKeys passes null for its
   * first, locale-free ordering.
   */
  private static class FixedLocaleTypeKeyComparator extends TypeKeyComparatorBase
  {
    private final GWLocale _locale;

    public FixedLocaleTypeKeyComparator( GWLocale locale )
    {
      _locale = locale;
    }

    @Override
    protected GWLocale getLocale()
    {
      return _locale;
    }
  }
}
