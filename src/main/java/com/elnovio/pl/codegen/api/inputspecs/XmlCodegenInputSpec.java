package com.elnovio.pl.codegen.api.inputspecs;

import java.io.File;
import java.net.URI;
import java.util.List;

/**
 * Represents the xml codegen task input specification provided by the developer when running the codegen task.
 */
public interface XmlCodegenInputSpec extends CodegenInputSpec {

  File getOutputClassesDir();

  /**
   * This is distinct from the inherited getSourceRoots, which still throws unless overridden.
   */
  File getSourceRoot();

  List<File> getSchemaPaths();

  List<String> getAdditionalMappedTypes();

  List<File> getClasspath();

  String getGenTarget();

  URI getDisplayPropertiesUri();
}
