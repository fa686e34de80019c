/*
 * Rebuilds a nested element config from a compiled Config field by handing its config message to
 * ConfigDeserializer.
 */
package com.elnovio.pl.web.config.compiler;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;
import com.elnovio.pl.web.config.loader.ConfigDeserializer;

public class PCFElementConfigFieldSerializer implements FieldSerializer<PCFElementConfig> {

  public CompiledFieldType expectedFieldType() {
    return CompiledFieldType.Config;
  }

  public PCFElementConfig deserializeValue(PCFElementConfig parent, CompiledPCFProtos.Field value) {
    // The enclosing config is passed unchanged to ConfigDeserializer.deserialize together with the
    // field's nested config message.
    return ConfigDeserializer.deserialize(parent, value.getConfig());
  }
}
