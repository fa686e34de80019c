/*
 * Declares the contract for a note template search criteria entity: a type reference for
 * entity.NoteTemplateSearchCriteria, property caches for its columns and typekeys, and getter and
 * setter pairs for available symbols, keywords, language, topic and type.
 * NoteTemplateSearchCriteriaBaseStub implements each accessor by calling get() on the matching
 * cache here and passing the result to getFieldValueForCodegen or setFieldValueForCodegen, casting
 * reads to the declared type.
 */
package com.elnovio.pl.domain.note.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;

import gw.entity.EntityName;

@EntityName(name="entity.NoteTemplateSearchCriteria")
public interface NoteTemplateSearchCriteriaBaseStubI extends com.elnovio.pl.system.entity.VersionableBean {

  public static final EntityIntrinsicTypeReference<com.elnovio.pl.domain.note.NoteTemplateSearchCriteriaBase> TYPE = 
    new EntityIntrinsicTypeReference<com.elnovio.pl.domain.note.NoteTemplateSearchCriteriaBase>("entity.NoteTemplateSearchCriteria");
  public static final ColumnPropertyInfoCache AVAILABLESYMBOLS_PROP = 
    new ColumnPropertyInfoCache(TYPE, "AvailableSymbols");
  /**
   * BeanVersion and ID are cached here, but this interface declares no accessors for them.
   */
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = 
    new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final ColumnPropertyInfoCache ID_PROP = 
    new ColumnPropertyInfoCache(TYPE, "ID");
  public static final ColumnPropertyInfoCache KEYWORDS_PROP = 
    new ColumnPropertyInfoCache(TYPE, "Keywords");
  public static final TypekeyPropertyInfoCache LANGUAGE_PROP = 
    new TypekeyPropertyInfoCache(TYPE, "Language");
  public static final TypekeyPropertyInfoCache TOPIC_PROP = 
    new TypekeyPropertyInfoCache(TYPE, "Topic");
  /**
   * TYPE_PROP is the cache for the Type typekey and is distinct from TYPE, the entity type
   * reference it is built from.
   */
  public static final TypekeyPropertyInfoCache TYPE_PROP = 
    new TypekeyPropertyInfoCache(TYPE, "Type");


  /*
  * Accessor methods for selected columns/properties.
  */

  public String getAvailableSymbols();
  public void setAvailableSymbols( String availableSymbols);

  public String getKeywords();
  public void setKeywords( String keywords);

  public com.elnovio.pl.domain.community.tl.LanguageType getLanguage();
  public void setLanguage(com.elnovio.pl.domain.community.tl.LanguageType language);

  public com.elnovio.pl.domain.note.tl.NoteTopicType getTopic();
  public void setTopic(com.elnovio.pl.domain.note.tl.NoteTopicType topic);

  public com.elnovio.pl.domain.note.tl.NoteType getType();
  public void setType(com.elnovio.pl.domain.note.tl.NoteType type);

}
