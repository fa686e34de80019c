/*
 * Resolves typelist types in the type system, either from a name or from an IType. A name must
 * first be known to MetadataLoader; the type is then looked up as "typekey." plus the metadata
 * node's name. The class also holds a process-wide TypeKeyLocalizationCache that loads lazily, and
 * reset discards it so the next access reloads it.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.commons.metadata.types.ITypelistTypeFactory;

import gw.entity.ITypeList;
import gw.fs.IFile;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.pl.util.StringUtil;
import gw.util.concurrent.LockingLazyVar;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class TypelistTypeFactory implements ITypelistTypeFactory {

  public static final String TTX = "ttx";
  public static final String TIX = "tix";
  /**
   * Typelist files are recognized by the extensions tti, ttx and tix, matched case-sensitively.
   */
  public static final Set<String> EXTENSIONS = new HashSet<String>(Arrays.asList("tti", TTX, TIX));
  public static final String TYPELIST_NAMESPACE = StringUtil.intern("typekey");
  public static final String TYPELIST_PREFIX = StringUtil.intern(TYPELIST_NAMESPACE + ".");

  /**
   * Static, so every factory instance shares one cache; it is created and loaded on the first
   * getTypeKeyLocalizationCache call.
   */
  private static final LockingLazyVar<TypeKeyLocalizationCache> LOCALS =
          new LockingLazyVar<TypeKeyLocalizationCache>() {
            @Override
            protected TypeKeyLocalizationCache init() {
              TypeKeyLocalizationCache cache = new TypeKeyLocalizationCache();
              cache.load();
              return cache;
            }
          };

  public static TypeKeyLocalizationCache getTypeKeyLocalizationCache() {
    return LOCALS.get();
  }

  public static boolean isTypelistFile(IFile file) {
    return EXTENSIONS.contains(file.getExtension());
  }


  /**
   * A null or empty name, or a name MetadataLoader does not know, returns null. The full name uses
   * the node's name, so "State" is looked up as "typekey.State".
   */
  public ITypeList getTypeListIntrinsicType(final String typeListName) {
    if (StringUtils.isEmpty(typeListName)) {
      return null;
    }
    TypelistNode typelist = MetadataLoader.getInstance().getTypelist(typeListName);
    if (typelist == null) {
      return null;
    }
    return (ITypeList) TypeSystem.getByFullNameIfValid(TYPELIST_PREFIX + typelist.getName());
  }

  /**
   * Only Java types in the typekey namespace are resolved; any other type, or null, gives null.
   */
  public ITypeList getTypeListIntrinsicType(final IType type) {
    if (isTypelistType(type)) {
      return getTypeListIntrinsicType(type.getRelativeName());
    } else {
      return null;
    }
  }

  /**
   * Clearing the static cache affects all instances; the next get rebuilds and reloads it.
   */
  public void reset() {
    LOCALS.clear();
  }

  private boolean isTypelistType(final IType type) {
    return type != null && type instanceof IJavaType && TYPELIST_NAMESPACE.equals(type.getNamespace());
  }
}
