package com.elnovio.pl.domain.archiving.upgrade;

import com.elnovio.commons.entity.type2.TypelistTypeFactory;
import com.elnovio.pl.system.server.InitTab;

import gw.api.archiving.upgrade.IArchivedTypekey;
import gw.api.importing.ImportingUtil;
import gw.api.importing.graph.Element;
import gw.pl.util.ArgCheck;

import java.util.Arrays;
import java.util.Collection;

/**
 * One typekey row of an archived document: the typelist (without its prefix), the code and the
 * display name the document recorded. Entity rows refer to it by its id. Identity is the id alone.
 */
final class ArchivedTypekeyImpl implements IArchivedTypekey, Element {

  private final ArchivedDocumentData _documentData;
  private final String _id;
  private String _typelistName;
  private final String _typecode;
  private final String _displayName;

  ArchivedTypekeyImpl(final ArchivedDocumentData documentData, final String typelistName, final String id,
                      final String typecode, final String displayName) {
    ArgCheck.nonNull(documentData, "documentData");
    ArgCheck.nonNull(typelistName, "typelistName");
    ArgCheck.nonNull(id, "id");
    _documentData = documentData;
    _typelistName = typelistName;
    _id = id;
    _typecode = typecode;
    _displayName = displayName;
  }

  String getId() {
    return _id;
  }

  @Override
  public String getTypelistName() {
    return _typelistName;
  }

  /**
   * Used when the whole typekey set is renamed.
   */
  void setTypelistName(final String typelistName) {
    _typelistName = typelistName;
  }

  @Override
  public String getTypecode() {
    return _typecode;
  }

  @Override
  public String getDisplayName() {
    return _displayName;
  }

  @Override
  public ArchivedTypekeyImpl delete() {
    markDirty();
    _documentData.removeTypekeyRow(_id);
    return this;
  }

  @Override
  public boolean equals(final Object o) {
    return this == o || (o instanceof ArchivedTypekeyImpl && _id.equals(((ArchivedTypekeyImpl) o)._id));
  }

  @Override
  public int hashCode() {
    return _id.hashCode();
  }

  //
  // Element
  //

  /**
   * A typekey element carries its typelist and its code, under the names the importer reads.
   */
  @Override
  public Collection<String> getAttributeNames() {
    return Arrays.asList(ImportingUtil.TYPEKEY_TYPE_ATTRIB, ImportingUtil.TYPEKEY_CODE_ATTRIB);
  }

  @Override
  public String getAttribute(final String name) {
    if (ImportingUtil.TYPEKEY_TYPE_ATTRIB.equals(name)) {
      return getEntityTypeName();
    }
    return ImportingUtil.TYPEKEY_CODE_ATTRIB.equals(name) ? _typecode : null;
  }

  /**
   * The typelist's full type name, as the document writes it.
   */
  @Override
  public String getEntityTypeName() {
    return TypelistTypeFactory.TYPELIST_PREFIX + _typelistName;
  }

  /**
   * A typekey has no public ID; its code identifies it within its typelist.
   */
  @Override
  public String getPublicId() {
    return _typecode;
  }

  @Override
  public boolean isTypeKey() {
    return true;
  }

  @Override
  public boolean isReference() {
    return false;
  }

  /**
   * The typelist and the code are the typekey itself, so there is no attribute to remove.
   */
  @Override
  public void removeAttribute(final String name) {
  }

  @Override
  public String toString() {
    return "ArchivedTypekey[" + _typelistName + "." + _typecode + "]";
  }

  /**
   * Same rule as for entity rows: outside of an upgrade only tests may change the document.
   */
  private void markDirty() {
    ArchivedDocumentUpgradeContext context = ArchivedDocumentUpgradeContext.getActiveContext();
    if (context == null) {
      assert InitTab.isRunningTests(): "Context must exist outside of tests";
    } else {
      context.markDirty();
    }
  }
}
