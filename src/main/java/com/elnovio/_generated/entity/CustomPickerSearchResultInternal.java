package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the CustomPickerSearchResult entity, reached through CustomPickerSearchResultInternalAccess.
 */
public interface CustomPickerSearchResultInternal extends BeanInternal, Editable {
}
