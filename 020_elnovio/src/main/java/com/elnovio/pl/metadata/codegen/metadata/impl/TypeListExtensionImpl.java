/*
 * Represents an extension of an existing typelist. It carries its own declared codes from the base
 * class plus an extension type. link resolves the typelist that has the same name through the
 * analyzer, and getTypeList returns null until link has run.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.elnovio.pl.metadata.codegen.metadata.ExtensionType;
import com.elnovio.pl.metadata.codegen.metadata.NoSuchMetadataObjectException;
import com.elnovio.pl.metadata.codegen.metadata.TypeList;
import com.elnovio.pl.metadata.codegen.metadata.TypeListExtension;

class TypeListExtensionImpl extends TypeListImplBase implements TypeListExtension, Linkable {

  private ExtensionType _extensionType;

  private TypeListImpl _typeList;

  public TypeList getTypeList() {
    return _typeList;
  }

  public ExtensionType getExtensionType() {
    return _extensionType;
  }

  public void setExtensionType(ExtensionType extensionType) {
    _extensionType = extensionType;
  }

  @Override
  public void link(MetadataAnalyzerImpl metadataAnalyzer) {
    try {
      // The extension shares its name with the typelist it extends, so the name serves as the
      // lookup key.
      _typeList = metadataAnalyzer.getTypeList(getName());
    } catch (NoSuchMetadataObjectException e) {
      throw new MetadataLinkageException(String.format("Could not find typelist for extension"), e);
    }
  }

  @Override
  public String toString() {
    return getName();
  }

  /**
   * Only the declared codes are merged; this instance keeps its own name, package prefix,
   * extension type and linked typelist.
   */
  public void merge(TypeListExtensionImpl other) {
    super.merge(other);
  }
}
