package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ArchiveDocumentReferences entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ArchiveDocumentReferences extends Editable, com.elnovio.pl.domain.extract.ArchiveDocumentReferencesPublicMethods {
  EntityTypeReference<ArchiveDocumentReferences> TYPE = new EntityIntrinsicTypeReference<ArchiveDocumentReferences>("entity.ArchiveDocumentReferences");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ROOTPUBLICID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RootPublicID");

  ArchiveDocumentReferenceItem[] getReferenceItems();
}
