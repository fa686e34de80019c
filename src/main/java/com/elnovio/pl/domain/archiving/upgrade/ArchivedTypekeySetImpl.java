package com.elnovio.pl.domain.archiving.upgrade;

import com.elnovio.pl.system.server.InitTab;

import gw.api.archiving.upgrade.IArchivedTypekey;
import gw.api.archiving.upgrade.IArchivedTypekeySet;
import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The typekey rows of one typelist in an archived document, as upgrade rules see them.
 */
final class ArchivedTypekeySetImpl implements IArchivedTypekeySet {

  private final ArchivedDocumentData _documentData;
  private String _typelistName;

  ArchivedTypekeySetImpl(ArchivedDocumentData documentData, String typelistName) {
    ArgCheck.nonNull(documentData, "documentData");
    ArgCheck.nonNull(typelistName, "typelistName");
    _documentData = documentData;
    _typelistName = typelistName;
  }

  @Override
  public boolean isEmpty() {
    return getAllTypekeyRows().isEmpty();
  }

  @Override
  public int size() {
    return getAllTypekeyRows().size();
  }

  @Override
  public String getTypelistName() {
    return _typelistName;
  }

  /**
   * The new row gets the next generated ID. The document records no display name for a code it
   * did not hold, so the code stands in for it.
   */
  @Override
  public ArchivedTypekeyImpl createTypekey(String typeCode) {
    markDirty();
    ArgCheck.nonNull(typeCode, "typeCode");
    ArchivedTypekeyImpl typekeyRow = new ArchivedTypekeyImpl(_documentData, _typelistName, _documentData.generateNextID(), typeCode, typeCode);
    _documentData.addTypekeyRow(typekeyRow);
    return typekeyRow;
  }

  /**
   * @return the row with this code, or null when the typelist holds none
   */
  @Override
  public ArchivedTypekeyImpl findTypekey(String typeCode) {
    for (ArchivedTypekeyImpl typekeyRow : getAllTypekeyRows()) {
      if (typekeyRow.getTypecode().equals(typeCode)) {
        return typekeyRow;
      }
    }
    return null;
  }

  @Override
  public ArchivedTypekeySetImpl rename(String newTypelistName) {
    markDirty();
    ArgCheck.nonNull(newTypelistName, "newTypelistName");
    // The rows are looked up under the old name, so they are relabeled before the name changes.
    for (ArchivedTypekeyImpl typekeyRow : getAllTypekeyRows()) {
      typekeyRow.setTypelistName(newTypelistName);
    }
    _documentData.clearTypekeyRowCache();
    _typelistName = newTypelistName;
    return this;
  }

  @Override
  public ArchivedTypekeySetImpl delete() {
    markDirty();
    // A copy is walked, since each delete changes the document's rows.
    for (ArchivedTypekeyImpl typekeyRow : new ArrayList<ArchivedTypekeyImpl>(getAllTypekeyRows())) {
      typekeyRow.delete();
    }
    return this;
  }

  @Override
  public Iterator<IArchivedTypekey> iterator() {
    return new ArrayList<IArchivedTypekey>(getAllTypekeyRows()).iterator();
  }

  private List<ArchivedTypekeyImpl> getAllTypekeyRows() {
    return _documentData.findAllTypekeyRows(_typelistName);
  }

  private void markDirty() {
    ArchivedDocumentUpgradeContext context = ArchivedDocumentUpgradeContext.getActiveContext();
    if (context == null) {
      assert InitTab.isRunningTests(): "Context must exist outside of tests";
    } else {
      context.markDirty();
    }
  }
}
