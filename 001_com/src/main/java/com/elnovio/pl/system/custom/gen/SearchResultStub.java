package com.elnovio.pl.system.custom.gen;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.custom.SearchResult;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

/**
 * Accessors for SearchResult. The subtype is read and written through the per-type Subtype
 * property.
 */
@SuppressWarnings("serial")
public abstract class SearchResultStub
    extends AbstractVersionableBeanProxy
    implements SearchResultStubI
{
  /**
   * @return The value of the "ResultsCapped" property
   */
  public Boolean isResultsCapped()
  {
    return (Boolean) getFieldValueForCodegen(SearchResultStubI.RESULTSCAPPED_PROP.get());
  }

  /**
   * @param value New value for "ResultsCapped"
   */
  public void setResultsCapped(
      Boolean value)
  {
    setFieldValueForCodegen(SearchResultStubI.RESULTSCAPPED_PROP.get(), value);
  }

  /**
   * @return The value of the "UncappedResultCount" property
   */
  public Integer getUncappedResultCount()
  {
    // The count is an Integer and may be null. It is stored apart from ResultsCapped, and setting
    // one never updates the other.
    return (Integer) getFieldValueForCodegen(SearchResultStubI.UNCAPPEDRESULTCOUNT_PROP.get());
  }

  /**
   * @param value New value for "UncappedResultCount"
   */
  public void setUncappedResultCount(
      Integer value)
  {
    setFieldValueForCodegen(SearchResultStubI.UNCAPPEDRESULTCOUNT_PROP.get(), value);
  }

  /**
   * @return The value of the "Subtype" property
   */
  public SubtypeKey getSubtype()
  {
    // SUBTYPE_DYNPROP is resolved against the SearchResult type on each call, using getFieldValue
    // rather than the codegen variant.
    return (SubtypeKey) getFieldValue(SearchResultStubI.SUBTYPE_DYNPROP.get(SearchResult.TYPE.get()));
  }

  /**
   * @param key New value for "Subtype"
   */
  public void setSubtype(
      SubtypeKey key)
  {
    setFieldValue(SearchResultStubI.SUBTYPE_DYNPROP.get(SearchResult.TYPE.get()), key);
  }
}
