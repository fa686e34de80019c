package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ArchiveDocumentReferenceItem entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ArchiveDocumentReferenceItem extends Editable, com.elnovio.pl.domain.extract.ArchiveDocumentReferenceItemPublicMethods {
  EntityTypeReference<ArchiveDocumentReferenceItem> TYPE = new EntityIntrinsicTypeReference<ArchiveDocumentReferenceItem>("entity.ArchiveDocumentReferenceItem");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> REFERENCEDENTITYPUBLICID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ReferencedEntityPublicID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> REFERENCEDENTITY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ReferencedEntity");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ROOT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Root");

  String getReferencedEntity();

  String getReferencedEntityPublicID();
}
