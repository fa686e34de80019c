/*
 * Link action widget that holds an optional picker listener and pushes it down to child elements
 * that are picker listener delegates, both when the listener is set and when a child is added
 * later. A child that already has a listener keeps it. The nested printer writes the link to print
 * output: in a PDF context an icon is printed as an image, otherwise the label is printed if
 * non-null, and CSV output always uses the label.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.web.action.icon.IMinimizableWidgetWithIcon;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.navigation.PickerListener;
import com.elnovio.pl.web.navigation.PickerListenerDelegate;
import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;

public class LinkWidget<T extends LinkWidgetConfig> extends ActionWidget<T> implements PickerListenerDelegate,
  IMinimizableWidgetWithIcon<T>
{
  private PickerListener _pickerListener;

  public static class LinkPrinter extends DefaultWidgetPrinter {
    @Override
    protected void printBegin(PrintContext context, Widget widget) throws IOException
    {
      super.printBegin(context, widget);

      LinkWidget link = (LinkWidget)widget;
      WebImage icon = link.getIconAsWebImage();
      String label = link.getLabel();
      // An icon is printed as an image only for PDF output; other contexts fall back to the text
      // label even when an icon exists.
      if (icon != null)
      {
        if (context instanceof PdfPrintContext) {
          FOPRenderer renderer = (FOPRenderer) context.getPrintRenderer();
          renderer.printImage(icon);
        }
        else
        {
          outputLabel(context, label);
        }
      } else {
        outputLabel(context, label);
      }
    }

    @Override
    public void printBegin(CsvPrintContext context, Widget widget) throws IOException
    {
      super.printBegin(context, widget);

      String label = widget.getLabel();
      outputLabel(context, label);
    }

    private void outputLabel(PrintContext context, String label) throws IOException {
      if (label != null)
      {
        context.getPrintRenderer().print(label);
      }
    }
  }

  /**
   * Link renderers check this together with hasActionDefined before adding "gw-actionable" and the
   * disabled attribute, so a subclass returning false suppresses both.
   */
  protected boolean includeActionableCssClassIfNeeded()
  {
    return true;
  }

  public LinkWidget( T config )
  {
    super( config );
  }

  public boolean hasActionDefined()
  {
    return getActionListener()!= null;
  }

  @Override
  public PickerListener getPickerListener()
  {
    return _pickerListener;
  }

  @Override
  public void setPickerListener( PickerListener pickerListener )
  {
    _pickerListener = pickerListener;
    // Copies to the children already present; children added afterwards are covered by
    // addToChildren.
    for(int i = 0; i < getNumChildren(); i++)
    {
      PCFElement child = getChild(i);
      copyPickerListenerToChild(child);
    }
  }

  @Override
  protected void addToChildren( PCFElement element, int index )
  {
    super.addToChildren( element, index );
    copyPickerListenerToChild(element);
  }

  private void copyPickerListenerToChild( PCFElement element )
  {
    if(_pickerListener != null && element instanceof PickerListenerDelegate)
    {
      PickerListenerDelegate pickerListenerDelegate = (PickerListenerDelegate)element;
      // Only fills an empty slot, so calling setPickerListener again with a different listener
      // does not replace one copied earlier.
      if(pickerListenerDelegate.getPickerListener() == null)
      {
        pickerListenerDelegate.setPickerListener(_pickerListener);
      }
    }
  }
}
