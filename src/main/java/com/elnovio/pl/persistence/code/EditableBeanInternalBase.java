package com.elnovio.pl.persistence.code;

import com.elnovio._generated.entity.EditableInternal;
import com.elnovio._generated.entity.VersionableInternal;
import com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods;

/**
 * The internal view of a generated editable entity class: as KeyableBeanInternalBase, with the versionable internal
 * method forwarded to the same bean proxy (an AbstractEditableBeanProxy or a subclass of it).
 */
public abstract class EditableBeanInternalBase extends KeyableBeanInternalBase implements VersionableInternal, EditableInternal {

  @Override
  public Integer calculateNextVersion() {
    return ((com.elnovio.pl.domain.persistence.core.impl.VersionableInternal) __getDelegateManager().getImplementation(KeyableBeanInternalMethods.class.getName())).calculateNextVersion();
  }
}
