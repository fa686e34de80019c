package com.elnovio.pl.domain.note.gen;

/**
 * Each accessor reads or writes through a property cache declared in
 * NoteTemplateSearchCriteriaBaseStubI. A property renamed there must also be renamed in the
 * entity, or these lookups will no longer find it.
 */
public abstract class NoteTemplateSearchCriteriaBaseStub extends com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy implements com.elnovio.pl.domain.note.gen.NoteTemplateSearchCriteriaBaseStubI {

  /**
   * Returns the value of the 'AvailableSymbols' column.
   *
   * @return the value of the 'AvailableSymbols' column
   */
  public String getAvailableSymbols() {
      // The cast is not checked until run time. A stored value of another type throws
      // ClassCastException here, and a null stored value is returned as null.
      return (String) getFieldValueForCodegen(AVAILABLESYMBOLS_PROP.get());
  }

  /**
   * Sets the value of the 'AvailableSymbols' column.
   *
   * @param value the value of the 'AvailableSymbols' column
   */
  public void setAvailableSymbols( String value) {
      // This setter uses the same cache as the getter, so both address one column. A null value is
      // passed on unchanged.
      setFieldValueForCodegen(AVAILABLESYMBOLS_PROP.get(), value);
  }

  /**
   * Returns the value of the 'Keywords' column.
   *
   * @return the value of the 'Keywords' column
   */
  public String getKeywords() {
      return (String) getFieldValueForCodegen(KEYWORDS_PROP.get());
  }

  /**
   * Sets the value of the 'Keywords' column.
   *
   * @param value the value of the 'Keywords' column
   */
  public void setKeywords( String value) {
      setFieldValueForCodegen(KEYWORDS_PROP.get(), value);
  }

  /**
   * Returns the value of the 'Language' column.
   *
   * @return the value of the 'Language' column
   */
  public com.elnovio.pl.domain.community.tl.LanguageType getLanguage() {
      // Language is a typekey, so the stored value is cast to LanguageType, not String.
      return (com.elnovio.pl.domain.community.tl.LanguageType)
    getFieldValueForCodegen(LANGUAGE_PROP.get());
  }

  /**
   * Sets the value of the 'Language' column.
   *
   * @param value the value of the 'Language' column
   */
  public void setLanguage( com.elnovio.pl.domain.community.tl.LanguageType value) {
      setFieldValueForCodegen(LANGUAGE_PROP.get(), value);
  }

  /**
   * Returns the value of the 'Topic' column.
   *
   * @return the value of the 'Topic' column
   */
  public com.elnovio.pl.domain.note.tl.NoteTopicType getTopic() {
      return (com.elnovio.pl.domain.note.tl.NoteTopicType)
    getFieldValueForCodegen(TOPIC_PROP.get());
  }

  /**
   * Sets the value of the 'Topic' column.
   *
   * @param value the value of the 'Topic' column
   */
  public void setTopic( com.elnovio.pl.domain.note.tl.NoteTopicType value) {
      setFieldValueForCodegen(TOPIC_PROP.get(), value);
  }

  /**
   * Returns the value of the 'Type' column.
   *
   * @return the value of the 'Type' column
   */
  public com.elnovio.pl.domain.note.tl.NoteType getType() {
      // TYPE_PROP is the 'Type' typekey column. TYPE is the entity type reference, which is a
      // different thing despite the similar name.
      return (com.elnovio.pl.domain.note.tl.NoteType)
    getFieldValueForCodegen(TYPE_PROP.get());
  }

  /**
   * Sets the value of the 'Type' column.
   *
   * @param value the value of the 'Type' column
   */
  public void setType( com.elnovio.pl.domain.note.tl.NoteType value) {
      setFieldValueForCodegen(TYPE_PROP.get(), value);
  }

}
