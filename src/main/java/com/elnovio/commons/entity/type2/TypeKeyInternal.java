/*
 * Declares internal typekey operations: a retirement check that can ignore dates, per-language
 * display-name collation keys, an extension flag and typecode metadata.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.internal.loader.typelists.ITypecodeInternal;
import com.ibm.icu.text.CollationKey;

import gw.lang.parser.CICS;

public interface TypeKeyInternal {

  public boolean isRetired(boolean ignoreDate);

  public CICS getUniqueCategoryName();

  public CollationKey getDisplayNameCollationKey(GWLanguage language);

  public boolean isExtension();

  public ITypecodeInternal getMetadata();

}
