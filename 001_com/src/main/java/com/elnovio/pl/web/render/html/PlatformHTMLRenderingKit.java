/*
 * Builds and holds the HTML rendering kit's lookup tables, which map tag names, input tag names
 * and widget classes to renderer objects. registerRenderers fills the tables. Every registration
 * goes through getRendererInstance, which creates each renderer class once with its no-argument
 * constructor and caches it, so one instance serves every key it is registered under. When no tag
 * or widget class is given, the key is derived from the renderer's class name. The three tables
 * are inherited fields that this class only writes. registerRenderers must run before any other
 * call, since it creates the instance cache, and unregisterRenderers discards that cache together
 * with the main template renderer.
 */
package com.elnovio.pl.web.render.html;

import EDU.oswego.cs.dl.util.concurrent.ConcurrentReaderHashMap;

import com.elnovio.pl.web.AbstractRenderingKit;
import com.elnovio.pl.web.action.ButtonRenderer;
import com.elnovio.pl.web.action.HiddenLinkRenderer;
import com.elnovio.pl.web.action.ImageButtonRenderer;
import com.elnovio.pl.web.action.LinkRenderer;
import com.elnovio.pl.web.admin.messaging.MessagePayloadValueRenderer;
import com.elnovio.pl.web.auth.LoginSubmitButtonRenderer;
import com.elnovio.pl.web.config.pcftemplate.TemplateValueLineBreakRenderer;
import com.elnovio.pl.web.config.pcftemplate.TemplateValueRenderer;
import com.elnovio.pl.web.detailview.ChoiceRenderer;
import com.elnovio.pl.web.detailview.DetailViewRenderer;
import com.elnovio.pl.web.detailview.IFrameRenderer;
import com.elnovio.pl.web.detailview.InputColumnRenderer;
import com.elnovio.pl.web.detailview.InputDividerRenderer;
import com.elnovio.pl.web.detailview.InputSectionRenderer;
import com.elnovio.pl.web.detailview.LabelRenderer;
import com.elnovio.pl.web.detailview.inputs.ConfirmPasswordInputWidget;
import com.elnovio.pl.web.detailview.inputs.HiddenInputRenderer;
import com.elnovio.pl.web.detailview.inputs.InputGroupCheckBoxValueRenderer;
import com.elnovio.pl.web.detailview.inputs.InputGroupCheckboxValueWidget;
import com.elnovio.pl.web.detailview.inputs.InputGroupRenderer;
import com.elnovio.pl.web.detailview.inputs.InputRenderer;
import com.elnovio.pl.web.detailview.inputs.InputSetRefWidget;
import com.elnovio.pl.web.detailview.inputs.InputSetWidget;
import com.elnovio.pl.web.detailview.inputs.PanelInputRenderer;
import com.elnovio.pl.web.document.DocumentActionLinkRenderer;
import com.elnovio.pl.web.document.DocumentDetailsFileValueRenderer;
import com.elnovio.pl.web.document.DocumentFilePathRenderer;
import com.elnovio.pl.web.document.DocumentIconRenderer;
import com.elnovio.pl.web.document.DocumentLinkWidget;
import com.elnovio.pl.web.document.DocumentScriptRenderer;
import com.elnovio.pl.web.document.ReadOnlyDocumentScriptRenderer;
import com.elnovio.pl.web.graph.ChartRenderer;
import com.elnovio.pl.web.graph.ChartWidget;
import com.elnovio.pl.web.iterator.IteratorEntryCheckBoxRenderer;
import com.elnovio.pl.web.iterator.IteratorEntryRenderer;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorFooterWidget;
import com.elnovio.pl.web.iterator.IteratorHeaderWidget;
import com.elnovio.pl.web.iterator.IteratorPagingRenderer;
import com.elnovio.pl.web.iterator.IteratorRenderer;
import com.elnovio.pl.web.listview.ListViewIteratorRenderer;
import com.elnovio.pl.web.listview.ListViewRenderer;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.listview.RowRenderer;
import com.elnovio.pl.web.listview.RowSetRefWidget;
import com.elnovio.pl.web.listview.RowSetWidget;
import com.elnovio.pl.web.listview.cell.CellRenderer;
import com.elnovio.pl.web.listview.cell.HeaderCellValueRenderer;
import com.elnovio.pl.web.listview.cell.SumValueRenderer;
import com.elnovio.pl.web.menus.AcceleratedMenuActionsRenderer;
import com.elnovio.pl.web.menus.MenuActionsRenderer;
import com.elnovio.pl.web.menus.MenuIconRenderer;
import com.elnovio.pl.web.menus.MenuItemDividerRenderer;
import com.elnovio.pl.web.menus.MenuItemRenderer;
import com.elnovio.pl.web.menus.MenuItemSetRefWidget;
import com.elnovio.pl.web.menus.MenuItemSetWidget;
import com.elnovio.pl.web.menus.MenuLinksRefWidget;
import com.elnovio.pl.web.menus.MenuLinksRenderer;
import com.elnovio.pl.web.menus.MenuTreeRenderer;
import com.elnovio.pl.web.menus.SubMenuLinksRenderer;
import com.elnovio.pl.web.menus.SwitchCalendarMenuItemRenderer;
import com.elnovio.pl.web.menus.TabBarLinkRenderer;
import com.elnovio.pl.web.menus.TabBarRenderer;
import com.elnovio.pl.web.menus.TabBarUnsavedWorkRenderer;
import com.elnovio.pl.web.navigation.ActiveWizardMenuItemRenderer;
import com.elnovio.pl.web.navigation.PagingRenderer;
import com.elnovio.pl.web.navigation.TabRenderer;
import com.elnovio.pl.web.navigation.TabsRenderer;
import com.elnovio.pl.web.navigation.screen.ScreenRefWidget;
import com.elnovio.pl.web.navigation.screen.ScreenRenderer;
import com.elnovio.pl.web.navigation.screen.TopLevelRenderer;
import com.elnovio.pl.web.navigation.wizard.WizardButtonsWidget;
import com.elnovio.pl.web.navigation.wizard.WizardMenuLinkRenderer;
import com.elnovio.pl.web.navigation.wizard.WizardMenuLinksRenderer;
import com.elnovio.pl.web.navigation.wizard.WizardStep;
import com.elnovio.pl.web.navigation.wizard.WizardStepSet;
import com.elnovio.pl.web.navigation.workspace.WorksheetCloseAllButtonRenderer;
import com.elnovio.pl.web.navigation.workspace.WorksheetTabBarRenderer;
import com.elnovio.pl.web.navigation.workspace.WorksheetTabRenderer;
import com.elnovio.pl.web.navigator.QuickjumpRenderer;
import com.elnovio.pl.web.navigator.QuickjumpWidget;
import com.elnovio.pl.web.note.NoteBodyValueRenderer;
import com.elnovio.pl.web.panel.AbstractSectionRefWidget;
import com.elnovio.pl.web.panel.AlertBarRenderer;
import com.elnovio.pl.web.panel.InfoBarElementRenderer;
import com.elnovio.pl.web.panel.InfoBarRenderer;
import com.elnovio.pl.web.panel.PanelColumnRenderer;
import com.elnovio.pl.web.panel.PanelDividerRenderer;
import com.elnovio.pl.web.panel.PanelRenderer;
import com.elnovio.pl.web.panel.PanelRowRenderer;
import com.elnovio.pl.web.panel.PanelSetWidget;
import com.elnovio.pl.web.panel.VerbatimRenderer;
import com.elnovio.pl.web.panel.card.CardRenderer;
import com.elnovio.pl.web.panel.card.CardTabWidget;
import com.elnovio.pl.web.panel.card.CardTabsWidget;
import com.elnovio.pl.web.panel.card.CardViewWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelRenderer;
import com.elnovio.pl.web.panel.title.BreadcrumbLinkRenderer;
import com.elnovio.pl.web.panel.title.TitleBarRenderer;
import com.elnovio.pl.web.panel.title.UpLinkButtonRenderer;
import com.elnovio.pl.web.panel.toolbar.AbstractToolbarButtonsWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarButtonRenderer;
import com.elnovio.pl.web.panel.toolbar.ToolbarButtonSetRefWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarButtonSetWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarDividerRenderer;
import com.elnovio.pl.web.panel.toolbar.ToolbarInputRenderer;
import com.elnovio.pl.web.panel.toolbar.ToolbarRangeInputWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarRenderer;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.search.SearchItemRenderer;
import com.elnovio.pl.web.search.SearchItemWidget;
import com.elnovio.pl.web.search.SearchPanelRenderer;
import com.elnovio.pl.web.treeview.TreeViewPanelRenderer;
import com.elnovio.pl.web.treeview.TreeViewRenderer;
import com.elnovio.pl.web.value.BarValueRenderer;
import com.elnovio.pl.web.value.BasePickerValueWidget;
import com.elnovio.pl.web.value.BooleanCheckboxValueWidget;
import com.elnovio.pl.web.value.BooleanValueRenderer;
import com.elnovio.pl.web.value.BulletPointTextValueRenderer;
import com.elnovio.pl.web.value.ButtonValueRenderer;
import com.elnovio.pl.web.value.CheckBoxValueRenderer;
import com.elnovio.pl.web.value.CustomPickerValueRenderer;
import com.elnovio.pl.web.value.DateCriterionChoiceValueRenderer;
import com.elnovio.pl.web.value.DateValueRenderer;
import com.elnovio.pl.web.value.FileValueRenderer;
import com.elnovio.pl.web.value.GroupValueWidget;
import com.elnovio.pl.web.value.PasswordValueRenderer;
import com.elnovio.pl.web.value.PlainTextValueRenderer;
import com.elnovio.pl.web.value.PreFormattedTextValueRenderer;
import com.elnovio.pl.web.value.ProgressValueRenderer;
import com.elnovio.pl.web.value.RadioButtonValueRenderer;
import com.elnovio.pl.web.value.RangeRadioValueRenderer;
import com.elnovio.pl.web.value.RangeValueWidget;
import com.elnovio.pl.web.value.SelectValueRenderer;
import com.elnovio.pl.web.value.TextAreaValueWidget;
import com.elnovio.pl.web.value.TextValueRenderer;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.MessagesRenderer;
import com.elnovio.pl.web.widget.TemplateRenderer;
import com.elnovio.pl.web.widget.Widget;

import gw.lang.reflect.ClassUtil;

public class PlatformHTMLRenderingKit extends AbstractRenderingKit
{
  /**
   * Cache from renderer Class to its single WidgetRenderer instance. Reads take no lock, and
   * inserts are guarded in getRendererInstance. It is null until registerRenderers runs and null
   * again after unregisterRenderers.
   */
  private ConcurrentReaderHashMap _rendererInstances;
  /**
   * Taken from the same cache as every other registration, so any later TopLevelRenderer lookup
   * returns this very object.
   */
  private TopLevelRenderer _mainTemplateRenderer;

  /**
   * Fills the inherited tag, input-tag and widget-class tables. Calling it again replaces the
   * cache, so every renderer is created anew. A registration throws RuntimeException when its
   * renderer cannot be built or is not a WidgetRenderer, or, for the name-derived form, when no
   * matching widget class exists. That exception ends the method, so the registrations after it
   * never happen.
   */
  @Override
  public void registerRenderers()
  {
    // The cache must exist before the first getRendererInstance call on the next line, which would
    // otherwise dereference null.
    _rendererInstances = new ConcurrentReaderHashMap();
    // If TopLevelRenderer cannot be instantiated, getRendererInstance returns null and this field
    // stays null; nothing is thrown here.
    _mainTemplateRenderer = (TopLevelRenderer) getRendererInstance( TopLevelRenderer.class );

    // Generic entry for the Widget class itself; the subclasses listed later get their own
    // entries.
    registerRendererClass( WidgetRenderer.class, Widget.class );
    // These keys are markup tag names, stored in the tag table rather than the widget-class table.
    registerRendererClass( DocumentFilePathRenderer.class, "DocumentFilePathInput" );
    registerRendererClass( HiddenInputRenderer.class, "HiddenInput" );
    registerRendererClass( MenuItemRenderer.class, "AddMenuItem" );
    registerRendererClass( TemplateValueLineBreakRenderer.class, "BR" );


    // Value renderers keyed by input tag. The one-argument form derives the tag, so
    // MessagePayloadValueRenderer is stored under MessagePayloadInput.
    registerValueRenderer( BulletPointTextValueRenderer.class );
    registerValueRenderer( MessagePayloadValueRenderer.class );
    // One renderer class can serve several tags. Both entries point to the same cached
    // SelectValueRenderer, which RangeValueWidget also receives further down.
    registerValueRenderer( SelectValueRenderer.class, "BooleanDropdownInput" );
    registerValueRenderer( SelectValueRenderer.class, "CheckBoxGroupInput" );
    // Registered under the derived tag RangeRadioInput and under two explicit tags, all sharing
    // one instance.
    registerValueRenderer( RangeRadioValueRenderer.class );
    registerValueRenderer( RangeRadioValueRenderer.class, "RangeRadioCell" );
    registerValueRenderer( RangeRadioValueRenderer.class, "TypeKeyRadioInput" );
    registerValueRenderer( ButtonValueRenderer.class );
    registerValueRenderer( ButtonValueRenderer.class, "ButtonCell" );
    registerValueRenderer( CheckBoxValueRenderer.class );
    registerValueRenderer( CheckBoxValueRenderer.class, "CheckBoxCell" );
    registerValueRenderer( PreFormattedTextValueRenderer.class );
    // Named explicitly because the derived tag would be DocumentIcon rather than DocumentIconCell.
    registerValueRenderer( DocumentIconRenderer.class, "DocumentIconCell" );
    registerValueRenderer( DocumentDetailsFileValueRenderer.class );
    registerValueRenderer( DocumentScriptRenderer.class ) ;
    registerValueRenderer( ReadOnlyDocumentScriptRenderer.class ) ;
    // PasswordValueRenderer is registered again further down by widget-name convention, and both
    // tables then hold this same instance.
    registerValueRenderer( PasswordValueRenderer.class ) ;
    registerValueRenderer( LoginSubmitButtonRenderer.class, "LoginSubmitButton") ;
    registerValueRenderer( NoteBodyValueRenderer.class ) ;

    // Explicit widget-class pairs. These cover widgets whose names do not follow the
    // Renderer-to-Widget convention and widgets that share the generic WidgetRenderer.
    registerRendererClass( PanelRenderer.class, AbstractSectionRefWidget.class );
    registerRendererClass( PanelDividerRenderer.class );
    registerRendererClass( WidgetRenderer.class, AbstractToolbarButtonsWidget.class );
    registerRendererClass( CustomPickerValueRenderer.class, BasePickerValueWidget.class ) ;
    registerRendererClass( CheckBoxValueRenderer.class, BooleanCheckboxValueWidget.class ) ;
    registerRendererClass( TabRenderer.class, CardTabWidget.class ) ;
    registerRendererClass( TabsRenderer.class, CardTabsWidget.class ) ;
    registerRendererClass( WidgetRenderer.class, CardViewWidget.class );
    registerRendererClass( WidgetRenderer.class, ConfirmPasswordInputWidget.class ) ;
    registerRendererClass( DocumentActionLinkRenderer.class, DocumentLinkWidget.class ) ;
    registerRendererClass( TextValueRenderer.class, GroupValueWidget.class );
    registerRendererClass( WidgetRenderer.class, InputSetRefWidget.class );
    registerRendererClass( WidgetRenderer.class, InputSetWidget.class );
    registerRendererClass( WidgetRenderer.class, IteratorEntryWidget.class );
    registerRendererClass( WidgetRenderer.class, IteratorFooterWidget.class );
    registerRendererClass( WidgetRenderer.class, IteratorHeaderWidget.class );
    registerRendererClass( WidgetRenderer.class, MenuItemSetRefWidget.class );
    registerRendererClass( WidgetRenderer.class, MenuItemSetWidget.class );
    registerRendererClass( SubMenuLinksRenderer.class, MenuLinksRefWidget.class );
    registerRendererClass( WidgetRenderer.class, PanelSetWidget.class );
    // QuickjumpRenderer is registered again by convention further down, which resolves to this
    // same QuickjumpWidget class and the same cached instance.
    registerRendererClass( QuickjumpRenderer.class, QuickjumpWidget.class );
    registerRendererClass( SelectValueRenderer.class, RangeValueWidget.class ); 
    registerRendererClass( ListViewIteratorRenderer.class, RowIteratorWidget.class );
    registerRendererClass( WidgetRenderer.class, RowSetRefWidget.class );
    registerRendererClass( WidgetRenderer.class, RowSetWidget.class );
    registerRendererClass( WidgetRenderer.class, ScreenRefWidget.class );
    registerRendererClass( SearchItemRenderer.class, SearchItemWidget.class );
    registerRendererClass( TabBarLinkRenderer.class );
    registerRendererClass( TextValueRenderer.class, TextAreaValueWidget.class );
    registerRendererClass( WidgetRenderer.class, ToolbarButtonSetRefWidget.class );
    registerRendererClass( WidgetRenderer.class, ToolbarButtonSetWidget.class );
    registerRendererClass( ToolbarInputRenderer.class, ToolbarRangeInputWidget.class );
    registerRendererClass( WidgetRenderer.class, ValueWidget.class );
    registerRendererClass( WidgetRenderer.class, WizardButtonsWidget.class );
    registerRendererClass( WidgetRenderer.class, WizardStep.class );
    registerRendererClass( WidgetRenderer.class, WizardStepSet.class );

    registerRendererClass( ChartRenderer.class, ChartWidget.class );

    // Convention-based registrations. Each one needs a class in the same package named like the
    // renderer, with Widget in place of Renderer; for example, TreeViewRenderer needs
    // com.elnovio.pl.web.treeview.TreeViewWidget. If that class is missing, registration stops
    // with RuntimeException.
    registerRendererClass( AlertBarRenderer.class );
    registerRendererClass( BooleanValueRenderer.class );
    registerRendererClass( BreadcrumbLinkRenderer.class );
    registerRendererClass( ButtonRenderer.class );
    registerRendererClass( CardRenderer.class );
    registerRendererClass( CellRenderer.class );
    registerRendererClass( CheckBoxValueRenderer.class ) ;
    registerRendererClass( ChoiceRenderer.class );
    registerRendererClass( DateCriterionChoiceValueRenderer.class );
    registerRendererClass( DateValueRenderer.class );
    registerRendererClass( DetailViewRenderer.class );
    registerRendererClass( FileValueRenderer.class );
    registerRendererClass( HeaderCellValueRenderer.class );
    registerRendererClass( HiddenLinkRenderer.class );
    registerRendererClass( IFrameRenderer.class );
    registerRendererClass( ImageButtonRenderer.class );
    registerRendererClass( InfoBarElementRenderer.class );
    registerRendererClass( InfoBarRenderer.class );
    registerRendererClass( InputColumnRenderer.class );
    registerRendererClass( InputDividerRenderer.class );
    registerRendererClass( InputSectionRenderer.class );
    registerRendererClass( InputRenderer.class );
    registerRendererClass( InputGroupRenderer.class );
    // Paired explicitly because the convention would look for InputGroupCheckBoxValueWidget, while
    // the widget class is spelled InputGroupCheckboxValueWidget.
    registerRendererClass( InputGroupCheckBoxValueRenderer.class, InputGroupCheckboxValueWidget.class ) ;
    registerRendererClass( IteratorEntryCheckBoxRenderer.class ) ;
    registerRendererClass( IteratorEntryRenderer.class );
    registerRendererClass( IteratorPagingRenderer.class );
    registerRendererClass( IteratorRenderer.class );
    registerRendererClass( QuickjumpRenderer.class ) ;
    registerRendererClass( LabelRenderer.class );
    registerRendererClass( LinkRenderer.class );
    registerRendererClass( ListDetailPanelRenderer.class );
    registerRendererClass( ListViewRenderer.class );
    registerRendererClass( MenuActionsRenderer.class );
    registerRendererClass( AcceleratedMenuActionsRenderer.class );
    registerRendererClass( MenuIconRenderer.class );
    registerRendererClass( MenuItemRenderer.class );
    registerRendererClass( ActiveWizardMenuItemRenderer.class );
    registerRendererClass( MenuItemDividerRenderer.class );
    registerRendererClass( MenuLinksRenderer.class );
    registerRendererClass( WizardMenuLinksRenderer.class );
    registerRendererClass( WizardMenuLinkRenderer.class );
    registerRendererClass( MenuTreeRenderer.class );
    registerRendererClass( MessagesRenderer.class );
    registerRendererClass( PagingRenderer.class );
    registerRendererClass( PanelColumnRenderer.class );
    registerRendererClass( PanelInputRenderer.class );
    registerRendererClass( PanelRowRenderer.class );
    registerRendererClass( PasswordValueRenderer.class ) ;
    registerRendererClass( PlainTextValueRenderer.class );
    registerRendererClass( RadioButtonValueRenderer.class );
    registerRendererClass( RowRenderer.class );
    registerRendererClass( ScreenRenderer.class );
    registerRendererClass( SearchPanelRenderer.class );
    registerRendererClass( SumValueRenderer.class );
    registerRendererClass( SwitchCalendarMenuItemRenderer.class );
    registerRendererClass( TabBarRenderer.class );
    registerRendererClass( TabBarUnsavedWorkRenderer.class );
    registerRendererClass( TemplateRenderer.class );
    registerRendererClass( TemplateValueRenderer.class );
    registerRendererClass( TextValueRenderer.class );
    registerRendererClass( ProgressValueRenderer.class );
    registerRendererClass( BarValueRenderer.class );
    registerRendererClass( TitleBarRenderer.class );
    registerRendererClass( ToolbarButtonRenderer.class );
    registerRendererClass( ToolbarDividerRenderer.class );
    registerRendererClass( ToolbarInputRenderer.class );
    registerRendererClass( ToolbarRenderer.class );
    registerRendererClass( TreeViewPanelRenderer.class );
    registerRendererClass( TreeViewRenderer.class );
    registerRendererClass( UpLinkButtonRenderer.class );
    registerRendererClass( VerbatimRenderer.class );
    registerRendererClass( WorksheetCloseAllButtonRenderer.class );
    registerRendererClass( WorksheetTabBarRenderer.class );
    registerRendererClass( WorksheetTabRenderer.class );
  }

  /**
   * Clears the inherited tables through the superclass, then drops the cache and the main
   * renderer. Afterwards getMainTemplateRenderer returns null, and getRendererInstance fails on
   * the null cache until registerRenderers runs again.
   */
  @Override
  protected void unregisterRenderers()
  {
    super.unregisterRenderers();
    _rendererInstances = null;
    _mainTemplateRenderer = null;
  }

  /**
   * Returns the shared renderer for rendererClass and creates it on first request. It returns null
   * when the class cannot be instantiated or has no accessible no-argument constructor. Such
   * failures are not cached, so a later call tries again. A class that is not a WidgetRenderer
   * fails the cast with ClassCastException, which the register methods turn into RuntimeException.
   */
  @Override
  public WidgetRenderer getRendererInstance( Class rendererClass )
  {
    // Fast path: a lock-free read of the cache, which avoids synchronising once a renderer exists.
    WidgetRenderer renderer = (WidgetRenderer) _rendererInstances.get( rendererClass );
    if( renderer == null )
    {
      // Locking on the cache itself serialises creation. The second lookup catches a renderer that
      // another thread stored while this one waited, so one class never gets two instances.
      synchronized( _rendererInstances )
      {
        renderer = (WidgetRenderer) _rendererInstances.get( rendererClass );
        if( renderer == null )
        {
          try
          {
            // Class.newInstance needs a no-argument constructor. The cast runs before the put, so
            // an object that is not a renderer is never cached.
            renderer = (WidgetRenderer) rendererClass.newInstance();
          }
          catch( InstantiationException e )
          {
            return null;
          }
          catch( IllegalAccessException e )
          {
            return null;
          }
          // Stored while the lock is still held, so any thread waiting at the synchronized block
          // finds this entry on its second lookup.
          _rendererInstances.put( rendererClass, renderer );
        }
        return renderer;
      }
    }
    return renderer;
  }

  /**
   * Returns the TopLevelRenderer created during registerRenderers. The result is null before
   * registration, after unregisterRenderers, or when that class could not be instantiated.
   */
  @Override
  public TopLevelRenderer getMainTemplateRenderer()
  {
    return _mainTemplateRenderer;
  }

  /**
   * Maps a markup tag name to the shared instance of rendererClass in the inherited tag table.
   */
  @Override
  protected void registerRendererClass( Class rendererClass, String tagName )
  {
    try 
    {
      WidgetRenderer renderer = getRendererInstance( rendererClass );
      if( renderer != null )
      {
        _renderersByTagName.put( tagName, renderer );
      }
      else
      {
        // A null from getRendererInstance means instantiation failed, and registration stops here
        // instead of skipping the entry.
        throw new RuntimeException( "HTMLRenderingKit: Couldn't instantiate " + rendererClass.getName() );
      }
    }
    catch( ClassCastException e )
    {
      // Reached when the cast in getRendererInstance fails; the message names the tag being
      // registered.
      throw new RuntimeException( "HTMLRenderingKit: Registered renderer class for " + tagName + " is not a WidgetRender", e );
    }
  }

  /**
   * Explicit widget-class pairing. Compared with the shared helper, the only addition is that the
   * widget's name appears in any cast-failure message.
   */
  @Override
  protected void registerRendererClass( Class rendererClass, Class widgetClass )
  {
    try
    {
      registerRendererClassByWidgetName( rendererClass, widgetClass );
    }
    catch( ClassCastException e )
    {
      throw new RuntimeException( "HTMLRenderingKit: Registered renderer class for " + widgetClass.getName() + " is not a WidgetRender", e );
    }
  }

  /**
   * Derives the widget class from the renderer's fully qualified name by removing a trailing
   * "Renderer" and appending "Widget". For example, com.elnovio.pl.web.panel.AlertBarRenderer
   * pairs with com.elnovio.pl.web.panel.AlertBarWidget in the same package. A name without the
   * suffix gets "Widget" appended to the whole name. A missing widget class fails registration
   * with RuntimeException rather than being skipped.
   */
  @Override
  protected void registerRendererClass( Class rendererClass )
  {
    String rendererClassName = rendererClass.getName();
    if( rendererClassName.endsWith( "Renderer" ) )
    {
      // The name is known to end with Renderer, so lastIndexOf lands on that suffix, and any
      // earlier occurrence inside the name is left intact.
      rendererClassName = rendererClassName.substring( 0, rendererClassName.lastIndexOf("Renderer") );
    }
    try
    {
      // Class.forName loads the derived fully qualified name. A missing class throws
      // ClassNotFoundException, which is handled below.
      registerRendererClassByWidgetName( rendererClass, Class.forName( rendererClassName + "Widget" ) );
    }
    catch( ClassCastException e )
    {
      throw new RuntimeException( "HTMLRenderingKit: Registered renderer class " + rendererClass.getName() + " is not a WidgetRender", e );
    }
    catch( ClassNotFoundException e )
    {
      // Uses the same message as a cast failure, but the wrapped cause tells the two cases apart.
      throw new RuntimeException( "HTMLRenderingKit: Registered renderer class " + rendererClass.getName() + " is not a WidgetRender", e );
    }
  }

  /**
   * Shared by both widget-class registration forms. It reuses or creates the renderer and stores
   * it under the widget's Class object, so the key is the Class itself, not a name string.
   */
  private void registerRendererClassByWidgetName( Class rendererClass, Class widgetClass )
  {
    WidgetRenderer renderer = getRendererInstance( rendererClass );
    if( renderer != null )
    {
      _renderersByWidgetClassName.put( widgetClass, renderer );
    }
    else
    {
      throw new RuntimeException( "HTMLRenderingKit: Couldn't instantiate " + rendererClass.getName() );
    }
  }

  /**
   * Maps an input tag name to the shared renderer instance in the inherited value-renderer table.
   * Failures are handled the same way as in the tag-name form.
   */
  @Override
  protected void registerValueRenderer( Class valueRendererClass, String inputTagName )
  {
    try 
    {
      WidgetRenderer renderer = getRendererInstance( valueRendererClass );
      if( renderer != null )
      {
        _valueRenderersByInputTagName.put( inputTagName, renderer );
      }
      else
      {
        throw new RuntimeException( "HTMLRenderingKit: Couldn't instantiate " + valueRendererClass.getName() );
      }
    }
    catch( ClassCastException e )
    {
      throw new RuntimeException( "HTMLRenderingKit: Registered value renderer class for " + inputTagName + " is not a WidgetRender", e );
    }
  }

  /**
   * Derives the input tag from the renderer's name without package, then registers the renderer
   * under that tag. The ValueRenderer test must come first because every such name also ends in
   * Renderer. For example, PasswordValueRenderer gives PasswordInput and NoteBodyValueRenderer
   * gives NoteBodyInput, while DocumentScriptRenderer only loses its suffix and gives
   * DocumentScript. A name with neither suffix is used unchanged.
   */
  @Override
  protected void registerValueRenderer( Class valueRendererClass )
  {
    String qName = ClassUtil.getNameNoPackage( valueRendererClass );
    if( qName.endsWith( "ValueRenderer" ) )
    {
      qName = qName.substring( 0, qName.length() - "ValueRenderer".length() );
      qName = qName + "Input";
    }
    else if( qName.endsWith( "Renderer" ) )
    {
      qName = qName.substring( 0, qName.length() - "Renderer".length() );
    }
    registerValueRenderer( valueRendererClass, qName );
  }
}
