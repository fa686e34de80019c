package com.elnovio.modules;

/**
 * A source directory of a module, relative to the module's root.
 */
public interface IModuleSrcSpec {
  String getValue();
}
