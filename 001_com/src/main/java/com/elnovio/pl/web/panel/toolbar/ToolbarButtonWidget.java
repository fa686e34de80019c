/*
 * Runtime toolbar button whose flag restrictions are tied to the iterators around it. In
 * second-pass verification it parses the config's flags, a comma-separated list of "type name"
 * pairs. Each type is checked against LEGAL_FLAG_TYPES, and each name is looked up among the
 * iterator found by getIteratorWidget and the iterators nested in its entries. Names no collected
 * iterator declares are registered with the second-pass context instead of failing.
 * getIteratorWidget caches the iterator it finds and searches again once that iterator reports
 * leave called.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.action.ButtonWidget;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.MenuContainer;
import com.elnovio.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ToolbarButtonWidget extends ButtonWidget implements MenuContainer
{
  /**
   * Matches an iterator entry whose owning iterator is a row or input iterator. It is used to find
   * the entry, if any, that encloses this button.
   */
  private static final PCFElementFindCriteria ENTRY_OF_ROW_OR_INPUT_ITERATOR = new PCFElementFindCriteria()
  {
    public boolean isMatch( PCFElement pcfElement )
    {
      return 
        PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET.isMatch( pcfElement ) &&
        PCFElementByClassCriteria.ROW_OR_INPUT_ITERATOR_WIDGET.isMatch( ((IteratorEntryWidget)pcfElement).getIteratorWidget() );
    }
  };

  public static final String ANY_FLAG = "any";
  /**
   * Allowed first words of a restriction, e.g. "one Foo" or "exists Bar".
   */
  public static final List LEGAL_FLAG_TYPES = Arrays.asList( new String[] {
          "one",
          "two",
          ANY_FLAG,
          "no",
          "all",
          "exists",
  } );

  private IteratorWidget _iteratorWidget;

  public ToolbarButtonWidget( ToolbarButtonWidgetConfig config )
  {
    super( config );
  }

  /**
   * Only a non-empty flags attribute is checked, and at most one error is added, carrying the
   * first problem verifyFlags finds.
   */
  public void secondPassVerify( PCFVerificationContext context )
  {
    super.secondPassVerify( context );

    String flags = getConfig().getFlags();
    if (!StringUtils.isEmpty(flags))
    {
      String flagsError = verifyFlags( flags, context );
      if (flagsError != null)
      {
        context.addError( this, "has an invalid \"flags\" attribute: " + flagsError, null );
      }
    }
  }

  /**
   * Returns an error message, or null when every restriction passes. It stops at the first bad
   * restriction, so later ones go unchecked.
   */
  private String verifyFlags( String flags, PCFVerificationContext context )
  {
    String[] restrictions = StringUtil.tokenize( flags, ',' );

    IteratorWidget mainIterator = getIteratorWidget();
    List iterators = new ArrayList();
    getAllIterators( iterators, mainIterator == null ? null : mainIterator.getConfig() );
    // With no iterator to apply them to, any restriction at all is an error.
    if (iterators.isEmpty() && restrictions.length > 0)
    {
      return "can't find an iterator to apply flags to";
    }

    for (int i = 0; i < restrictions.length; i++)
    {
      String restriction = restrictions[i].trim();

      // A piece that is blank after trimming fails the whole list.
      if (StringUtils.isEmpty(restriction))
      {
        return "must be a comma-delimited list of restrictions, as in \"one Foo\"";
      }

      // Each restriction must split into exactly a type and a flag name. setFlags collapses
      // repeated spaces, so "one   Foo" is stored as "one Foo" and still gives two parts.
      String[] parts = StringUtil.tokenize( restriction, ' ' );
      if (parts.length != 2)
      {
        return "invalid restriction \"" + restriction + "\"";
      }
      if (!LEGAL_FLAG_TYPES.contains( parts[0]))
      {
        return "invalid restriction type \"" + parts[0] + "\"; available types are (" + StringUtils.join( LEGAL_FLAG_TYPES.iterator(), ", ") + ")";
      }

      // The flag name counts as found as soon as any collected iterator config declares it.
      boolean foundFlag = false;
      Iterator iteratorIt = iterators.iterator();
      while (iteratorIt.hasNext() && !foundFlag)
      {
        IteratorWidgetConfig iterator = (IteratorWidgetConfig)iteratorIt.next();
        if (iterator.hasFlag(parts[1]))
        {
          foundFlag = true;
          break;
        }
      }
      if (!foundFlag)
      {
        // No iterator declares the flag; leave it to the second pass context
        context.getSecondPassContext().registerToolbarFlag(this, parts[1]  );
      }
    }

    return null;
  }

  /**
   * Adds the given iterator config, then recurses into each iterator config found under its entry
   * config; a null start adds nothing. Example: a row iterator whose entry holds one input
   * iterator yields the outer config, then the inner one.
   */
  private void getAllIterators( List allIterators, IteratorWidgetConfig iteratorConfig )
  {
    if (iteratorConfig != null)
    {
      allIterators.add(iteratorConfig);
      List descendents = PCFElementConfigFindUtil.findDescendents(iteratorConfig.getEntryConfig(), IteratorWidgetConfig.class);
      for (int i = 0; i < descendents.size(); i++)
      {
        IteratorWidgetConfig config = (IteratorWidgetConfig)descendents.get(i);
        getAllIterators( allIterators, config );
      }
    }
  }

  /**
   * The render context is not consulted; the flags are returned as stored on the config.
   */
  public String getFlags(RenderContext context)
  {
    return getConfig().getFlags();
  }

  public String getTooltip()
  {
    return ExpressionUtil.asStringOrNull( getConfig().getTooltip(), this );
  }

  private ToolbarButtonWidgetConfig getConfig()
  {
    // Assumes the compiled element is a ToolbarButtonWidgetConfig.
    return (ToolbarButtonWidgetConfig) getCompiledElement();
  }

  /**
   * Finds the button's iterator: the first row or input iterator after this button.
   *
   * @return the iterator, or null if the button sits in an iterator entry that does not contain it.
   */
  protected IteratorWidget getIteratorWidget()
  {
    // The cached iterator is reused until it reports leave called; after that the search runs
    // again.
    if( _iteratorWidget == null || _iteratorWidget.isLeaveCalled() )
    {
      _iteratorWidget = (IteratorWidget)PCFElementFindUtil.findAfter( this, PCFElementByClassCriteria.ROW_OR_INPUT_ITERATOR_WIDGET );
      if( _iteratorWidget != null )
      {
        // The iterator must lie within the button's containing entry, if there is one

        final PCFElement containingEntry = PCFElementFindUtil.findAncestor(this, ENTRY_OF_ROW_OR_INPUT_ITERATOR);
        if( containingEntry != null )
        {
          // The found iterator is kept only if the button's enclosing entry is among its
          // ancestors, so it must sit inside that same entry. Otherwise the field is set to null,
          // and the next call searches afresh.
          if(PCFElementFindUtil.findAncestor(_iteratorWidget, new PCFElementFindCriteria()
          {
            public boolean isMatch( PCFElement pcfElement )
            {
              return pcfElement == containingEntry;
            }
          }) == null)
          {
            _iteratorWidget = null;
          }
        }
      }
    }
    return _iteratorWidget;
  }

  public int getNumEntriesPerColumn()
  {
    return getConfig().getNumEntriesPerColumn();
  }

  public boolean isFlatten()
  {
    return getConfig().isFlatten();
  }
}
