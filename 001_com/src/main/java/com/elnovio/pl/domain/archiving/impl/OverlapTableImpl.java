/*
 * Joins OverlapTableStub to the OverlapTable interface; its only addition is a constructor that
 * hands an existing OverlapTable to the stub.
 */
package com.elnovio.pl.domain.archiving.impl;

import com.elnovio.pl.domain.archiving.OverlapTable;
import com.elnovio.pl.domain.archiving.gen.OverlapTableStub;

/**
 * see {@link OverlapTable OverlapTable}
 */
public class OverlapTableImpl extends OverlapTableStub implements OverlapTable
{
  public OverlapTableImpl(OverlapTable ot)
  {
    super(ot);
  }
}
