/*
 * Builds the security dictionary model that the writers serialize, from the application version,
 * the system permission typekeys, the roles provider, the generated permission key table and a
 * page info map. buildSecurityDictionary stamps the app name, version and creation time, then
 * fills the sections in turn: system permissions, roles, permission keys, pages. The roles
 * provider and the page map each receive this builder as an argument. System permissions and their
 * references are ordered by code, ignoring case; permission keys are ordered by object type and
 * then by key.
 */
package com.elnovio.tools.dictionary.security;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.elnovio._generated.security.PermKeyAccess;
import com.elnovio.pl.system.security.PermissionKey;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.tools.dictionary.security.model.Pages;
import com.elnovio.tools.dictionary.security.model.PermissionKeyRef;
import com.elnovio.tools.dictionary.security.model.PermissionKeys;
import com.elnovio.tools.dictionary.security.model.Role;
import com.elnovio.tools.dictionary.security.model.Roles;
import com.elnovio.tools.dictionary.security.model.SystemPermission;
import com.elnovio.tools.dictionary.security.model.SystemPermissionRef;
import com.elnovio.tools.dictionary.security.model.SystemPermissions;
import com.elnovio.tools.dictionary.security.pages.PageInfoMap;
import com.elnovio.tools.dictionary.security.roleprovider.RolesProvider;

import gw.entity.TypeKey;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.ClassUtils;

import typekey.SystemPermissionType;

/**
 * Provides access to security dictionary.<br/>
 * Both permission keys and system permissions are part of this security dictionary.
 */
public class SecurityDictionaryBuilder {

  private final RolesProvider _rolesProvider;

  /**
   * Orders typekeys by code without regard to case, so "abc" sorts before "ABD" because "abc" is
   * compared with "abd"; codes differing only in case compare as equal.
   */
  private static final Comparator<TypeKey> TYPE_KEY_COMPARATOR_BY_CODE =
      new Comparator<TypeKey>() {
        @Override
        public int compare(final TypeKey o1, final TypeKey o2) {
          return o1.getCode().compareToIgnoreCase(o2.getCode());
        }
      };

  /**
   * @param rolesProvider
   *          roles provider to use
   */
  public SecurityDictionaryBuilder(final RolesProvider rolesProvider) {
    _rolesProvider = rolesProvider;
  }

  /**
   * @return built security dictionary
   */
  public com.elnovio.tools.dictionary.security.model.SecurityDictionary buildSecurityDictionary() {
    final com.elnovio.tools.dictionary.security.model.SecurityDictionary securityDictionary =
        new com.elnovio.tools.dictionary.security.model.SecurityDictionary();

    securityDictionary.setAppName(Version.getAppName());
    securityDictionary.setAppVersion(Version.getAppVersion());
    // The creation time is taken when the dictionary is built, so two builds from the same data
    // differ in this field.
    securityDictionary.setCreated(DateTimeUtil.getNow());
    securityDictionary.setSystemPermissions(buildSystemPermissions());
    securityDictionary.setRoles(buildRoles());
    securityDictionary.setPermissionKeys(buildPermissionKeys());
    securityDictionary.setPages(buildPages());

    return securityDictionary;
  }

  private SystemPermissions buildSystemPermissions() {
    final SystemPermissions permissions = new SystemPermissions();

    final List<SystemPermissionType> permissionKeys =
        Ordering.from(TYPE_KEY_COMPARATOR_BY_CODE)
            .sortedCopy(SystemPermissionType.TYPE.get().getTypeKeys(true));

    for (final SystemPermissionType permissionKey : permissionKeys) {
      permissions.addSystemPermission(buildSystemPermission(permissionKey));
    }

    return permissions;
  }

  /**
   * Copies code, unlocalized name and description from the typekey into a fresh model object.
   */
  private SystemPermission buildSystemPermission(final SystemPermissionType type) {
    final SystemPermission systemPermission = new SystemPermission();
    systemPermission.setCode(type.getCode());
    systemPermission.setUnlocalizedName(type.getUnlocalizedName());
    systemPermission.setDescription(type.getDescription());
    // The flag is set only for retired typekeys and is otherwise left at the model's default,
    // which the CSV writer relies on when it skips retired entries.
    if (type.isRetired()) {
      systemPermission.setRetired(true);
    }
    return systemPermission;
  }

  /**
   * @param type
   *          system permission type
   * @return system permission reference object built on a given system permission type
   */
  public SystemPermissionRef buildSystemPermissionRef(final SystemPermissionType type) {
    final SystemPermissionRef systemPermissionRef = new SystemPermissionRef();
    systemPermissionRef.setCode(type.getCode());
    return systemPermissionRef;
  }

  /**
   * @param types
   *          iterable of system permission typekeys
   * @return list of system permission references built on a given typekeys
   */
  public List<SystemPermissionRef> buildSystemPermissionRefs(
      final Iterable<SystemPermissionType> types) {
    // Sorting a copy leaves the caller's iterable untouched and gives references in the same code
    // order as the full system permission list.
    final List<SystemPermissionType> sortedTypes =
        Ordering.from(TYPE_KEY_COMPARATOR_BY_CODE).sortedCopy(types);

    // Copying into an ArrayList forces the lazy transform, so each reference is built once and the
    // returned list no longer depends on the sorted source.
    return Lists.newArrayList(Iterables.transform(sortedTypes,
        new Function<SystemPermissionType, SystemPermissionRef>() {
          @Override
          public SystemPermissionRef apply(final SystemPermissionType input) {
            return buildSystemPermissionRef(input);
          }
        }));
  }

  private Roles buildRoles() {
    final Roles roles = new Roles();

    // Roles are added in the order the provider returns them, and that order later sets the role
    // column order in the CSV output.
    for (final Role r : _rolesProvider.getRoles(this)) {
      roles.addRole(r);
    }

    return roles;
  }

  private PermissionKeys buildPermissionKeys() {
    final List<PermissionKey> rawPermissionKeys = loadPermissionKeys();

    // Collections2.transform gives a lazy view, so buildPermissionKey actually runs while the loop
    // below iterates, once per raw key, in the sorted order from loadPermissionKeys.
    final Collection<com.elnovio.tools.dictionary.security.model.PermissionKey> keys =
        Collections2.transform(rawPermissionKeys,
            new Function<PermissionKey, com.elnovio.tools.dictionary.security.model.PermissionKey>() {
              @Override
              public com.elnovio.tools.dictionary.security.model.PermissionKey apply(
                  final PermissionKey rawKey) {
                return buildPermissionKey(rawKey);
              }
            });

    final PermissionKeys permissionKeys = new PermissionKeys();
    for (final com.elnovio.tools.dictionary.security.model.PermissionKey key : keys) {
      permissionKeys.addPermissionKey(key);
    }

    return permissionKeys;
  }

  private com.elnovio.tools.dictionary.security.model.PermissionKey buildPermissionKey(
      final PermissionKey rawKey) {
    final com.elnovio.tools.dictionary.security.model.PermissionKey key =
        new com.elnovio.tools.dictionary.security.model.PermissionKey();

    // The object type gets an "entity." prefix, so "Claim" becomes "entity.Claim";
    // buildPermissionKeyRef uses the same form so that references and keys agree.
    key.setObjectType("entity." + rawKey.getObjectType());
    key.setPermission(rawKey.getKey());

    // The container is attached to the key before it is filled; the loop further down adds to the
    // same object, so the key sees those additions.
    final com.elnovio.tools.dictionary.security.model.PermissionKey.RelatedPermissions relatedPermissions = new com.elnovio.tools.dictionary.security.model.PermissionKey.RelatedPermissions();
    key.setRelatedPermissions(relatedPermissions);

    key.setObjectBased(rawKey.isObjectBased());
    key.setDescription(rawKey.getDescription());
    // Related system permissions are turned into references sorted by code, ignoring case.
    final List<SystemPermissionRef> relatedSystemPermissions =
        buildSystemPermissionRefs(rawKey.getRelatedPermissions());
    for (final SystemPermissionRef ref : relatedSystemPermissions) {
      relatedPermissions.addSystemPermission(ref);
    }

    return key;
  }

  /**
   * @param rawKey
   *          raw permission key instance
   * @return permission key reference object built on a given raw permission key object
   */
  public PermissionKeyRef buildPermissionKeyRef(final PermissionKey rawKey) {
    final PermissionKeyRef key = new PermissionKeyRef();

    // Same object type and permission values as buildPermissionKey, so a reference names exactly
    // one full key entry.
    key.setObjectType("entity." + rawKey.getObjectType());
    key.setPermission(rawKey.getKey());

    return key;
  }

  private List<PermissionKey> loadPermissionKeys() {
    // The generated table groups keys in collections, and concat flattens them into one list
    // before sorting.
    final List<PermissionKey> result = Lists.newArrayList();
    // we have a custom sorting going on here: by object type and only then by permission code
    Iterables.addAll(result,
        Iterables.concat(PermKeyAccess.getAllPermissionKeys().values()));
    // Different object types are ordered by short class name ignoring case, so "a.b.Claim" sorts
    // before "x.Policy" because "Claim" is compared with "Policy"; keys within one type are
    // compared case-sensitively. Two different types with the same short name compare as equal,
    // and since Collections.sort is stable their keys keep their flattened order.
    Collections.sort(result, (o1, o2) -> {
      if (!o1.getObjectType().equals(o2.getObjectType())) {
        final String className1 = ClassUtils.getShortClassName(o1.getObjectType());
        final String className2 = ClassUtils.getShortClassName(o2.getObjectType());
        return className1.compareToIgnoreCase(className2);
      }

      return o1.getKey().compareTo(o2.getKey());
    });

    return result;
  }

  private Pages buildPages() {
    final com.elnovio.tools.dictionary.security.pages.PageInfoMap pageInfoMap =
        new PageInfoMap();
    // A new page map is created on every call and builds the pages using this builder.
    return pageInfoMap.buildPages(this);
  }

}
