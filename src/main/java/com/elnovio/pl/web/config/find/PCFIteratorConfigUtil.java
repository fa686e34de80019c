/*
 * Resolves the iterator a PCF widget config refers to and reports verification errors for missing
 * or ambiguous references. verifyIteratorExists is the entry point and handles three cases. A
 * toolbar button set root resolves the name itself. A dotted ref.widget name is resolved to an
 * exposed element of a referenced shared section. Any other name is matched by id against list
 * views and row or cell iterators under the root. In the last two cases a failed lookup adds an
 * error to the current PCFVerificationContextImpl and returns null; a null name returns null
 * without an error.
 */
package com.elnovio.pl.web.config.find;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.listview.ListViewWidgetConfig;
import com.elnovio.pl.web.listview.RowIteratorWidgetConfig;
import com.elnovio.pl.web.listview.cells.CellIteratorWidgetConfig;
import com.elnovio.pl.web.panel.AbstractRefWidgetConfig;
import com.elnovio.pl.web.panel.toolbar.ToolbarButtonSetRefWidgetConfig;
import com.elnovio.pl.web.panel.toolbar.ToolbarButtonSetWidgetConfig;
import com.elnovio.pl.web.schema.current.HasIterator;
import com.elnovio.pl.web.symbol.ExposeElementConfig;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PCFIteratorConfigUtil
{
  private static HasIterator getExposedIteratorNodeById( PCFElementConfig contextConfig, String id )
  {
    String[] refParts = parseRefId( id );
    // The id must be in ref.widget form, and this assert checks it only when assertions are
    // enabled.
    assert refParts.length == 2 : "Invalid ref id " + id;
    String refName = refParts[0];
    String widgetName = refParts[1];

    AbstractRefWidgetConfig refConfig;
    PCFElementConfig boundaryPanelRefConfig = contextConfig;
    // Climbs from contextConfig to the nearest enclosing ref widget config that is not a toolbar
    // button set ref, or to the root when there is none.
    while( boundaryPanelRefConfig.getParent() != null && 
                (!(boundaryPanelRefConfig instanceof AbstractRefWidgetConfig) || 
                (boundaryPanelRefConfig instanceof ToolbarButtonSetRefWidgetConfig)) ) {
      boundaryPanelRefConfig = boundaryPanelRefConfig.getParent();
    }
    // If that enclosing ref has refName as its unique id it is used. Otherwise the first matching
    // ref config found after contextConfig by findDescendentAbstractRefConfig is taken.
    if( (boundaryPanelRefConfig instanceof AbstractRefWidgetConfig &&
        StringUtils.equals( ((AbstractRefWidgetConfig)boundaryPanelRefConfig).getUniqueIdForVerify(), refName ) ) )
    {
      refConfig = (AbstractRefWidgetConfig) boundaryPanelRefConfig;
    }
    else
    {
      refConfig = findDescendentAbstractRefConfig( contextConfig, refName );
    }
    if( refConfig != null )
    {
      // The shared section config is fetched by id from the PCF service. Its ExposeElementConfig
      // children are compared by name with the widget part, and the first match is returned.
      PCFElementConfig refNode = PLDependencies.getPCFService().getConfigById( refConfig.getSharedSectionId() );
      for( ExposeElementConfig exposeElement : refNode.getChildren( ExposeElementConfig.class ) )
      {
        if( StringUtils.equals( exposeElement.getName(), widgetName ) )
        {
          return exposeElement;
        }
      }
    }

    // Reached when either the ref or the named expose is missing; the error is recorded against
    // contextConfig under iterator.
    PCFVerificationContextImpl.getCurrent().addError( contextConfig, "iterator",
                    new DisplayKey( "Java.Web.PCFVerification.IteratorWidget.CouldNotFindIterator" ), id );
    return null;
  }

  public static HasIterator verifyIteratorExists( PCFElementConfig rootConfig, PCFElementConfig srcConfig, String iterator )
  {
    HasIterator iteratorDefinition;
    if (rootConfig instanceof ToolbarButtonSetWidgetConfig) {
      // In this case, the iterator is looked up among the iterators the toolbar button set references.
      iteratorDefinition = ((ToolbarButtonSetWidgetConfig) rootConfig).getReferencedIterator(iterator);
    } else {
      // isRefedId treats any name whose first dot is neither first nor last as a ref. For example,
      // myRef.rows goes to the exposed lookup, and rows goes to the local search.
      if (isRefedId(iterator)) {
        // exposed iterator
        iteratorDefinition = getExposedIteratorNodeById(srcConfig, iterator);
      }
      else {
        // Iterator in this case will refer to a list view or a row/cell iterator
        iteratorDefinition = findIteratorConfig(rootConfig, srcConfig, iterator);
      }
    }
    return iteratorDefinition;
  }

  private static HasIterator findIteratorConfig( PCFElementConfig rootConfig, PCFElementConfig srcConfig, final String iter )
  {
    PCFElementConfig iterator = null;

    // A null name returns null without recording any error.
    if( iter == null )
    {
      return null;
    }
    else if( rootConfig instanceof com.elnovio.pl.web.listview.ListViewWidgetConfig && StringUtils.equals(rootConfig.getId(), iter) )
    {
      // A root that is itself the named list view is used without searching.
      iterator = rootConfig;
    }
    else
    {
      // Candidates are list views, row iterators and cell iterators carrying that id, subclasses
      // included, because isAssignableFrom is used.
      List descendants = PCFElementConfigFindUtil.findNonNestedDescendents( rootConfig, new PCFElementConfigFindCriteria()
        {
          public boolean isMatch( PCFElementConfig pcfElementConfig )
          {
            return StringUtils.equals( pcfElementConfig.getId(), iter ) &&
                    (    com.elnovio.pl.web.listview.ListViewWidgetConfig.class.isAssignableFrom( pcfElementConfig.getClass() )
                      || RowIteratorWidgetConfig.class.isAssignableFrom( pcfElementConfig.getClass() )
                      || CellIteratorWidgetConfig.class.isAssignableFrom( pcfElementConfig.getClass() )
                    );
          }
        }
      );

      // Exactly one candidate is used. Two or more are reported as ambiguous, with their line
      // numbers joined by commas, and give null. None leaves iterator null, so the not-found error
      // below is raised.
      if( descendants.size() == 1 )
      {
        iterator = (PCFElementConfig) descendants.get( 0 );
      }
      else if( descendants.size() > 1 )
      {
        // ambiguous
        PCFVerificationContextImpl.getCurrent().addError( srcConfig,
                              new DisplayKey( "Java.Web.PCFVerification.IteratorWidget.AmbiguousWithMultipleOccurrences" ),
                                                        iter, StringUtils.join( getLineNumbers( descendants ), "," ) );
        return null;
      }
    }

    // A list view is resolved to the single row or cell iterator found within it. Zero or several
    // such iterators give an error and null.
    if( iterator != null && (iterator instanceof com.elnovio.pl.web.listview.ListViewWidgetConfig) )
    {
      List descendants = PCFElementConfigFindUtil.findNonNestedDescendents( iterator, new PCFElementConfigFindCriteria()
      {
        public boolean isMatch( PCFElementConfig pcfElementConfig )
        {
          return (pcfElementConfig instanceof RowIteratorWidgetConfig || pcfElementConfig instanceof CellIteratorWidgetConfig);
        }
      } );

      if( descendants.size() == 0 )
      {
        PCFVerificationContextImpl.getCurrent().addError( srcConfig, new DisplayKey( "Java.Web.PCFVerification.IteratorWidget.MissingIterator" ), iter );
        return null;
      }
      else if( descendants.size() == 1 )
      {
        return (HasIterator)descendants.get( 0 );
      }
      else if( descendants.size() > 1 )
      {
        PCFVerificationContextImpl.getCurrent().addError( srcConfig, new DisplayKey( "Java.Web.PCFVerification.IteratorWidget.Ambiguous" ), iter );
        return null;
      }
    }

    // At this point iterator is either null or a row or cell iterator, since every list view path
    // above returns.
    if( iterator == null )
    {
      PCFVerificationContextImpl.getCurrent().addError( srcConfig, "iterator",
              new DisplayKey( "Java.Web.PCFVerification.IteratorWidget.CouldNotFindIterator" ), iter );
    }

    return (HasIterator) iterator;
  }

  private static AbstractRefWidgetConfig findDescendentAbstractRefConfig( PCFElementConfig contextConfig, final String refName )
  {
    // Matches ref widget configs of any subtype whose unique id for verify equals refName, and
    // takes the first one findAfter reaches from contextConfig.
    return (AbstractRefWidgetConfig)
            PCFElementConfigFindUtil.findAfter( contextConfig, new PCFElementConfigByClassCriteria( AbstractRefWidgetConfig.class )
            {
              public boolean isMatch( PCFElementConfig pcfElement )
              {
                if( super.isMatch( pcfElement ) )
                {
                  String id = pcfElement.getUniqueIdForVerify();
                  if( StringUtils.equals( id, refName ) )
                  {
                    return true;
                  }
                }
                return false;
              }
            }
            );
  }

  public static String[] parseRefId( String refId )
  {
    // Null or empty input gives null. StringUtils.split treats adjacent dots as one separator, so
    // a.b and a..b both give two parts, and a.b.c gives three.
    if( refId == null || refId.isEmpty() )
      return null;
    return StringUtils.split( refId, "." );
  }

  public static boolean isRefedId( String iterator )
  {
    if( iterator == null )
      return false;
    // Only the first dot is checked: a.b and a.b.c qualify, while .b, a. and ab do not.
    int dotIndex = iterator.indexOf(".");
    return dotIndex > 0 && dotIndex < iterator.length() - 1;
  }

  private static String[] getLineNumbers( List<PCFElementConfig> configs )
  {
    // Converts each config's line number to text for the ambiguity message.
    String[] lineNums = new String[configs.size()];
    for( int i = 0; i < configs.size(); i++ )
    {
      lineNums[i] = "" + configs.get( i ).getLineNumber();
    }
    return lineNums;
  }
}
