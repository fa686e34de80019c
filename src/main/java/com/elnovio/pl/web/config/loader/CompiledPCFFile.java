/*
 * Wraps one parsed compiled config and derives its lookup keys: entry points get their id suffixed
 * with EntryPoint, and other configs get their id joined with their mode, if they have one. The
 * element config is deserialized only when constructConfig is first called.
 */
package com.elnovio.pl.web.config.loader;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;

public class CompiledPCFFile {
  private final String _baseName;
  private final boolean _isEntryPoint;
  private final String _fullId;
  private final String _mode;
  private CompiledPCFProtos.Config _pbContents;
  private PCFElementConfig _config = null;

  public CompiledPCFFile(CompiledPCFProtos.Config pbContents) {
    _pbContents = pbContents;

    String id = pbContents.getId();
    _baseName = id;

    _isEntryPoint = pbContents.getPcfElementName().equals("EntryPoint");
    // For example, id "Foo" gives "FooEntryPoint", and id "*" gives "allPagesEntryPoint".
    if (_isEntryPoint) {
      _mode = null;
      //special case for "all pages entry point". This is a mechanism internal to PEB. No analogue in PCF
      _fullId = id.equals("*") ? "allPagesEntryPoint" : id + "EntryPoint";
    } else {
      _mode = findMode(pbContents);
      // For example, id "Foo" with mode "edit" gives "Foo_edit"; with no mode, the full id is just
      // "Foo".
      _fullId = idWithMode(id, _mode);
    }
  }

  public PCFElementConfig constructConfig() {
    // Deserializes once and then drops the protobuf; if deserializing throws, the protobuf is kept
    // and a later call tries again.
    if (_config == null) {
      _config = ConfigDeserializer.deserialize(null, _pbContents);
      _pbContents = null; // forget pb representation
    }
    return _config;
  }

  public String getBaseName() {
    return _baseName;
  }

  public String getFullId() {
    return _fullId;
  }

  public boolean isEntryPoint() {
    return _isEntryPoint;
  }

  public boolean isModalSection() {
    return _mode != null;
  }

  public String getMode() {
    return _mode;
  }

  private String findMode(CompiledPCFProtos.Config pbContents) {
    for (CompiledPCFProtos.Field f : pbContents.getFieldList()) {
      if (f.getName().equals("_mode")) {
        String fullMode = f.getValue();
        // For example, "edit|x" yields the mode "edit".
        int pipeIndex = fullMode.indexOf('|'); // LOB variant
        return pipeIndex != -1 ? fullMode.substring(0, pipeIndex) : fullMode;
      }
    }
    return null;
  }

  private String idWithMode(String id, String mode) {
    return mode == null ? id : id + "_" + mode;
  }
}
