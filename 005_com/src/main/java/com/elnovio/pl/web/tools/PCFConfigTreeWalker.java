/*
 * Walks a compiled PCF configuration depth first from a root id, calling the visitor for each
 * descendant before descending into it. A shared-section reference whose section exists is
 * expanded inline: the section's configs for all modes are visited in place of the reference
 * element, and each of their wrappers carries the reference's id. Each recursion level works on
 * its own copy of the ancestor list, so siblings never see each other's entries, and the root
 * wrapper is always its first entry.
 */
package com.elnovio.pl.web.tools;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.panel.PanelRefWidgetConfig;

import java.util.ArrayList;
import java.util.List;

public class PCFConfigTreeWalker
{
  public static void walkTree(String rootID, PCFElementConfigVisitor visitor)
  {
    //walk the fully-expanded configuration path
    PCFElementConfig config = PLDependencies.getPCFService().getCompiledConfigById(rootID);
    // The root is recorded without a ref id and reaches the visitor only as the root argument,
    // never as the visited config.
    List<PCFElementConfigWrapper> ancestors = new ArrayList<PCFElementConfigWrapper>();
    ancestors.add(new PCFElementConfigWrapper(config, null));
    processConfig(config, config, ancestors, visitor);
  }

  private static void processConfig(PCFElementConfig root, PCFElementConfig config, List<PCFElementConfigWrapper> ancestors, PCFElementConfigVisitor visitor)
  {
    for (PCFElementConfig child : config.getChildren())
    {
      List<PCFElementConfig> replacementChildren = null;
      String refId = null;
      if (child instanceof PanelRefWidgetConfig)
      {
        PanelRefWidgetConfig panelRef = (PanelRefWidgetConfig) child;
        // If the shared section id resolves to null, replacementChildren stays null and the
        // reference element is visited and descended like any ordinary child.
        PCFElementConfig sectionConfig = PLDependencies.getPCFService().getCompiledConfigById(panelRef.getSharedSectionId());
        //section may not exist
        if (sectionConfig != null)
        {
          // The cast assumes a compiled shared-section id always yields a SectionWidgetConfig.
          replacementChildren = ((SectionWidgetConfig) sectionConfig).getConfigsForAllModes();
          if (panelRef.getId() != null)
          {
            refId = panelRef.getId();
          }
        }
      }
      if (replacementChildren != null)
      {
        for (PCFElementConfig replacementChild : replacementChildren)
        {
          // The visitor receives the ancestor list before this config is appended, so ancestors
          // never includes the visited config itself.
          visitor.visit(root, replacementChild, ancestors);
          // Copying instead of appending leaves the caller's list unchanged for the next sibling.
          List<PCFElementConfigWrapper> newList = new ArrayList<PCFElementConfigWrapper>(ancestors);
          newList.add(new PCFElementConfigWrapper(replacementChild, refId));
          processConfig(root, replacementChild, newList, visitor);
        }
      }
      else
      {
        visitor.visit(root, child, ancestors);
        List<PCFElementConfigWrapper> newList = new ArrayList<PCFElementConfigWrapper>(ancestors);
        newList.add(new PCFElementConfigWrapper(child, null));
        processConfig(root, child, newList, visitor);
      }
    }
  }
}
