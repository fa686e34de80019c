/*
 * Rebuilds an ActionListener from a compiled protobuf field by checking its three possible
 * payloads in a fixed order: a named custom listener type, a prefixed method and command pair, or
 * a Gosu action with an optional destination method. The first payload present wins, so a field
 * carrying more than one is read only by the earliest branch. A field carrying none throws
 * IllegalArgumentException. Custom types are mapped to concrete listener classes by
 * constructCustomActionListener.
 */
package com.elnovio.pl.web.config.compiler;

import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.action.CheckedValuesActionListener;
import com.elnovio.pl.web.action.CustomActionListenerType;
import com.elnovio.pl.web.action.GosuActionListener;
import com.elnovio.pl.web.action.HTTPActionListener;
import com.elnovio.pl.web.action.HTTPSActionListener;
import com.elnovio.pl.web.action.JavaScriptActionListener;
import com.elnovio.pl.web.action.LogoutActionListener;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;
import com.elnovio.pl.web.config.expression.GosuMethodHandle;
import com.elnovio.pl.web.listview.cell.HeaderCellFilterValueWidgetConfig;
import com.elnovio.pl.web.panel.CancelActionListener;
import com.elnovio.pl.web.panel.EditActionListener;
import com.elnovio.pl.web.panel.toolbar.EditButtonsWidgetConfig;
import com.elnovio.pl.web.panel.toolbar.IteratorAddActionListener;
import com.elnovio.pl.web.panel.toolbar.ToolbarFilterWidgetConfig;

public class ActionListenerSerializer implements FieldSerializer<ActionListener> {
  public CompiledFieldType expectedFieldType() {
    return CompiledFieldType.ActionListener;
  }

  public ActionListener deserializeValue(PCFElementConfig parent, CompiledPCFProtos.Field value) {
    if (value.hasCustomActionListener()) {
      String customType = value.getCustomActionListener().getType();
      return constructCustomActionListener(customType);
    } else if (value.hasPrefixedActionListener()) {
      String method = value.getPrefixedActionListener().getMethod();
      String command = value.getPrefixedActionListener().getCommand();
      // Method names are compared case-sensitively, so "JavaScript" falls through to the
      // UnsupportedOperationException below.
      if ("javascript".equals(method)) {
        return new JavaScriptActionListener(command);
      }
      if ("logout".equals(method)) {
        return new LogoutActionListener(command);
      }
      if ("http".equals(method)) {
        return new HTTPActionListener(command);
      }
      if ("https".equals(method)) {
        return new HTTPSActionListener(command);
      }
      throw new UnsupportedOperationException("Unexpected method " + method);
    } else if (value.hasGosuActionListener()) {
      CompiledPCFProtos.GosuActionListener pbActionListener = value.getGosuActionListener();
      String expressionClass = pbActionListener.getClazz();
      String expressionMethod = pbActionListener.getMethod();
      GosuMethodHandle actionMethodHandle = new GosuMethodHandle(expressionClass, expressionMethod, null);
      // The returned method info is discarded; the call runs at deserialization time only for its
      // effects on the handle.
      actionMethodHandle.getMethodInfo();
      GosuMethodHandle destinationMethodHandle = null;
      // The destination is optional; its method name is read only when a destination class is
      // present, otherwise the listener gets a null destination handle.
      if (pbActionListener.hasDestinationClass()) {
        String destinationClass = pbActionListener.getDestinationClass();
        String destinationMethod = pbActionListener.getDestinationMethod();
        destinationMethodHandle = new GosuMethodHandle(destinationClass, destinationMethod, null);
      }
      if (destinationMethodHandle != null) {
        destinationMethodHandle.getMethodInfo();
      }
      boolean simpleArgsOnly = pbActionListener.getSimpleArgsOnly();
      return new GosuActionListener(actionMethodHandle, destinationMethodHandle, simpleArgsOnly);
    }
    throw new IllegalArgumentException("No action listener child");
  }


  private ActionListener constructCustomActionListener(String type) {
    // Enum.valueOf throws IllegalArgumentException for a name that is not a
    // CustomActionListenerType constant, before the switch is reached.
    CustomActionListenerType customType = CustomActionListenerType.valueOf(type);
    switch (customType) {
      case CancelButton:
        return new CancelActionListener();
      case CheckedValues:
        return new CheckedValuesActionListener();
      case EditButton:
        return new EditActionListener();
      case HeaderCellFilterPOC:
        return new HeaderCellFilterValueWidgetConfig.HeaderCellFilterPOCActionListener();
      case IteratorAdd:
        return new IteratorAddActionListener();
      case PrintToolbarButton: {
        try {
          // This listener class is loaded by name at run time; a missing class or a failed
          // instantiation is wrapped in a RuntimeException.
          return (ActionListener) Class.
                  forName("com.elnovio.cc.web.print.PrintToolbarButtonWidgetConfig$PrintToolbarButtonActionListener").newInstance();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
      case ToolbarFilterPOC:
        return new ToolbarFilterWidgetConfig.ToolbarFilterPOCActionListener();
      case UpdateButton:
        return new EditButtonsWidgetConfig.UpdateListener();
      default:
        // Reached only for enum constants that have no case above.
        throw new IllegalArgumentException("Unexpected type " + type);
    }
  }
}
