/*
 * Defines a link widget that holds an optional picker listener and passes it down to its child
 * elements. A listener set on the link is copied to every current child when set, and to each
 * child added later through addToChildren. Children that already have their own listener keep it.
 * The nested printer writes the link to print output: PDF prints the icon image when there is one,
 * and other outputs print the label text.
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

public class LinkWidget<T extends LinkWidgetConfig> extends ActionWidget<T> implements PickerListenerDelegate, IMinimizableWidgetWithIcon<T> {
  /**
   * Starts false until setAppendSpacer is called; this class only stores and returns it.
   */
  private boolean _appendSpacer = false;
  private PickerListener _pickerListener;

  public LinkWidget(T config) {
    super(config);
  }

  public boolean isAppendSpacer() {
    return _appendSpacer;
  }

  public void setAppendSpacer(boolean appendSpacer) {
    _appendSpacer = appendSpacer;
  }

  public boolean hasActionDefined() {
    return getActionListener() != null;
  }
  
  public PickerListener getPickerListener() {
    return _pickerListener;
  }

  /**
   * Setting null clears only this link's listener; children keep whatever listener they already
   * had, because the copy step does nothing when the link's listener is null.
   */
  public void setPickerListener(PickerListener pickerListener) {
    _pickerListener = pickerListener;
    for (int i = 0; i < getNumChildren(); i++) {
      copyPickerListenerToChild(getChild(i));
    }
  }

  @Override
  protected void addToChildren(PCFElement element, int index) {
    // The super call runs first, so the element is already a child when it receives the listener.
    super.addToChildren(element, index);
    copyPickerListenerToChild(element);
  }
  
  /**
   * The copy happens only when all three hold: this link has a listener, the child is a
   * PickerListenerDelegate, and the child has no listener yet. An existing child listener is never
   * overwritten.
   */
  private void copyPickerListenerToChild(PCFElement element){
    if (_pickerListener != null) {
      if (element instanceof PickerListenerDelegate) {
        PickerListenerDelegate pickerListenerDelegate = (PickerListenerDelegate)element;
        if (pickerListenerDelegate.getPickerListener() == null){
          pickerListenerDelegate.setPickerListener(_pickerListener);
        }
      }
    }
  }

  public static class LinkPrinter extends DefaultWidgetPrinter {
    @Override
    protected void printBegin(PrintContext context, Widget widget) throws IOException {
      super.printBegin(context, widget);
      LinkWidget link = (LinkWidget) widget;
      WebImage icon = link.getIconAsWebImage();
      String label = link.getLabel();
      // With an icon, a PDF context prints the image through its FOPRenderer, and every other
      // context falls back to the label. Without an icon, the label is always used.
      if (icon != null) {
        if (context instanceof PdfPrintContext) {
          FOPRenderer fopRenderer = (FOPRenderer) context.getPrintRenderer();
          fopRenderer.printImage(icon);
        } else {
          outputLabel(context, label);
        }
      } else {
        outputLabel(context, label);
      }
    }

    @Override
    public void printBegin(CsvPrintContext context, Widget widget) throws IOException {
      super.printBegin(context, widget);
      String label = widget.getLabel();
      outputLabel(context, label);
    }

    private void outputLabel(PrintContext context, String label) throws IOException {
      // A null label prints nothing, but an empty string is still passed to the renderer.
      if (label != null) {
        context.getPrintRenderer().print(label);
      }
    }
  }
}
