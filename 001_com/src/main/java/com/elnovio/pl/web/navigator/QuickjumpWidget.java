/*
 * Server-side quickjump widget. When its event arrives, it trims the typed text and hands it to
 * the registered QuickjumpConfig for evaluation. It holds no value of its own, and it is shown
 * only when a config is registered and has at least one command.
 */
package com.elnovio.pl.web.navigator;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WriteEscape;
import com.elnovio.pl.web.value.TextValueWidget;
import com.elnovio.pl.web.widget.WidgetEvent;

import java.io.StringWriter;

public class QuickjumpWidget extends TextValueWidget {

  public Location getLocation() {
    return PLDependencies.getNavigator().getFrame(FrameId.MAIN).getBaseLocation();
  }

  @Override
  protected boolean shouldHaveValue() {
    return false;
  }

  public QuickjumpWidget(QuickjumpWidgetConfig config) {
    super(config);
  }

  public void widgetEvent_internal(WidgetEvent event) {
    QuickjumpWidgetEvent jEvent = (QuickjumpWidgetEvent) event;
    // Null becomes the empty string. Trimming matters because evaluation takes the command name as
    // the text before the first space: " foo" would yield an empty command name, while "foo"
    // yields "foo".
    String eventParam = jEvent.getEventParam() != null ?
            jEvent.getEventParam().trim() : "";

    QuickjumpConfig config = PLDependencies.getQuickjumpConfig();
    if (config != null) {
      StringWriter out = new StringWriter();
      config.evaluateCommand(eventParam, out);
    }
  }

  public void writeInvokeEventJS(RenderContext context, WriteEscape escape) {
    // The cast requires this widget to be rendered by QuickjumpRenderer; any other renderer throws
    // ClassCastException here.
    QuickjumpRenderer renderer = (QuickjumpRenderer) getRenderer();
    renderer.writeInvokeEventJS(this, context, escape);
  }

  public boolean isActionRendered(RenderContext context) {
    return true;
  }

  public boolean isWidgetVisible(boolean renderedOnly, RenderContext renderContext, Boolean parentEditable) {
    QuickjumpConfig quickjumpConfig = PLDependencies.getQuickjumpConfig();
    return quickjumpConfig != null && ! quickjumpConfig.getAllCommands().isEmpty();
  }
}
