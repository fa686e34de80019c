package com.elnovio.pl.web.iterator;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementGenerator;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.WebMessageContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Defines a single-column uniqueness constraint.
 *
 */
public class SingleColumnUniquenessConstraint implements UniquenessConstraint
{
  private final PCFElementGenerator _elementGenerator;

  /**
   * Constructs a new single-column uniqueness constraint.
   *
   * @param elementGenerator The selector for identifying the constrained column values, as generated from PCF compiled
   *                         in and injected.
   */
  public SingleColumnUniquenessConstraint( PCFElementGenerator elementGenerator )
  {
    _elementGenerator = elementGenerator;
  }

  /**
   * @param containerWidget The iterator or container panel on which to perform uniqueness validations.
   */
  public void validate( Widget containerWidget )
  {
    final WebMessageContext webMessageContext = containerWidget.getLocation().getWebMessageContext();
    // Candidates are widgets built from this generator that sit inside a non-blank entry and are
    // editable and available. Blank entries and read-only cells are never checked.
    List generatorWidgets = PCFElementFindUtil.findDescendentsByCriteria( containerWidget, new PCFElementFindCriteria()
    {
      public boolean isMatch( PCFElement pcfElement )
      {
        if( pcfElement instanceof Widget )
        {
          Widget widget = (Widget)pcfElement;
          return _elementGenerator == widget.getConfig() &&
                 PCFElementFindUtil.findAncestorByCriteria( widget, PCFElementByClassCriteria.NON_BLANK_ITERATOR_ENTRY_WIDGET ) != null &&
                 widget.isEditable( null ) &&
                 widget.isAvailable();
        }
        else
        {
          return false;
        }

      }
    } );

    // Values are keyed by their string form, so values that render the same string clash. Two null
    // strings also clash, since HashMap accepts a null key.
    Map values = new HashMap();
    for( ListIterator it = generatorWidgets.listIterator(); it.hasNext(); )
    {
      PCFElement generatorWidget = (PCFElement)it.next();
      // Only the first value widget under each generated widget is compared. Widgets without one
      // are skipped.
      ValueWidget valueWidget = PCFElementFindUtil.findDescendentByClass( generatorWidget, PCFElementByClassCriteria.VALUE_WIDGET );
      if( valueWidget != null )
      {
        String valueAsString = valueWidget.getCurrentValueAsString();

        // Note that the widgets identified here are the entry widget's children.  I.e. the ValueWidget is the candidate
        // for the clash as opposed to the IteratorWidget itself.
        ValueWidget existingValueWidget = (ValueWidget)values.put( valueAsString, valueWidget );

        if( existingValueWidget != null )
        {
          // If a uniqueness constraint clash is found, mark both the original and the duplicate as in error, so that the
          // user can fix them.
          Throwable validationException = new UserDisplayableException( new DisplayKey( "Java.Validation.IteratorWidget.UniqueConstraint" ), valueWidget.getLabel() );
          webMessageContext.addMessage( new WebMessage( valueWidget, validationException ) );
          // The earlier widget is skipped when it already reports itself invalid.
          if( existingValueWidget.isValid( true ) )
          {
            webMessageContext.addMessage( new WebMessage( existingValueWidget, validationException ) );
          }
        }
      }
    }
  }

}
