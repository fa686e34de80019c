/*
 * Supplies the current locale from the metadata locale provider to the base comparator's
 * display-name collation step.
 */
package com.elnovio.commons.typelist;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLocale;

public class TypeKeyComparator extends TypeKeyComparatorBase
{
  @Override
  protected GWLocale getLocale()
  {
    // Looked up on each call, which happens only when retired status and priority both tie.
    return MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
  }
}
