/*
 * Declares the metadata and accessors for the entity named entity.DocumentTemplateSearchCriteria,
 * which is typed as DocumentTemplateSearchCriteriaBase. TYPE anchors every property handle below.
 * The string passed to each handle is the property name that the stub resolves at each get() call,
 * so these strings must stay in step with the entity's property names.
 */
package com.elnovio.pl.domain.document.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.domain.document.DocumentTemplateSearchCriteriaBase;
import com.elnovio.pl.domain.document.tl.DocumentType;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

import java.util.Date;

/**
 * The entity name here omits Base, the same as the TYPE string below.
 */
@EntityName(name = "entity.DocumentTemplateSearchCriteria")
public interface DocumentTemplateSearchCriteriaBaseStubI extends VersionableBean {
  public static final EntityIntrinsicTypeReference<DocumentTemplateSearchCriteriaBase> TYPE = new EntityIntrinsicTypeReference<DocumentTemplateSearchCriteriaBase>("entity.DocumentTemplateSearchCriteria");
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * A column handle for free-text keywords, which the stub stores as a String.
   */
  public static final ColumnPropertyInfoCache KEYWORDS_PROP = new ColumnPropertyInfoCache(TYPE, "Keywords");
  public static final TypekeyPropertyInfoCache LANGUAGE_PROP = new TypekeyPropertyInfoCache(TYPE, "Language");
  /**
   * TYPE_PROP is the handle for the property named Type. It is distinct from TYPE, which refers to
   * the entity itself.
   */
  public static final TypekeyPropertyInfoCache TYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "Type");
  /**
   * The property name is lower case, unlike the other names, and the handle is looked up by this
   * exact string.
   */
  public static final ColumnPropertyInfoCache EFFECTIVEDATE_PROP = new ColumnPropertyInfoCache(TYPE, "effectivedate");

  public String getKeywords();

  public void setKeywords(String value);

  public LanguageType getLanguage();

  public void setLanguage(LanguageType value);

  public DocumentType getType();

  public void setType(DocumentType value);

  public Date getEffectivedate();

  public void setEffectivedate(Date value);
}
