/*
 * Walks a compiled page-config tree depth first from the config with the given id, calling the
 * visitor on each node before descending into it. Each visit gets the root, the node and the list
 * of wrapped ancestors above that node. A ref widget whose shared section resolves is not visited
 * itself; the section's configs for all modes are visited in its place. Those configs are wrapped
 * with the ref's id so visitors can tell which ref they came through.
 */
package com.elnovio.pl.web.tools;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.panel.AbstractRefWidgetConfig;

import java.util.ArrayList;
import java.util.List;

public class PCFConfigTreeWalker
{
  public static void walkTree( String rootID, PCFElementConfigVisitor visitor )
  {
    PCFElementConfig config = PLDependencies.getPCFService().getCompiledConfigById( rootID );
    List<PCFElementConfigWrapper> ancestors = new ArrayList<PCFElementConfigWrapper>();
    // The root is only an ancestor here and is never passed to visit itself; its wrapper carries
    // no ref id.
    ancestors.add( new PCFElementConfigWrapper( config, null ) );
    processConfig( config, config, ancestors, visitor );
  }

  private static void processConfig( PCFElementConfig root, PCFElementConfig config, List<PCFElementConfigWrapper> ancestors, PCFElementConfigVisitor visitor )
  {
    for( PCFElementConfig child : config.getChildren() )
    {
      List<PCFElementConfig> children2Walk = null;
      String refId = null;

      if( child instanceof AbstractRefWidgetConfig )
      {
        // @RefWidget ref="" and @PanelRef ref="" are dereferenced here. You'll get processed config elements that pay no mind to refs.
        AbstractRefWidgetConfig panelRef = (AbstractRefWidgetConfig) child;
        // If the shared section id does not resolve, children2Walk stays null and the ref widget
        // is walked as an ordinary child.
        PCFElementConfig type = PLDependencies.getPCFService().getCompiledConfigById( panelRef.getSharedSectionId() );
        if( type != null )
        {
          children2Walk = ((SectionWidgetConfig) type).getConfigsForAllModes();
          if( panelRef.getId() != null )
          {
            refId = panelRef.getId();
          }
        }
      }

      if( children2Walk != null )
      {
        for( PCFElementConfig replacementChild : children2Walk )
        {
          visitor.visit( root, replacementChild, ancestors );
          // Each child gets its own copy of the ancestor list, so siblings never see each other's
          // entries.
          List<PCFElementConfigWrapper> newList = new ArrayList<PCFElementConfigWrapper>( ancestors );
          newList.add( new PCFElementConfigWrapper( replacementChild, refId ) );

          processConfig( root, replacementChild, newList, visitor );
        }
      }
      else
      {
        visitor.visit( root, child, ancestors );
        List<PCFElementConfigWrapper> newList = new ArrayList<PCFElementConfigWrapper>( ancestors );
        newList.add( new PCFElementConfigWrapper( child, null ) );

        processConfig( root, child, newList, visitor );
      }
    }
  }
}
