/*
 * Turns a compiled PCF location-reference field into a LocationKey using only the reference's
 * location id.
 */
package com.elnovio.pl.web.config.compiler;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;
import com.elnovio.pl.web.navigation.LocationKey;
import com.elnovio.pl.web.navigation.LocationKeys;

public class LocationKeySerializer implements FieldSerializer<LocationKey> {

  public CompiledFieldType expectedFieldType() {
    return CompiledFieldType.PCFLocationRef;
  }

  public LocationKey deserializeValue(PCFElementConfig parent, CompiledPCFProtos.Field value) {
    final CompiledPCFProtos.PCFLocationReference locationReference = value.getPcfLocationReference();
    // The class and method parts of the reference are not read; only the location id string goes
    // to LocationKeys.fromString.
    return LocationKeys.fromString(locationReference.getLocationId());
  }
}
