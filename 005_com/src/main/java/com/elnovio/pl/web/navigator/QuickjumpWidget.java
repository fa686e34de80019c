/*
 * A single-line text widget whose submitted text is passed to the shared quickjump configuration
 * and run as a command. It has no bound value and always registers a keyboard shortcut. It reports
 * the main frame's base location as its own. It is visible only when the tab bar allows quickjump
 * and at least one command is configured.
 */
package com.elnovio.pl.web.navigator;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.menus.TabBarWidget;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.TextValueWidget;
import com.elnovio.pl.web.widget.WidgetEvent;

import java.io.StringWriter;

public class QuickjumpWidget<T extends QuickjumpWidgetConfig> extends TextValueWidget<T> {

  @Override
  public Location getLocation() {
    return PLDependencies.getNavigator().getFrame( FrameId.MAIN ).getBaseLocation();
  }

  @Override
  protected boolean shouldHaveValue() {
    return false;
  }

  public QuickjumpWidget(T config) {
    super(config);
  }

  @Override
  public void widgetEvent_internal(WidgetEvent event) {
    // The cast throws ClassCastException for any other event type; a null parameter becomes an
    // empty string, so evaluateCommand always receives non-null, trimmed text.
    QuickjumpWidgetEvent jEvent = (QuickjumpWidgetEvent) event;
    String eventParam = (jEvent.getEventParam() != null) ? jEvent.getEventParam().trim() : "";
    QuickjumpConfig config = PLDependencies.getQuickjumpConfig();
    if (config != null) {
      // Anything the command writes goes into this local writer and is dropped when the method
      // returns.
      StringWriter out = new StringWriter();
      config.evaluateCommand(eventParam, out);
    }
  }

  /** Hidden when the tab bar hides quickjump or when no commands are configured. */
  @Override
  public boolean isWidgetVisible( final boolean renderedOnly, final RenderContext renderContext, Boolean parentEditable )
  {
    TabBarWidget tb = PLDependencies.getNavigator().getTabBar();
    // The tab bar setting is checked first; with no tab bar the decision rests only on the command
    // list.
    if( tb != null && tb.isHideQuickJump() )
    {
      return false;
    }
    
    QuickjumpConfig quickjumpConfig = PLDependencies.getQuickjumpConfig();
    return quickjumpConfig != null && !quickjumpConfig.getAllCommands().isEmpty();
    
  }

  /**
   * @return true if this widget should register a keyboard shortcut in the current context/mode.
   */
  @Override
  protected boolean shouldRegisterShortcut( RenderContext context )
  {
    return true;
  }

}
