/*
 * A PCF element config that counts as referring to other files but reports no location references:
 * getRefExpressions always returns an immutable empty list.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.config.OtherFileRefConfig;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.util.PCFLocationReference;

import java.util.Collection;
import java.util.Collections;

public class LocationRefElementConfig extends PCFElementConfig implements OtherFileRefConfig {

  public Collection<? extends PCFLocationReference> getRefExpressions () {
    return Collections.emptyList();
  }
}
