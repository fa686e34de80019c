/*
 * Ties the generated SecurityZone stub to the SecurityZone interface and adds no behaviour.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.security.SecurityZone;
import com.elnovio.pl.system.security.gen.SecurityZoneStub;

@SuppressWarnings("serial")
public class SecurityZoneImpl extends SecurityZoneStub implements SecurityZone {

}
