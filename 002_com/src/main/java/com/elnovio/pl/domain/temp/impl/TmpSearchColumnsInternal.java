/*
 * Joins the generated internal stub interface and the public TmpSearchColumns entity into one
 * type.
 */
package com.elnovio.pl.domain.temp.impl;

import com.elnovio.pl.domain.temp.gen.TmpSearchColumnsInternalStubI;

import entity.TmpSearchColumns;

public interface TmpSearchColumnsInternal
  extends TmpSearchColumnsInternalStubI, TmpSearchColumns
{
}
