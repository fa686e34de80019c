/*
 * Link column metadata that can report whether it is effective-dated.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.LinkColumnData;

public interface EffDateableLinkColumnData extends LinkColumnData
{
  boolean isEffDated();
}
