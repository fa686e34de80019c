/*
 * Declares the metadata and accessors for the entity named entity.DocumentTemplateSearchResults,
 * which is typed as DocumentTemplateSearchResultsBase. It holds a TYPE reference, plus column
 * handles for plain values and typekey handles for Language and Type. The stub resolves these
 * handles with get() at each access. Together with the criteria interface, it supplies the
 * property handles that DocumentTemplateSearchResultsBaseStub reads and writes.
 */
package com.elnovio.pl.domain.document.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.domain.document.DocumentTemplateSearchResultsBase;
import com.elnovio.pl.domain.document.tl.DocumentType;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

import java.util.Date;

/**
 * This name matches the string given to TYPE below.
 */
@EntityName(name = "entity.DocumentTemplateSearchResults")
public interface DocumentTemplateSearchResultsBaseStubI extends VersionableBean {
  /**
   * Every handle below is built against this TYPE, which ties it to this entity.
   */
  public static final EntityIntrinsicTypeReference<DocumentTemplateSearchResultsBase> TYPE = new EntityIntrinsicTypeReference<DocumentTemplateSearchResultsBase>("entity.DocumentTemplateSearchResults");
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  /**
   * The three date columns share the Date type, and each one has its own getter and setter below.
   */
  public static final ColumnPropertyInfoCache DATEEFFECTIVE_PROP = new ColumnPropertyInfoCache(TYPE, "DateEffective");
  public static final ColumnPropertyInfoCache DATEEXPIRES_PROP = new ColumnPropertyInfoCache(TYPE, "DateExpires");
  public static final ColumnPropertyInfoCache DATEMODIFIED_PROP = new ColumnPropertyInfoCache(TYPE, "DateModified");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * Language and Type are typekey handles, so their values come back as LanguageType and
   * DocumentType.
   */
  public static final TypekeyPropertyInfoCache LANGUAGE_PROP = new TypekeyPropertyInfoCache(TYPE, "Language");
  /**
   * Name and TemplateID are both String columns, and each is looked up by its exact property name.
   */
  public static final ColumnPropertyInfoCache NAME_PROP = new ColumnPropertyInfoCache(TYPE, "Name");
  public static final ColumnPropertyInfoCache TEMPLATEID_PROP = new ColumnPropertyInfoCache(TYPE, "TemplateID");
  public static final TypekeyPropertyInfoCache TYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "Type");

  public Date getDateEffective();

  public void setDateEffective(Date value);

  public Date getDateExpires();

  public void setDateExpires(Date value);

  public Date getDateModified();

  public void setDateModified(Date value);

  public LanguageType getLanguage();

  public void setLanguage(LanguageType value);

  public String getName();

  public void setName(String value);

  public String getTemplateID();

  public void setTemplateID(String value);

  public DocumentType getType();

  public void setType(DocumentType value);
}
