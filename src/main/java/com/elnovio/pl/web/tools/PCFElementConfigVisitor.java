package com.elnovio.pl.web.tools;

import com.elnovio.pl.web.config.PCFElementConfig;

import java.util.List;

/**
 * Called by PCFConfigTreeWalker for each config below the root, with the ancestors above it.
 */
public interface PCFElementConfigVisitor
{
  void visit( PCFElementConfig root, PCFElementConfig config, List<PCFElementConfigWrapper> ancestors );
}
