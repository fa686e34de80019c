/*
 * Publishes an otherwise empty interface to Gosu that only extends its generated stub interface.
 */
package com.elnovio.pl.system.security;

import com.elnovio.pl.system.security.gen.SecurityZoneStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface SecurityZone extends SecurityZoneStubI{
}
