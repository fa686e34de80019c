/*
 * Renders a widget inspector page through two template tags, "title" and "content", whose handlers
 * write HTML-like text straight to the render context. The content handler first shows the include
 * structure for each location on the main frame stack. For each location it prints the file name,
 * the page variables with their types and initial values, and a nested heading whenever a child
 * widget comes from a different file. It then prints the widget tree of the top location's screen
 * and, when there is one, of the active worksheet's screen. Each line is a "- " bullet indented
 * one space per nesting level. One instance is created on the first getInstance call.
 */
package com.elnovio.pl.web.internaltools;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.TopLevelPCFClassInfoProvider;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.template.AbstractTemplateValueProvider;
import com.elnovio.pl.web.render.template.RenderTemplateValueProvider;
import com.elnovio.pl.web.render.template.TemplateValueHandler;
import com.elnovio.pl.web.symbol.VariableElement;
import com.elnovio.pl.web.widget.Widget;

import gw.api.database.IQueryBeanResult;
import gw.lang.reflect.ClassUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.PropertyMethodFinder;
import gw.lang.reflect.java.IJavaType;
import gw.xml.FileNameAndLineNumber;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;

public class WidgetInspectorValueProvider extends AbstractTemplateValueProvider {

  private static WidgetInspectorValueProvider _instance = null;

  private WidgetInspectorValueProvider() {
    registerTag("title", new TemplateValueHandler() {
      public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
        renderContext.write("Widget Inspector: " + PLDependencies.getNavigator().getTopLocation().getTitle());
        return "";
      }

      public IType getReturnType() {
        return IJavaType.OBJECT;
      }
    });

    registerTag("content", new TemplateValueHandler() {
      public Object handleValue(RenderContext renderContext, RenderTemplateValueProvider valueProvider) {
        StringBuffer widgetData = new StringBuffer();
        widgetData.append("<br><b>Page Include Structure:</b><br>\n");
        LocationStack frame = PLDependencies.getNavigator().getFrame(FrameId.MAIN);
        // Each location in the main frame's stack gets its own include block, in the stack's
        // iteration order.
        for (Iterator iterator = frame.iterator(); iterator.hasNext();) {
          Location location = (Location) iterator.next();
          writeIncludeStructure(location, widgetData);
        }
        widgetData.append("\n</ul><br><br><b>Page Widget Structure:</b><br>\n");
        // The widget tree starts at depth 0 from the top location's screen; each level below adds
        // one space of indent.
        writeWidget(PLDependencies.getNavigator().getTopLocation().getScreen(), widgetData, 0);

        Location activeWorksheet = PLDependencies.getNavigator().getWorkspace().getActiveWorksheet();
        if (activeWorksheet != null) {
          widgetData.append("\n<br><br><b>Worksheet: ")
              .append(activeWorksheet.getTitle()).append("</b><br>\n");
          writeWidget(activeWorksheet.getScreen(), widgetData, 0);
        }
        renderContext.write(widgetData.toString());
        return "";
      }

      public IType getReturnType() {
        return IJavaType.OBJECT;
      }
    });

  }

  public static RenderTemplateValueProvider getInstance() {
    if (_instance == null) {
      _instance = new WidgetInspectorValueProvider();
    }
    return _instance;
  }

  /**
   * Writes one line per widget: its class name, its attributes and where it is defined. Any
   * Throwable while writing that line is replaced by an error note after whatever was already
   * appended. Its children are still visited afterwards, so one failing widget does not stop the
   * rest of the tree.
   */
  static void writeWidget(Widget widget, StringBuffer out, int indent) {
    try {
      writeIndent(out, indent);
      out.append("<b>").append(ClassUtil.getNameNoPackage(widget.getClass())).append("</b>");
      writeWidgetAttributes(widget, out);
      writeWidgetLineDef(widget, out);
      out.append("\n");
    } catch (Throwable t) {
      out.append("<b>Exception occurred writing ").append(widget).append("\n");
    }
    // Only children of type Widget are followed, each one level deeper.
    for (Iterator iterator = widget.iterateChildrenByType(Widget.class); iterator.hasNext();) {
      Widget child = (Widget) iterator.next();
      writeWidget(child, out, indent + 1);
    }
  }

  /**
   * The location's own file is written at indent 0, and its contents start at indent 1.
   */
  static void writeIncludeStructure(Location widget, StringBuffer out) {
    writeIndent(out, 0);
    final String file = getFileForWidget(widget);
    out.append("<b>").append(file).append("</b>");
    out.append("\n");
    recurseIncludeStructure(widget, out, 1);
    out.append("\n");
  }

  /**
   * Lists the variables of top-level elements, then recurses into child widgets. A child from the
   * same file, or one with no compiled file name, stays at the current indent. A child from
   * another file first gets its file name as a heading and is nested one level deeper. Example:
   * page A.pcf at indent 1 with a child from B.pcf writes " - B.pcf", then B's contents at indent
   * 2.
   */
  private static void recurseIncludeStructure(PCFElement widget, StringBuffer out, int indent) {
    final String file = getFileForWidget(widget);

    if (widget instanceof TopLevelPCFClassInfoProvider) {
      final TopLevelPCFClassInfoProvider prov = (TopLevelPCFClassInfoProvider)widget;
      final Collection<VariableElement> variableElements = prov.getVariables();
      for (VariableElement variableElement : variableElements) {
        CharSequence varName = variableElement.getName();
        writeIndent(out, indent);
        out.append("var <font color=\"#660e7a\">").append(varName).append("</font> : ").append(variableElement.getType());
        if ( variableElement.getValue() != null ) {
          out.append(" = <i>");
          writeJustTheValue(variableElement.getValue(), out);
          out.append("</i>");
        }
        out.append("\n");
      }
    }

    for (Iterator iterator = widget.iterateChildrenByType(Widget.class); iterator.hasNext();) {
      Widget child = (Widget) iterator.next();
      // A null compiled file name yields a null childFile, which is treated like the same file, so
      // no heading is written for it.
      final String childFile = child.getCompiledElement().getFileName() == null ? null : getFileForWidget(child);
      if ( childFile == null || file.equals(childFile) ) {
        recurseIncludeStructure(child, out, indent);
      } else {
        writeIndent(out, indent);
        out.append(childFile);
        out.append("\n");
        recurseIncludeStructure(child, out, indent+1);
      }
    }
  }

  /**
   * Never returns null; when there is no file information it returns "", so file.equals above
   * always has a receiver.
   */
  private static String getFileForWidget(PCFElement widget) {
    final FileNameAndLineNumber fileAndLineNumber = widget.getFileAndLineNumber();
    return fileAndLineNumber != null ? fileAndLineNumber.getFileName() : "";
  }

  /**
   * The anyWritten flag picks the separator: the first attribute is preceded by a space and later
   * ones by ", ". For example, an id and a label give ' id = "x", label = "Y"'.
   */
  private static void writeWidgetAttributes(Widget widget, StringBuffer out) {
    boolean anyWritten = false;
    String id = widget.getId();
    if (id != null) {
      writeWidgetAttribute("id", id, out, anyWritten);
      anyWritten = true;
    }
    if (widget.allowsRenderId()) {
      String renderId = widget.getRenderId(null);
      if (renderId != null) {
        writeWidgetAttribute("renderId", renderId, out, anyWritten);
        anyWritten = true;
      }
    }
    // The value attribute is read reflectively through a getter named getValue, only when the
    // widget's class has one.
    writeWidgetAttributeIfExists(widget, "value", "getValue", out, anyWritten);
    String label = widget.getLabel();
    if (label != null) {
      writeWidgetAttribute("label", label, out, anyWritten);
    }
  }

  private static void writeWidgetLineDef(Widget widget, StringBuffer out) {
    out.append("[Defined at ");
    out.append(widget.getFileAndLineNumber());
    out.append("]");
  }


  /**
   * Returns true when something was written, either the value or the exception thrown by the
   * getter. Returns false when there is no getter or the value is null.
   */
  private static boolean writeWidgetAttributeIfExists(Widget widget, String attributeName, String attributeGetter, StringBuffer out, boolean anyWritten) {
    Method getter = PropertyMethodFinder.getGetterMethodExplicit(widget.getClass(), attributeGetter);
    if (getter == null) {
      return false;
    } else {
      Object value;
      try {
        value = getter.invoke(widget);
      } catch (Exception e) {
        // The exception is passed in as the value, so writeJustTheValue renders it through its
        // Throwable branch as an ERROR note.
        writeWidgetAttribute(attributeName, e, out, anyWritten);
        return true;
      }
      if (value == null) {
        return false;
      } else {
        writeWidgetAttribute(attributeName, value, out, anyWritten);
        return true;
      }
    }
  }

  private static void writeWidgetAttribute(String name, Object value, StringBuffer out, boolean anyWritten) {
    out.append(anyWritten ? ", " : " ");
    out.append(name);
    out.append(" = ");
    writeJustTheValue(value, out);
  }

  /**
   * Chooses the format by runtime type, checked in order. Integers and booleans are written raw,
   * classes by simple name, throwables as an error note, expressions and method calls as their
   * code, and query results as "[Query]". Anything else is quoted and HTML-escaped; only this last
   * case is escaped.
   */
  private static void writeJustTheValue(Object value, StringBuffer out) {
    if (value instanceof Integer || value instanceof Boolean) {
      out.append(value.toString());
    } else if (value instanceof Class) {
      out.append(ClassUtil.getNameNoPackage((Class) value));
    } else if ( value instanceof Throwable ) {
      Throwable t = (Throwable) value;
      out.append("<i>ERROR: ").append(t.getClass()).append(" - ").append(t.getMessage()).append("</i>");
    } else if ( value instanceof GosuExpression ) {
      GosuExpression expr = (GosuExpression) value;
      out.append(expr.getExpressionString());
    } else if ( value instanceof BaseMethodCall ) {
      BaseMethodCall handler = (BaseMethodCall) value;
      out.append(handler.getCodeString());
    }else if ( value instanceof IQueryBeanResult ) {
      out.append("[Query]");
    } else {
      out.append('"').append(HTMLRenderUtil.escape(value.toString())).append('"');
    }
  }

  /**
   * Writes one space per level, then "- "; for example, indent 2 gives "  - ".
   */
  private static void writeIndent(StringBuffer out, int indent) {
    for (int i = 0; i < indent; i++) {
      out.append(' ');
    }
    out.append("- ");
  }
}
