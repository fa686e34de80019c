package com.elnovio.pl.web.navigator;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.menus.TabBarWidget;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.TextValueWidget;
import com.elnovio.pl.web.widget.TopLevelPanelName;
import com.elnovio.pl.web.widget.WidgetEvent;

import java.io.StringWriter;

/**
 * Text field whose submitted value is run as a quickjump command against the main frame's base
 * location.
 */
public class QuickjumpWidget<T extends QuickjumpWidgetConfig> extends TextValueWidget<T>
{
  @Override
  public Location getLocation()
  {
    return PLDependencies.getNavigator().getFrame( FrameId.MAIN ).getBaseLocation();
  }

  public QuickjumpWidget( T config )
  {
    super( config );
  }

  @Override
  public void widgetEvent_internal( WidgetEvent event )
  {
    QuickjumpWidgetEvent jEvent = (QuickjumpWidgetEvent) event;
    // Trimming stops a leading space from producing an empty command name and trailing spaces from
    // adding arguments.
    String eventParam = jEvent.getEventParam() != null ?
      jEvent.getEventParam().trim() :
      "";
    QuickjumpConfig config = PLDependencies.getQuickjumpConfig();
    // With no config registered the event is ignored.
    if ( config != null )
    {
      StringWriter out = new StringWriter();
      // Whatever the command writes to out is not used afterward. Failures surface as exceptions
      // from evaluateCommand.
      config.evaluateCommand( eventParam, out );
    }
  }

  /**
   * The QuickJump widget is hidden when the tab bar hides it or when there are no commands registered in the system.
   * Check that hidden state here, too, so auto-focus will not activate a hidden quickjump widget automatically following
   * shortcut key processing.
   */
  @Override
  public boolean isWidgetVisible( final boolean renderedOnly, final RenderContext renderContext, Boolean parentEditable )
  {
    TabBarWidget tb = PLDependencies.getNavigator().getTabBar();
    if( tb != null && tb.isHideQuickJump() )
    {
      return false;
    }

    QuickjumpConfig quickjumpConfig = PLDependencies.getQuickjumpConfig();
    // Hidden when no commands are registered.
    return quickjumpConfig != null && !quickjumpConfig.getAllCommands().isEmpty();
  }

  /**
   * Allows shortcut key registration unconditionally.
   */
  @Override
  protected boolean shouldRegisterShortcut( RenderContext context )
  {
    return true;
  }

  @Override
  public TopLevelPanelName getTopLevelPanelName()
  {
    return TopLevelPanelName.NORTH;
  }
}
