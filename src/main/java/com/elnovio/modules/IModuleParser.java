package com.elnovio.modules;

import java.io.File;

/**
 * Reads a module descriptor file.
 */
public interface IModuleParser {
  IModuleSpec parse(File moduleFile);
}
