/*
 * Declares copying a stored dump archive's entries into a caller's zip stream under a named
 * subdirectory.
 */
package com.elnovio.pl.domain.upgrader;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

@EntityInterface(InterfaceVisibility.DOMAIN)
public interface UpgradeVTDBMSDumpPublicMethods
{
  void copyUnzippedContents(ZipOutputStream out, String subdirectory) throws IOException;
}
