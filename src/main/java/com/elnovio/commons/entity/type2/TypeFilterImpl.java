package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.MetadataDependencies;

import gw.entity.ITypeFilter;
import gw.entity.ITypeList;
import gw.entity.TypeKey;

import java.util.List;

/**
 *  Represents named logical typekey filters defined within a typelist.
 */
public class TypeFilterImpl<T extends TypeKey> implements ITypeFilter<T> {

  private final String _typelist;
  private final String _filterName;

  /**
   * Only names are stored. The typelist and its filter are resolved when typekeys are requested.
   */
  public TypeFilterImpl( String typelist, String filterName ) {
    _filterName = filterName;
    _typelist = typelist;
  }

  /**
   * Returns the typekeys associated with this filter.
   */
  @Override
  public List<? extends T> getTypeKeys() {
    // The typelist is looked up on every call and not cached here.
    ITypeList typeList = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType( _typelist );
    return typeList.getTypeKeysByFilterName( _filterName );
  }
}
