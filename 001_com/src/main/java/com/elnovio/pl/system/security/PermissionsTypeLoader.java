/*
 * Resolves Gosu types in the perm namespace. It lazily builds a case-insensitive map from type
 * name to type reference: one domain permissions type for every entity type that has permission
 * keys, plus a single system permissions type. Lookups through getType and getAllTypeNames trigger
 * that build, and refresh drops the map so the next lookup rebuilds it from current metadata.
 * initMe creates the loader and pushes it onto the global type loader stack.
 */
package com.elnovio.pl.system.security;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.tl.SystemPermissionType;
import com.elnovio.util.StringUtil;

import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeRef;
import gw.lang.reflect.TypeLoaderBase;
import gw.lang.reflect.TypeSystem;
import gw.util.CaseInsensitiveHashMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PermissionsTypeLoader extends TypeLoaderBase {
  private CaseInsensitiveHashMap<CharSequence, IType> _types;
  public static final String PERM_NAMESPACE = "perm";
  private static final List<String> HANDLED_PREFIXES = Arrays.asList(PERM_NAMESPACE);

  public PermissionsTypeLoader() {
    initNamespaces();
  }

  public static void initMe() {
    PermissionsTypeLoader typeLoader = new PermissionsTypeLoader();
    // Starting from a refreshed state leaves the map empty until the first lookup builds it.
    typeLoader.refresh(false);
    TypeSystem.pushGlobalTypeLoader(typeLoader);
  }

  private void initNamespaces() {
    _namespaces = new HashSet<String>();
    _namespaces.add(PERM_NAMESPACE);
  }

  public IType getType(String fullyQualifiedName) {
    // Only names starting with the perm prefix, in any letter case, are handled here; all others
    // return null.
    if (StringUtil.startsWithIgnoreCase(fullyQualifiedName, PERM_NAMESPACE)) {
      maybeLoadTypes();
      IType type = (IType) _types.get(fullyQualifiedName);

      // Check to see if type needs to be reloaded, and it wasn't already by getOrCreateTypeReference, in which case it may just needs a new pointer.
      if (type != null && ((ITypeRef) type)._shouldReload()) {
        // Dropping the map makes maybeLoadTypes rebuild every entry against the current metadata.
        _types = null;
        maybeLoadTypes();
      }

      return type;
    }
    return null;
  }

  /**
   * Gets the complete set of type names known to this type loader.
   * @return A possibly empty set of fully qualified names that this type loader can resolve.
   */
  @Override
  public Set<CharSequence> getAllTypeNames() {
    maybeLoadTypes();
    return _types.keySet();
  }

  protected PermissionKeys getPermissionKeys(IEntityType entityType) {
    return PLDependencies.getApplicationPermissionKeys().getPermissionKeysForType(entityType);
  }

  public boolean isObjectPermission(SystemPermissionType systemPermission) {
    return PLDependencies.getCustomPermissionChecker().isObjectPermission(systemPermission);
  }

  /**
   * Synchronized so that threads racing on an empty map build it only once.
   */
  private synchronized void maybeLoadTypes() {
    if (_types == null) {
      _types = new CaseInsensitiveHashMap<CharSequence, IType>();
      Iterator i = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes().iterator();
      while (i.hasNext()) {
        IEntityType entityType = (IEntityType) i.next();
        PermissionKeys permissionKeys = getPermissionKeys(entityType);
        // Entity types with no permission keys get no perm type.
        if (permissionKeys != null) {
          // The map is keyed by the reference's name, so getType matches it without regard to
          // case.
          IDomainPermissionsType type = (IDomainPermissionsType) TypeSystem.getOrCreateTypeReference(new DomainPermissionsType(this, entityType));
          _types.put(type.getName(), type);
        }
      }

      ISystemPermissionsType systemPermissionsType = (ISystemPermissionsType) TypeSystem.getOrCreateTypeReference(new SystemPermissionsType(this));
      _types.put(systemPermissionsType.getName(), systemPermissionsType);
    }
  }

  @Override
  public void refresh(boolean clearCachedTypes) {
    super.refresh(clearCachedTypes);
    // Clears the map whatever the flag is, so the next lookup always rebuilds.
    _types = null;  //todo: don't clear _types unless clearCachedTypes is true???
  }

  public List<String> getHandledPrefixes() {
    return HANDLED_PREFIXES;
  }
}
