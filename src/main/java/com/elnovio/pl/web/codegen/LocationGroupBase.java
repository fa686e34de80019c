/*
 * Location group type that inherits every Location forwarding method from LocationBase unchanged.
 */
package com.elnovio.pl.web.codegen;

import gw.lang.PublishInGosu;

import pcf.api.LocationGroup;

@PublishInGosu
public class LocationGroupBase extends LocationBase implements LocationGroup
{
}
