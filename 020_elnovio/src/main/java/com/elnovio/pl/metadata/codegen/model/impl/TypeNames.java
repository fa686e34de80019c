/*
 * Builds the fully qualified Java type names for code generated from entity, type list and
 * extension metadata, by formatting package prefixes, subpackages and names into fixed patterns.
 * Public names use the package prefix plus an "entity" or "typekey" segment. Stub, impl and
 * internal names use the internal package prefix under "domain", with "gen" for stubs and "impl"
 * for implementations and internal interfaces. Extension names put a qualifier, chosen by
 * extension type, between the name and the suffix, and entity extensions and type list extensions
 * map the internal type differently. The class holds no state.
 */
package com.elnovio.pl.metadata.codegen.model.impl;

import com.elnovio.pl.metadata.codegen.metadata.Entity;
import com.elnovio.pl.metadata.codegen.metadata.EntityExtension;
import com.elnovio.pl.metadata.codegen.metadata.ExtensionType;
import com.elnovio.pl.metadata.codegen.metadata.TypeList;
import com.elnovio.pl.metadata.codegen.metadata.TypeListExtension;

class TypeNames {
  /**
   * The class is never instantiated; it only groups static name builders.
   */
  private TypeNames() {
  }

  /*
   * Entity
   */
  static String getEntityInterfaceName(final Entity entity) {
    // Entities without code map to the shared Bean interface instead of a generated one. For
    // example, prefix "a.b", subpackage "c" and name "D" with code give "a.b.c.entity.D".
    return entity.hasCode()
      ? String.format("%s.%s.entity.%s", entity.getPackagePrefix(), entity.getSubpackage(), entity.getName())
      : "gw.pl.persistence.core.Bean";
  }

  static String getEntityStubIInterfaceName(final Entity entity) {
    // Example: internal prefix "x", subpackage "c" and name "D" give "x.domain.c.gen.DStubI"; the
    // other entity builders differ only in the segment and suffix.
    return String.format("%s.domain.%s.gen.%sStubI", entity.getInternalPackagePrefix(), entity.getSubpackage(), entity.getName());
  }

  static String getEntityStubClassName(final Entity entity) {
    return String.format("%s.domain.%s.gen.%sStub", entity.getInternalPackagePrefix(), entity.getSubpackage(), entity.getName());
  }

  static String getEntityImplClassName(final Entity entity) {
    return String.format("%s.domain.%s.impl.%sImpl", entity.getInternalPackagePrefix(), entity.getSubpackage(), entity.getName());
  }

  static String getEntityInternalStubIInterfaceName(final Entity entity) {
    return String.format("%s.domain.%s.gen.%sInternalStubI", entity.getInternalPackagePrefix(), entity.getSubpackage(), entity.getName());
  }

  static String getEntityInternalInterfaceName(final Entity entity) {
    return String.format("%s.domain.%s.impl.%sInternal", entity.getInternalPackagePrefix(), entity.getSubpackage(), entity.getName());
  }

  /*
   * TypeList
   */
  static String getTypeListClassName(final TypeList typeList) {
    return String.format("%s.%s.typekey.%s", typeList.getPackagePrefix(), typeList.getSubpackage(), typeList.getName());
  }

  /*
   * EntityExtension
   */
  static String getEntityExtensionInterfaceName(final EntityExtension extension) {
    // Passes the extension's own package prefix, entity and type, so this overload and the
    // three-argument one produce the same pattern.
    return getEntityExtensionInterfaceName(extension.getPackagePrefix(), extension.getEntity(), extension.getExtensionType());
  }

  static String getEntityExtensionInternalInterfaceName(final EntityExtension extension) {
    // The internal interface sits in impl beside the Impl class. For example, "x", "c", "D" and
    // EXTERNAL give "x.domain.c.impl.DExtInternal".
    return String.format(
      "%s.domain.%s.impl.%s%sInternal",
      extension.getInternalPackagePrefix(),
      extension.getEntity().getSubpackage(),
      extension.getEntity().getName(),
      getEntityExtensionClassNameQualifier(extension)
    );
  }

  /**
   * The caller supplies the package prefix, which need not be an extension's own. For example,
   * "a.b", "c", "D" and INTERNAL give "a.b.c.entity.DCoreExt".
   */
  static String getEntityExtensionInterfaceName(final String packagePrefix, final Entity entity, final ExtensionType extensionType) {
    return String.format(
      "%s.%s.entity.%s%s",
      packagePrefix,
      entity.getSubpackage(),
      entity.getName(),
      getEntityExtensionClassNameQualifier(extensionType)
    );
  }

  /**
   * Example: internal prefix "x", subpackage "c", name "D" and EXTERNAL give
   * "x.domain.c.gen.DExtStub".
   */
  static String getEntityExtensionStubClassName(final String internalPackagePrefix, final Entity entity, final ExtensionType extensionType) {
    return String.format(
      "%s.domain.%s.gen.%s%sStub",
      internalPackagePrefix,
      entity.getSubpackage(),
      entity.getName(),
      getEntityExtensionClassNameQualifier(extensionType)
    );
  }

  static String getEntityExtensionImplClassName(final String internalPackagePrefix, final Entity entity, final ExtensionType extensionType) {
    return String.format(
      "%s.domain.%s.impl.%s%sImpl",
      internalPackagePrefix,
      entity.getSubpackage(),
      entity.getName(),
      getEntityExtensionClassNameQualifier(extensionType)
    );
  }

  private static String getEntityExtensionClassNameQualifier(final EntityExtension entityExtension) {
    return getEntityExtensionClassNameQualifier(entityExtension.getExtensionType());
  }

  private static String getEntityExtensionClassNameQualifier(final ExtensionType extensionType) {
    final String result;
    // EXTERNAL maps to "Ext" and INTERNAL to "CoreExt". Any other ExtensionType constant ends in
    // an AssertionError instead of a name without a qualifier, and a null type throws
    // NullPointerException at the switch.
    switch (extensionType) {
      case EXTERNAL:
        result = "Ext";
        break;
      case INTERNAL:
        result = "CoreExt";
        break;
      default:
        throw new AssertionError(extensionType);
    }
    return result;
  }

  /*
   * EntityExtension methods
   */
  static String getEntityExtensionMethodsInterfaceName(final EntityExtension extension) {
    // Methods interfaces go in impl and their stubs in gen. For example, "x", "c", "D" and
    // INTERNAL give "x.domain.c.impl.DCoreExtMethods".
    return String.format(
      "%s.domain.%s.impl.%s%sMethods",
      extension.getInternalPackagePrefix(),
      extension.getEntity().getSubpackage(),
      extension.getEntity().getName(),
      getEntityExtensionClassNameQualifier(extension)
    );
  }

  static String getEntityExtensionMethodsStubIInterfaceName(final EntityExtension extension) {
    return String.format(
      "%s.domain.%s.gen.%s%sMethodsStubI",
      extension.getInternalPackagePrefix(),
      extension.getEntity().getSubpackage(),
      extension.getEntity().getName(),
      getEntityExtensionClassNameQualifier(extension)
    );
  }

  static String getEntityExtensionMethodsStubClassName(final EntityExtension extension) {
    return String.format(
      "%s.domain.%s.gen.%s%sMethodsStub",
      extension.getInternalPackagePrefix(),
      extension.getEntity().getSubpackage(),
      extension.getEntity().getName(),
      getEntityExtensionClassNameQualifier(extension)
    );
  }

  static String getEntityExtensionMethodsImplClassName(final EntityExtension extension) {
    return String.format(
      "%s.domain.%s.impl.%s%sMethodsImpl",
      extension.getInternalPackagePrefix(),
      extension.getEntity().getSubpackage(),
      extension.getEntity().getName(),
      getEntityExtensionClassNameQualifier(extension)
    );
  }

  static String getEntityExtensionInternalMethodsStubIInterfaceName(final EntityExtension extension) {
    return String.format(
      "%s.domain.%s.gen.%s%sInternalMethodsStubI",
      extension.getInternalPackagePrefix(),
      extension.getEntity().getSubpackage(),
      extension.getEntity().getName(),
      getEntityExtensionClassNameQualifier(extension)
    );
  }

  static String getEntityExtensionInternalMethodsInterfaceName(final EntityExtension extension) {
    return String.format(
      "%s.domain.%s.impl.%s%sInternalMethods",
      extension.getInternalPackagePrefix(),
      extension.getEntity().getSubpackage(),
      extension.getEntity().getName(),
      getEntityExtensionClassNameQualifier(extension)
    );
  }

  /*
   * TypeListExtension
   */
  static String getTypeListExtensionConstantsClassName(final TypeListExtension extension) {
    // Example: prefix "a.b", subpackage "c" and name "T" give "a.b.c.typekey.TExtConstants" for
    // EXTERNAL and "a.b.c.typekey.TConstants" for INTERNAL.
    return String.format(
      "%s.%s.typekey.%s%sConstants",
      extension.getPackagePrefix(),
      extension.getTypeList().getSubpackage(),
      extension.getTypeList().getName(),
      getTypeListExtensionClassNameQualifier(extension)
    );
  }

  private static String getTypeListExtensionClassNameQualifier(final TypeListExtension typeListExtension) {
    final String result;
    switch (typeListExtension.getExtensionType()) {
      case EXTERNAL:
        result = "Ext";
        break;
      case INTERNAL:
        // Unlike entity extensions, internal type list extensions get an empty qualifier, so the
        // class name is the type list name followed directly by Constants.
        result = "";
        break;
      default:
        throw new AssertionError(typeListExtension.getExtensionType());
    }
    return result;
  }
}
