package com.elnovio.pl.web.navigator.commands;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.detailview.LabelWidget;
import com.elnovio.pl.web.detailview.inputs.InputWidget;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.RenderContextImpl;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Finds the leaf widgets of the page whose rendered content matches the
 * regular expression given as the argument to this command.
 * <p/>
 * Leaf widgets are InputWidgets, LabelWidgets and widgets with no children
 * or with a single childless child.
 * <p/>
 * It takes the following parameters:
 * regexp [-p]
 * <p/>
 * regexp - the regular expression to match against
 * -p - also print the matched content
 */
public class FindCommand extends SuCommand {
  /**
   * Declared but not read anywhere in this class.
   */
  private static final int MAX_FIND_BUFFER_SIZE = 1000;
  private static final List KNOWN_WIDGETS;

  static {
    // Instances or subclasses of these types always count as leaves, whatever their children.
    KNOWN_WIDGETS = Arrays.asList(new Class[]{
        InputWidget.class,
        LabelWidget.class,
    });
  }

  public FindCommand(String displayName) {
    super(displayName);
  }

  /**
   * Only the regexp, or the regexp plus one flag, is accepted. Any other count produces no output
   * at all.
   */
  private boolean areArgsValid(String[] args) {
    return (args.length == 1 || args.length == 2);
  }

  @Override
  public void evaluate(String commandText, String[] args, final Navigator navigator, Location topLocation, Writer out) {

    if (!areArgsValid(args)) {
      return;
    }
    // String.matches must match the whole string, so the pattern is wrapped to act as a substring
    // search. For example, "Claim" becomes ".*Claim.*".
    String expressionToMatch = ".*" + args[0] + ".*";

    // "-p" is found at any position, so the regexp itself must be args[0].
    boolean printHtml = ArrayUtils.contains(args, "-p");


    List leaves = PCFElementFindUtil.findDescendents(topLocation, new PCFElementFindCriteria() {
      /**
       * Checks to see if the PCFWidget is a suitable leaf node (i.e. it is
       * an Input or label, or has at most one childless child)
       *
       * @param widget The widget to check
       * @return true if the widget is a leaf, false otherwise
       */
      @Override
      public boolean isMatch(PCFElement widget) {
        // Non-Widget elements are rejected here, so the cast to Widget in the loop below always
        // holds.
        if (!(widget instanceof Widget)) {
          return false;
        }
        for (Iterator iterator = KNOWN_WIDGETS.iterator(); iterator.hasNext();) {
          Class aClass = (Class) iterator.next();
          if (aClass.isAssignableFrom(widget.getClass())) {
            return true;
          }
        }
        // A widget counts as a leaf when it has no children, or one child with none of its own.
        if (widget.getNumChildren() == 0) {
          return true;
        } else if (widget.getNumChildren() == 1 && widget.getChild(0).getNumChildren() == 0) {
          return true;
        }

        return false;
      }
    });

    for (Iterator iterator = leaves.iterator(); iterator.hasNext();) {
      Widget widget = (Widget) iterator.next();
      StringWriter renderOut = new StringWriter();
      RenderContext ctx = new RenderContextImpl(renderOut, null);
      try {
        // A widget that throws while rendering is still matched against whatever it wrote before
        // failing.
        widget.render(ctx);
      } catch (Throwable t) {
        t.printStackTrace();
      }
      // '.' does not match line terminators by default, so newlines are flattened to spaces for
      // the ".*" wrap to work.
      String renderedWidget = renderOut.toString().replace('\n', ' ');
      if (renderedWidget.matches(expressionToMatch)) {
        printMatch(out, widget, printHtml, HTMLRenderUtil.escape(renderedWidget));
      }
    }

    if (out.toString().length() == 0) {
      write(out, "Did not find element matching pattern " + HTMLRenderUtil.escape(args[0]));
    }
  }

  private void printMatch(Writer out, PCFElement element, boolean printContent, String content) {
    write(out, "[");
    // Class.toString gives "class a.b.Name", and this keeps only the part after the last '.'.
    String elementClass = element.getClass().toString();
    write(out, elementClass.substring(elementClass.lastIndexOf(".") + 1));
    write(out, " - ");
    write(out, element.getFileAndLineNumber().toString());
    write(out, "] matched ");

    if (printContent) {
      write(out, " on content:  \n\n");
      write(out, "&nbsp;&nbsp;");
      write(out, content);
      write(out, "\n\n");
    }

    write(out, "\n");
  }


}
