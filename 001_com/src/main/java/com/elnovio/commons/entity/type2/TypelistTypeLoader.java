/*
 * Resolves names in the "typekey." namespace to typelist types built from the typelist metadata
 * held by MetadataLoader, and maps Java classes to those types. getType checks the prefix, strips
 * it and an optional "IntSubtype" suffix, checks the bare name against the metadata's typelist
 * names, builds a TypeListType and hands it to TypeSystem.getOrCreateTypeReference. The full set
 * of prefixed names is built once, lazily, under the type system's global lock. initDefault
 * creates the loader, registers it as the typelist factory and then pushes it onto the type system
 * as a global loader.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.commons.metadata.types.TypelistTypeFactory;
import com.elnovio.external.typelist.TypeKey;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.StringUtil;

import gw.entity.ITypeList;
import gw.entity.TypeListName;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IIdeLoadableTypeLoader;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeLoaderBase;
import gw.lang.reflect.TypeSystem;
import gw.lang.tidb.ITypeInfoDatabaseIndexableTypeLoader;
import gw.util.CaseInsensitiveSet;
import gw.util.concurrent.LazyVar;
import gw.util.fingerprint.FP64;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * TypeLoader for typekeys.
 */
public class TypelistTypeLoader extends TypeLoaderBase implements ITypeLoader, TypelistTypeFactory, ITypeInfoDatabaseIndexableTypeLoader, IIdeLoadableTypeLoader
{
  /**
   * Namespace root; TYPELIST_PREFIX adds the dot, giving the "typekey." form that every name check
   * in this class tests for.
   */
  public static final String TYPELIST_NAMESPACE = StringUtil.intern("typekey");
  public static final String TYPELIST_PREFIX = StringUtil.intern(TYPELIST_NAMESPACE + '.');
  /**
   * Holds exactly one entry, added in the static block, and getHandledPrefixes returns this list
   * itself.
   */
  private static final List<String> NAMESPACES = new ArrayList<String>();

  /**
   * Equals 7, the length of "typekey"; adding 1 skips the dot, so substring(8) yields the bare
   * typelist name.
   */
  private static final int TYPELIST_NAMESPACE_INDEX = TYPELIST_NAMESPACE.length();
  /**
   * Case-insensitive set of prefixed names, filled from the metadata on the first get() and reused
   * after that.
   */
  private LazyVar<Set<String>> _typelistNameMap = new LazyVar<Set<String>>(TypeSystem.getGlobalLock())
  {
    @Override
    protected Set<String> init()
    {
      CaseInsensitiveSet<String> map = new CaseInsensitiveSet<String>();
      for (String s : MetadataLoader.getInstance().getTypelistNames())
      {
        map.add(TYPELIST_PREFIX + s);
      }
      // Wrapped as unmodifiable so callers of getAllTypeNames cannot change the shared cached set.
      return Collections.unmodifiableSet(map);
    }
  };

  static
  {
    NAMESPACES.add(TYPELIST_NAMESPACE);
  }

  /**
   * Protected, so instances come from initDefault or from a subclass.
   */
  protected TypelistTypeLoader()
  {
  }


  /**
   * Stripped from requested names, so "typekey.FrobIntSubtype" and "typekey.Frob" both resolve to
   * the Frob typelist.
   */
  private static final String TYPELIST_SUBTYPE_SUFFIX = "IntSubtype";

  @Scriptable ( ScriptabilityModifier.HIDDEN )
  public IType getType( String fullyQualifiedName )
  {
    ITypeList result = null;

    // Null and empty names are both rejected here, before any prefix test.
    if ( StringUtils.isEmpty( fullyQualifiedName ) )
    {
      return null;
    }

    // Names outside the typekey namespace yield null and are left to other loaders.
    if ( ! fullyQualifiedName.startsWith( TYPELIST_PREFIX ) )
    {
      return null;
    }

    String typeListName = getTypelistNameFromFQN( fullyQualifiedName );

    // The check uses the bare name against the metadata's own name collection, not the
    // case-insensitive cached set.
    if ( MetadataLoader.getInstance().getTypelistNames().contains( typeListName ) )
    {
      result = createNewTypelistType( typeListName );
      // The type system returns the reference object it keeps for this type, and that object, not
      // the raw TypeListType, is returned.
      result = (ITypeList) TypeSystem.getOrCreateTypeReference( result );
    }

    return result;
  }

  /**
   * fullyQualifiedName is something like typekey.FrobIntSubtype or typekey.Frob.
   */
  private String getTypelistNameFromFQN( String fullyQualifiedName )
  {
	// Callers must have checked the prefix first. Example: "typekey.FrobIntSubtype" gives
	// "FrobIntSubtype" (14 chars), and removing the 10-char suffix leaves "Frob".
	String typeListName = fullyQualifiedName.substring( TYPELIST_NAMESPACE_INDEX + 1 );

    if ( typeListName.endsWith(TYPELIST_SUBTYPE_SUFFIX) )
    {
      typeListName = typeListName.substring( 0, typeListName.length() - TYPELIST_SUBTYPE_SUFFIX.length() );
    }
    return typeListName;
  }

  /**
   * Returns the fully-qualified names of all typelist types known by this loader,
   * each prefixed with TYPELIST_PREFIX.
   */
  @Override
  @Scriptable ( ScriptabilityModifier.ALL )
  public Set<? extends CharSequence> getAllTypeNames()
  {
    // The first call triggers the lazy load of all typelist names from the metadata.
    return _typelistNameMap.get();
  }

  /**
   * The IDE sees the same names as the type system; the flag does not change the result.
   */
  public Collection<? extends CharSequence> getAllIdeLoadableTypeNames( boolean bInternalMode )
  {
    return getAllTypeNames();
  }

  @Scriptable ( ScriptabilityModifier.HIDDEN )
  public List<String> getHandledPrefixes()
  {
    return NAMESPACES;
  }

  /**
   * Takes a name without the prefix and returns null when the metadata does not list it; otherwise
   * it resolves the prefixed name through the type system's global lookup.
   */
  public ITypeList getTypeListIntrinsicType( String relativeTypekeyName )
  {
    ITypeList ret = null;
    if ( MetadataLoader.getInstance().getTypelistNames().contains( relativeTypekeyName ) ) // validate the type exists
    {
      ret = (ITypeList) TypeSystem.getByFullName( TYPELIST_PREFIX + relativeTypekeyName );
    }
    return ret;
  }

  private ITypeList createNewTypelistType( String relativeTypekeyName )
  {
    ArgCheck.nonNull( relativeTypekeyName, "relativeTypekeyName" );

    MetadataLoader metadataLoader = MetadataLoader.getInstance();
    TypelistNode typelistMetadata = null;

    // When loading is error tolerant and this typelist had errors, use the placeholder error typelist instead.
    if(MetadataLoader.isErrorTolerant() && metadataLoader.getErrors().containsKey(relativeTypekeyName)) {
       typelistMetadata = metadataLoader.getErrorTypelist();
    } else {
       typelistMetadata = metadataLoader.getTypelist( relativeTypekeyName );
    }

    ITypeList typelistType = null;

    // With no metadata for the name, no type is created and null is returned.
    if( typelistMetadata != null )
    {
      typelistType = new TypeListType( (TypelistNode) typelistMetadata, this );
    }
    return typelistType;
  }

  /**
   * The factory is registered before the loader joins the type system.
   */
  public static void initDefault()
  {
    TypelistTypeLoader typeLoader = new TypelistTypeLoader();
    MetadataDependencies.setTypelistTypeFactory( typeLoader );
    TypeSystem.pushGlobalTypeLoader( typeLoader );
  }

  @Override
  public void refresh( boolean clearCachedTypes )
  {
    // Only the base class refresh runs, so the lazily built name set keeps the names read on first
    // use.
    super.refresh( clearCachedTypes );
  }

  /**
   * Three cases in order: TypeKey subclasses, and arrays of them, go to the external path; other
   * arrays resolve through their component type; any other class maps only through a TypeListName
   * annotation, else null.
   */
  @SuppressWarnings("unchecked")
  public IType getIntrinsicType( Class javaClass )
  {
    if( isExternalClass( javaClass ) )
    {
      return getIntrinsicTypeForExternalClass( javaClass );
    }
    else if( javaClass.isArray() )
    {
      // Recursion handles nested arrays: for X[][] it resolves X, then wraps the result as an
      // array type once per level.
      IType type = getIntrinsicType( javaClass.getComponentType() );
      if( type != null )
      {
        return type.getArrayType();
      }
      return null;
    }
    else
    {
      TypeListName annotation = (TypeListName) javaClass.getAnnotation( TypeListName.class );
      if( annotation != null )
      {
        return TypeSystem.getByFullName( annotation.name() );
      }
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  private boolean isExternalClass( Class clazz )
  {
    // Arrays are unwrapped recursively, so TypeKey[][] also counts as external.
    if ( clazz.isArray() )
    {
      return isExternalClass( clazz.getComponentType() );
    }

    return TypeKey.class.isAssignableFrom( clazz );
  }

  @SuppressWarnings("unchecked")
  private IType getIntrinsicTypeForExternalClass( Class clazz )
  {
    if ( clazz.isArray() )
    {
      // Array classes resolve their component through getIntrinsicType and then take that type's
      // array form.
      return getIntrinsicType( clazz.getComponentType() ).getArrayType();
    }
    // The base TypeKey class itself maps to the gw.entity.TypeKey type, not to a typelist.
    if ( clazz.equals( TypeKey.class ) )
    {
      return TypeSystem.get( gw.entity.TypeKey.class );
    }
    if ( TypeKey.class.isAssignableFrom( clazz ) )
    {
      // The subclass's simple name is used as the typelist name, so a class Frob maps to
      // "typekey.Frob".
      return getTypeListIntrinsicType( clazz.getSimpleName() );
    }
    // Reached only for a class that does not extend TypeKey; getIntrinsicType calls this only
    // after isExternalClass returns true.
    throw new IllegalStateException( "getIntrinsicTypeForExternalClass called with internal class " + clazz );
  }

  /**
   * Builds a fresh FP64 from the typelist metadata. It returns null for names outside the
   * namespace or unknown to the metadata, and it does not use the error-typelist substitution. A
   * name with the subtype suffix gets the same fingerprint as its base typelist.
   */
  public FP64 getFingerprint( String fullyQualifiedName )
  {
    if( fullyQualifiedName.startsWith( TYPELIST_PREFIX ) )
    {
      String typeListName = getTypelistNameFromFQN( fullyQualifiedName );

      TypelistNode typelist = MetadataLoader.getInstance().getTypelist( typeListName );
      if( typelist != null )
      {
        FP64 fingerprint = new FP64();
        typelist.fingerprint( fingerprint );
        return fingerprint;
      }
    }
    return null;
  }

  public boolean shouldIndex( String fullyQualifiedTypeName )
  {
    // Every name handed to this loader is indexed.
    return true;
  }
}
