/*
 * Walks a PCF element configuration tree depth-first. It starts from the root config found under
 * "pcf." plus the given id, and calls the visitor on each element before descending into that
 * element's children. Each visit receives the root, the element and the list of wrapped ancestors
 * from the root down to the element's parent. A panel reference whose shared section resolves is
 * expanded in place: the section's configs for all modes are visited instead of the reference, and
 * their wrappers carry the reference's id.
 */
package com.elnovio.pl.web.tools;

import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.panel.PanelRefWidgetConfig;

import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.List;

public class PCFConfigTreeWalker
{
  public static void walkTree( String strRootId, PCFElementConfigVisitor visitor )
  {
    PCFElementConfig rootConfig = ((IPCFType)TypeSystem.getByFullName( "pcf." + strRootId )).getConfig();
    List<PCFElementConfigWrapper> parents = new ArrayList<PCFElementConfigWrapper>();
    // The root is the first entry in every ancestor list, so even top-level children see one
    // parent.
    parents.add( new PCFElementConfigWrapper( rootConfig, null ) );
    processConfig( rootConfig, rootConfig, parents, visitor );
  }

  private static void processConfig( PCFElementConfig rootConfig, PCFElementConfig config, List<PCFElementConfigWrapper> parents, PCFElementConfigVisitor visitor )
  {
    List children = config.getChildren();

    for( int i = 0; i < children.size(); i++ )
    {
      PCFElementConfig child = (PCFElementConfig)children.get( i );

      // Panel references are replaced by the children of the referenced shared section
      List<PCFElementConfig> otherChildren = null;
      String id = null;
      if( child instanceof PanelRefWidgetConfig )
      {
        PanelRefWidgetConfig widgetRef = (PanelRefWidgetConfig)child;
        // getByFullNameIfValid can return null. The reference is then visited and descended into
        // like any ordinary child.
        IPCFType type = (IPCFType)TypeSystem.getByFullNameIfValid( "pcf." + widgetRef.getSharedSectionId() );
        if( type != null )
        {
          otherChildren = ((SectionWidgetConfig)type.getConfig()).getConfigsForAllModes();
          if( widgetRef.getId() != null )
          {
            // The id stays null when the reference has none, so the expanded children's wrappers
            // then carry no ref id.
            id = widgetRef.getId();
          }
        }
      }

      if( otherChildren != null )
      {
        for( int j = 0; j < otherChildren.size(); j++ )
        {
          PCFElementConfig otherChild = otherChildren.get( j );
          visitor.visit( rootConfig, otherChild, parents );

          // Each child gets its own copy of the ancestor list, so siblings and deeper levels never
          // see each other's entries.
          List<PCFElementConfigWrapper> newParents = new ArrayList<PCFElementConfigWrapper>( parents );
          newParents.add( new PCFElementConfigWrapper( otherChild, id ) );
          processConfig( rootConfig, otherChild, newParents, visitor );
        }
      }
      else
      {
        visitor.visit( rootConfig, child, parents );
        List<PCFElementConfigWrapper> newParents = new ArrayList<PCFElementConfigWrapper>( parents );
        newParents.add( new PCFElementConfigWrapper( child, null ) );
        processConfig( rootConfig, child, newParents, visitor );
      }
    }
  }
}
