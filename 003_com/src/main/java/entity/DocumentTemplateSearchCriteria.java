package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DocumentTemplateSearchCriteria entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DocumentTemplateSearchCriteria extends Editable, com.elnovio.pl.domain.document.DocumentTemplateSearchCriteriaPublicMethods {
  EntityTypeReference<DocumentTemplateSearchCriteria> TYPE = new EntityIntrinsicTypeReference<DocumentTemplateSearchCriteria>("entity.DocumentTemplateSearchCriteria");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EFFECTIVEDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "effectivedate");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> LANGUAGE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Language");

  typekey.LanguageType getLanguage();

  java.util.Date geteffectivedate();
}
