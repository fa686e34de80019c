/*
 * Serves the display key types to the Gosu type system for names that begin with displaykey,
 * ignoring case. On first demand it builds the whole type map at once. It groups every compiled
 * key under its root type into a DisplayKeyNode tree, lets each root create and register its
 * types, and then publishes a compacted case-insensitive map. Clearing the map through refresh or
 * clearCache forces a rebuild on the next lookup. A type reference that asks to be reloaded
 * triggers the same rebuild from getType.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.util.StringUtil;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeRef;
import gw.lang.reflect.TypeLoaderBase;
import gw.lang.reflect.TypeSystem;
import gw.lang.tidb.ITypeInfoDatabaseIndexableTypeLoader;
import gw.util.CaseInsensitiveHashMap;
import gw.util.fingerprint.FP64;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads all Compiled Display Keys.
 */
public class DisplayKeyTypeLoader extends TypeLoaderBase implements ITypeInfoDatabaseIndexableTypeLoader {

  /**
   * Null means not yet built; this class replaces the whole map and never edits it in place.
   */
  private Map<CharSequence, IType> _types;

  public static final String DISPLAYKEY_PACKAGE = "displaykey";

  /**
   * Gets the only instance of this
   */
  public static DisplayKeyTypeLoader getInstance() {
    return TypeSystem.getTypeLoader( DisplayKeyTypeLoader.class );
  }

  /**
   * Registers a new loader globally; getInstance later finds it through the type system by class.
   */
  public static void initMe() {
    DisplayKeyTypeLoader typeLoader = new DisplayKeyTypeLoader();
    TypeSystem.pushGlobalTypeLoader( typeLoader );
  }

  public Set<String> getAllNamespaces() {
    return Collections.emptySet();
  }

  public IType getType( String fullyQualifiedName ) {
    IType type;
    // The prefix check here ignores case, unlike isNamespaceOfTypeHandled, which is
    // case-sensitive.
    if( StringUtil.startsWithIgnoreCase( fullyQualifiedName, DISPLAYKEY_PACKAGE )) {
      maybeLoadTypes();
      type = _types.get( fullyQualifiedName );
      if( type != null && ((ITypeRef) type)._shouldReload() ) {
        // A stale reference discards the whole map and rebuilds it once, then returns whatever the
        // new map holds, possibly null.
        _types = null;
        maybeLoadTypes();
        type = _types.get( fullyQualifiedName );
      }
      return type;
    }
    
    // No found types
    return null;
  }

  public Set<? extends CharSequence> getAllTypeNames() {
    maybeLoadTypes();
    return _types.keySet();
  }

  public boolean isNamespaceOfTypeHandled( String fullyQualifiedTypeName ) {
    return fullyQualifiedTypeName.startsWith( DISPLAYKEY_PACKAGE );
  }

  /**
   * Loads all of the types once and stores them in the instance field.
   */
  private void maybeLoadTypes() {
    // Double-checked: the unlocked test is the fast path, and the second test under
    // TypeSystem.lock keeps two threads from both building the map.
    if( _types != null ) {
      return;
    }

    TypeSystem.lock();
    try {
      // query is locked and populated in critical section
      if( _types != null ) {
        return;
      }

      final Collection<CompiledDisplayKey> baseKeys = getDisplayKeys();

      CaseInsensitiveHashMap<CharSequence, IType> types = new CaseInsensitiveHashMap<CharSequence, IType>();

      HashMap<String, DisplayKeyNode> rootNodes = new HashMap<String, DisplayKeyNode>(2);

      for( CompiledDisplayKey displayKey : baseKeys ) {
        String rootTypeStr = displayKey.getRootType();
        DisplayKeyNode node = rootNodes.get(rootTypeStr);
        if( node == null ) {
          node = new DisplayKeyNode();
          rootNodes.put(rootTypeStr, node);
        }
        // Each key is merged into the tree for its root type; keys sharing a root share one node.
        node.resolve( displayKey );
      }

      // Only one root type is expected; this is checked only when assertions are enabled.
      assert rootNodes.size() <= 1;

      for( DisplayKeyNode node : rootNodes.values() ) {
         // Creating the types also registers them with the type system!
        node.resolveAndRegisterTypes( this, types );
      }

      //Drop this last to avoid an interim state
      _types = CollectionUtil.compactAndLockCIMap( types );

    } finally {
      TypeSystem.unlock();
    }
  }

  public void clearCache() {
    _types = null;
    // Unlike refresh, this also calls the base class refresh with true.
    super.refresh( true );
  }

  @Override
  public void refresh( boolean clearCachedTypes ) {
    // Without clearing, this override does nothing and does not call the base class.
    if( clearCachedTypes ) {
      _types = null;
    }
  }


  public List<String> getHandledPrefixes() {
    return Collections.emptyList();
  }

  /**
   * Returns all compiled display keys, or an empty list if no locales are available.
   */
  protected Collection<CompiledDisplayKey> getDisplayKeys() {
    // A null languages dependency yields no keys and therefore an empty type map.
    return PLDependencies.getLanguages() == null ? Collections.<CompiledDisplayKey>emptyList() : PLDependencies.getLanguages().getAllKeys();
  }

  public boolean shouldIndex( String fullyQualifiedTypeName ) {
    return true;
  }

  /**
   * Hashes the type name followed by its children's names in map order, e.g. type X with children
   * A and B gives "XAB". Child renames, additions and removals change the result; key text does
   * not. Unknown names give null.
   */
  public FP64 getFingerprint( String fullyQualifiedTypeName ) {
    IDisplayKeyType type = (IDisplayKeyType)getType( fullyQualifiedTypeName );
    if( type != null ) {
      StringBuilder names = new StringBuilder(type.getName());
      for( DisplayKeyNode child : type.getNode().getChildren().values() ) {
        names.append( child.getName() );
      }
      return new FP64( names.toString() );
    }
    return null;
  }

}
