package com.elnovio.pl.web.config.loader;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.web.schema.current.PCFNode;

import java.io.File;

/**
 * Implementations may keep loaded state between calls to loadNodes.
 */
public interface PCFFileLoader
{
  /**
   * Loads the nodes from all PCF files located in the virtual directories returned by the getAllWebDirs method, and
   * returns a PCFNodeMap which represents the total collection of PCF nodes loaded.
   */
  PCFNodeMap loadNodes();

  /**
   * Returns a VirtualDirectory which represents all the directories from which the PCF files were obtained.
   */
  VirtualDirectory getAllWebDirs();

  /**
   * Discards loaded nodes so the next loadNodes starts from scratch.
   */
  void clear();

  /**
   * Loads the pcf file given as a PCFNode.
   */
  PCFNode loadNode(File f);
}
