/*
 * Publishes the SingleString entity to Gosu with no members beyond SingleStringStubI.
 */
package com.elnovio.pl.system.custom;

import com.elnovio.pl.system.custom.gen.SingleStringStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface SingleString extends SingleStringStubI {

  // no custom code

}
