/*
 * Marker type published to Gosu, adding nothing beyond the generated stub interface.
 */
package com.elnovio.pl.domain.extract;

import com.elnovio.pl.domain.extract.gen.ExtractableStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface Extractable extends ExtractableStubI
{
}
