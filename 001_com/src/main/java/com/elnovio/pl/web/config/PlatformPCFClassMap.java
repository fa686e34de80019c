/*
 * Builds the platform's fixed class table as soon as an instance is made, using register methods
 * inherited from PCFClassMapImpl. The constructor fills four groups in a set sequence: element
 * classes (some under explicit names, some paired with value widgets), printer-to-widget pairs,
 * action listener classes keyed by strings, and two exception classes. Node package lookup is
 * separate: getNodePackages merges the package from the overridable getAppNodePackage hook with
 * one fixed schema package. Subclasses extend the table by overriding the protected register
 * methods or by supplying an app node package.
 */
package com.elnovio.pl.web.config;

import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.web.action.HTTPActionListener;
import com.elnovio.pl.web.action.HTTPSActionListener;
import com.elnovio.pl.web.action.JavaScriptActionListener;
import com.elnovio.pl.web.action.LogoutActionListener;

/**
 * Only the constructor and getNodePackages fix behaviour; everything else here is data handed to
 * the inherited register calls, so adding a class usually means adding one call in the matching
 * group.
 */
public class PlatformPCFClassMap extends PCFClassMapImpl
{
  /**
   * Protected, so only subclasses or code in this package can create an instance; all registration
   * happens here, before any other method of the object is called.
   */
  protected PlatformPCFClassMap()
  {
    // Three of these four methods are protected and not final, so a subclass override is
    // dispatched from here while the superclass constructor is still running, before the
    // subclass's own field initializers execute; an override must not rely on subclass fields.
    registerPCFElementClasses();
    registerPrinterClasses();
    // registerActionListenerClasses is private, so this call always reaches the version below no
    // matter what a subclass overrides.
    registerActionListenerClasses();
    registerMiscClasses();
  }

  /**
   * Three forms of call appear here: a class alone, a class with an explicit name string, and the
   * list-cell or input forms that take a name and a value widget class. The same class may be
   * passed several times with different names, so each name, not each class, is one entry.
   */
  protected void registerPCFElementClasses()
  {
    registerElementClass(com.elnovio.pl.web.navigation.page.Page.class);
    registerElementClass(com.elnovio.pl.web.navigation.page.Popup.class);
    registerElementClass(com.elnovio.pl.web.navigation.workspace.Worksheet.class);
    registerElementClass(com.elnovio.pl.web.navigation.workspace.Scope.class);
    registerElementClass(com.elnovio.pl.web.navigation.screen.ScreenWidget.class);
    registerElementClass(com.elnovio.pl.web.navigation.screen.ScreenRefWidget.class);
    registerElementClass(com.elnovio.pl.web.navigation.page.Code.class);
    registerElementClass(com.elnovio.pl.web.navigation.wizard.Wizard.class);
    registerElementClass(com.elnovio.pl.web.navigation.wizard.WizardStep.class);
    registerElementClass(com.elnovio.pl.web.navigation.wizard.WizardStepSet.class);
    registerElementClass(com.elnovio.pl.web.navigation.wizard.WizardStepSetRef.class);
    registerElementClass(com.elnovio.pl.web.navigation.wizard.WizardStepGroup.class);
    registerElementClass(com.elnovio.pl.web.navigation.wizard.WizardStepGroupRef.class);
    registerElementClass(com.elnovio.pl.web.navigation.wizard.PopupWizard.class);
    registerElementClass(com.elnovio.pl.web.navigation.wizard.NextConditionElement.class);
    registerElementClass(com.elnovio.pl.web.navigation.wizard.WizardStepIterator.class);
    registerElementClass(com.elnovio.pl.web.navigation.EntryPoint.class);
    registerElementClass(com.elnovio.pl.web.navigation.EntryPointParameter.class);
    registerElementClass(com.elnovio.pl.web.navigation.ExitPoint.class);
    registerElementClass(com.elnovio.pl.web.navigation.page.TemplatePage.class);
    // Forward is passed with a name equal to its own simple class name, unlike most calls in this
    // method, which pass the class alone.
    registerElementClass(com.elnovio.pl.web.navigation.Forward.class, "Forward");
    registerElementClass(com.elnovio.pl.web.navigation.ForwardConditionElement.class);
    registerElementClass(com.elnovio.pl.web.navigation.LocationGroup.class);
    registerElementClass(com.elnovio.pl.web.navigation.LocationRefElement.class);
    registerElementClass(com.elnovio.pl.web.navigation.LocationRefIteratorWidget.class);
    registerElementClass(com.elnovio.pl.web.navigation.ExitPointParameter.class);
    registerElementClass(com.elnovio.pl.web.navigation.workspace.WebMessageWorksheet.class);
    // This Constructor is the navigation package class, not java.lang.reflect.Constructor; it is
    // passed under the name LocationEntryPoint, which differs from its class name.
    registerElementClass(com.elnovio.pl.web.navigation.Constructor.class, "LocationEntryPoint");
    registerElementClass(com.elnovio.pl.web.symbol.VariableElement.class);
    registerElementClass(com.elnovio.pl.web.symbol.RequireElement.class);
    registerElementClass(com.elnovio.pl.web.menus.TabBarWidget.class);
    registerElementClass(com.elnovio.pl.web.menus.TabBarUnsavedWorkWidget.class);
    registerElementClass(com.elnovio.pl.web.menus.TabBarLinkWidget.class);
    registerElementClass(com.elnovio.pl.web.menus.TabBarLogoutWidget.class);
    registerElementClass(com.elnovio.pl.web.action.HiddenLinkWidget.class);
    registerElementClass(com.elnovio.pl.web.menus.TabWidget.class);
    registerElementClass(com.elnovio.pl.web.menus.MenuActionsWidget.class);
    registerElementClass(com.elnovio.pl.web.menus.AcceleratedMenuActionsWidget.class);
    registerElementClass(com.elnovio.pl.web.menus.MenuLinksWidget.class);
    registerElementClass(com.elnovio.pl.web.menus.MenuItemWidget.class);
    registerElementClass(com.elnovio.pl.web.menus.MenuHeaderWidget.class);
    registerElementClass(com.elnovio.pl.web.menus.MenuIconWidget.class);
    registerElementClass(com.elnovio.pl.web.menus.MenuItemIteratorWidget.class);
    registerElementClass(com.elnovio.pl.web.menus.MenuItemDividerWidget.class, "MenuItemDivider");
    registerElementClass(com.elnovio.pl.web.menus.MenuItemSetRefWidget.class);
    registerElementClass(com.elnovio.pl.web.menus.MenuItemSetWidget.class);
    registerElementClass(com.elnovio.pl.web.menus.MenuItemTreeWidget.class);
    registerElementClass(com.elnovio.pl.web.search.SearchItemWidget.class);
    registerElementClass(com.elnovio.pl.web.menus.MenuTreeWidget.class);
    registerElementClass(com.elnovio.pl.web.menus.PickerMenuItemWidget.class);
    // MenuItemIteratorWidget was already passed without a name a few lines above; this second call
    // adds it again under AddMenuItemIterator.
    registerElementClass(com.elnovio.pl.web.menus.MenuItemIteratorWidget.class, "AddMenuItemIterator");
    registerElementClass(com.elnovio.pl.web.panel.PanelRefWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.PanelRowWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.PanelColumnWidget.class);
    // IteratorWidget is passed three times in this method, as PanelIterator here, CardIterator and
    // InputIterator further down, so changing that class affects all three names.
    registerElementClass(com.elnovio.pl.web.iterator.IteratorWidget.class, "PanelIterator");
    registerElementClass(com.elnovio.pl.web.panel.PanelSetWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.card.CardWidget.class);
    registerElementClass(com.elnovio.pl.web.search.SearchPanelWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.PanelDividerWidget.class);
    registerElementClass(com.elnovio.pl.web.treeview.TreeViewPanelWidget.class);
    registerElementClass(com.elnovio.pl.web.treeview.TreeViewWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.VerbatimWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.InfoBarWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.InfoBarElementWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.AlertBarWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.card.CardViewWidget.class, "CardViewPanel");
    registerElementClass(com.elnovio.pl.web.iterator.IteratorWidget.class, "CardIterator");
    registerElementClass(com.elnovio.pl.web.widget.MessagesWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.title.TitleBarWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.toolbar.CheckedValuesToolbarButtonWidget.class);
    registerElementClass(com.elnovio.pl.web.menus.CheckedValuesMenuItemWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.toolbar.ToolbarWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.toolbar.ToolbarButtonWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.toolbar.ToolbarButtonSetRefWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.toolbar.ToolbarButtonSetWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.toolbar.ToolbarFlagElement.class);
    registerElementClass(com.elnovio.pl.web.panel.toolbar.ToolbarDividerWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.toolbar.ToolbarInputWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.toolbar.ToolbarFilterWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.toolbar.ToolbarFilterOptionElement.class);
    registerElementClass(com.elnovio.pl.web.panel.toolbar.ToolbarFilterOptionGroupElement.class);
    registerElementClass(com.elnovio.pl.web.panel.toolbar.EditButtonsWidget.class);
    // The same add-button class backs both AddButton and AddMenuItem; the remove-button class has
    // only the single RemoveButton name.
    registerElementClass(com.elnovio.pl.web.panel.toolbar.IteratorAddButtonWidget.class, "AddButton");
    registerElementClass(com.elnovio.pl.web.panel.toolbar.IteratorAddButtonWidget.class, "AddMenuItem");
    registerElementClass(com.elnovio.pl.web.panel.toolbar.IteratorRemoveButtonWidget.class, "RemoveButton");
    registerElementClass(com.elnovio.pl.web.panel.toolbar.IteratorButtonsWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.toolbar.TreeButtonsWidget.class);
    registerElementClass(com.elnovio.pl.web.panel.toolbar.PickerToolbarButtonWidget.class);
    registerElementClass(com.elnovio.pl.web.navigation.wizard.WizardButtonsRefWidget.class, "WizardButtons");
    registerElementClass(com.elnovio.pl.web.listview.ListViewWidget.class, "ListViewPanel");
    registerElementClass(com.elnovio.pl.web.iterator.IteratorSortElement.class);
    registerElementClass(com.elnovio.pl.web.listview.RowIteratorWidget.class);
    registerElementClass(com.elnovio.pl.web.listview.RowTreeWidget.class);
    registerElementClass(com.elnovio.pl.web.listview.RowWidget.class);
    registerElementClass(com.elnovio.pl.web.listview.ColumnHeaderElement.class);
    registerElementClass(com.elnovio.pl.web.listview.ColumnFooterElement.class);
    registerElementClass(com.elnovio.pl.web.listview.cells.CellIteratorWidget.class);
    // One CellWidget class serves three names: Cell, ContentCell and DocumentIconCell.
    registerElementClass(com.elnovio.pl.web.listview.cell.CellWidget.class, "Cell");
    registerElementClass(com.elnovio.pl.web.listview.cell.CellWidget.class, "ContentCell");
    registerElementClass(com.elnovio.pl.web.listview.cell.CellWidget.class, "DocumentIconCell");
    // The argument order is reversed from registerElementClass: the name comes first, then a value
    // widget class. Several value widgets here are shared with the input entries below, for
    // example DateValueWidget behind both DateCell and DateInput, so swapping a widget in one line
    // does not change the other mapping.
    registerListCellElement("CheckBoxCell", com.elnovio.pl.web.value.BooleanCheckboxValueWidget.class);
    registerListCellElement("DateCell", com.elnovio.pl.web.value.DateValueWidget.class);
    registerListCellElement("PrivacyCell", com.elnovio.pl.web.value.PrivacyValueWidget.class);
    registerListCellElement("OrgCell", com.elnovio.pl.web.value.OrganizationValueWidget.class);
    // PickerCell and PickerInput both use BasePickerValueWidget, which is also passed on its own
    // further down.
    registerListCellElement("PickerCell", com.elnovio.pl.web.value.BasePickerValueWidget.class);
    registerListCellElement("RadioButtonCell", com.elnovio.pl.web.value.RadioButtonValueWidget.class);
    registerListCellElement("RangeCell", com.elnovio.pl.web.value.ExpressionRangeValueWidget.class);
    registerListCellElement("RangeRadioCell", com.elnovio.pl.web.value.RangeRadioValueWidget.class);
    registerListCellElement("TextCell", com.elnovio.pl.web.value.TextValueWidget.class);
    registerListCellElement("TextAreaCell", com.elnovio.pl.web.value.TextAreaValueWidget.class);
    registerListCellElement("TypeKeyCell", com.elnovio.pl.web.value.TypeKeyValueWidget.class);
    registerListCellElement("ProgressCell", com.elnovio.pl.web.value.ProgressValueWidget.class);
    registerListCellElement("BarCell", com.elnovio.pl.web.value.BarValueWidget.class);
    registerListCellElement("CurrencyCell", com.elnovio.pl.web.value.CurrencyValueWidget.class);
    registerListCellElement("ButtonCell", com.elnovio.pl.web.value.ButtonValueWidget.class);
    registerElementClass(com.elnovio.pl.web.listview.RowSetWidget.class);
    registerElementClass(com.elnovio.pl.web.listview.RowSetRefWidget.class);
    registerElementClass(com.elnovio.pl.web.detailview.inputs.InputGroupWidget.class);
    registerElementClass(com.elnovio.pl.web.detailview.inputs.InputSetWidget.class);
    registerElementClass(com.elnovio.pl.web.detailview.inputs.InputSetRefWidget.class);
    // DetailViewWidget, like ListViewWidget above, is passed under a name ending in Panel rather
    // than its class name.
    registerElementClass(com.elnovio.pl.web.detailview.DetailViewWidget.class, "DetailViewPanel");
    registerElementClass(com.elnovio.pl.web.detailview.InputColumnWidget.class);
    // InputSectionWidget is passed twice, once as a header and once as a footer section, so one
    // class backs both names.
    registerElementClass(com.elnovio.pl.web.detailview.InputSectionWidget.class, "InputHeaderSection");
    registerElementClass(com.elnovio.pl.web.detailview.InputSectionWidget.class, "InputFooterSection");
    registerElementClass(com.elnovio.pl.web.detailview.ChoiceWidget.class);
    registerElementClass(com.elnovio.pl.web.iterator.IteratorWidget.class, "InputIterator");
    registerElementClass(com.elnovio.pl.web.detailview.InputDividerWidget.class);
    registerElementClass(com.elnovio.pl.web.detailview.inputs.ListViewInputWidget.class);
    registerElementClass(com.elnovio.pl.web.detailview.LabelWidget.class);
    registerElementClass(com.elnovio.pl.web.detailview.IFrameWidget.class, "IFramePanel");
    registerElementClass(com.elnovio.pl.web.detailview.inputs.InputWidget.class);
    // From here to HiddenInput, InputWidget is passed under ten names, and one more,
    // DocumentFilePathInput, comes near the end of the method, so eleven named entries plus the
    // unnamed one share this class.
    registerElementClass(com.elnovio.pl.web.detailview.inputs.InputWidget.class, "BulletPointTextInput");
    registerElementClass(com.elnovio.pl.web.detailview.inputs.InputWidget.class, "ContentInput");
    registerElementClass(com.elnovio.pl.web.detailview.inputs.InputWidget.class, "DocumentDetailsFileInput");
    registerElementClass(com.elnovio.pl.web.detailview.inputs.InputWidget.class, "DocumentScript");
    registerElementClass(com.elnovio.pl.web.detailview.inputs.InputWidget.class, "ReadOnlyDocumentScript");
    registerElementClass(com.elnovio.pl.web.detailview.inputs.InputWidget.class, "PreFormattedTextInput");
    registerElementClass(com.elnovio.pl.web.detailview.inputs.InputWidget.class, "RegionCountySelectorPicker");
    registerElementClass(com.elnovio.pl.web.detailview.inputs.InputWidget.class, "RegionStateSelectorPicker");
    registerElementClass(com.elnovio.pl.web.detailview.inputs.InputWidget.class, "BooleanDropdownInput");
    registerElementClass(com.elnovio.pl.web.detailview.inputs.InputWidget.class, "HiddenInput");
    // ButtonInputWidget gets the name LoginSubmitButton here and is also the first argument of the
    // two-class registerInputElement call below.
    registerElementClass(com.elnovio.pl.web.detailview.inputs.ButtonInputWidget.class, "LoginSubmitButton");
    registerElementClass(com.elnovio.pl.web.detailview.inputs.ConfirmPasswordInputWidget.class);
    registerElementClass(com.elnovio.pl.web.action.LinkWidget.class);
    registerElementClass(com.elnovio.pl.web.action.LinkIteratorWidget.class);
    registerElementClass(com.elnovio.pl.web.action.PickerLinkWidget.class);
    registerElementClass(com.elnovio.pl.web.action.ButtonWidget.class);
    // Each input name is paired with the value widget that supplies its value; the names end in
    // Input, matching how the cell names above end in Cell.
    registerInputElement("BooleanRadioInput", com.elnovio.pl.web.value.BooleanValueWidget.class);
    registerInputElement("CheckBoxInput", com.elnovio.pl.web.value.BooleanCheckboxValueWidget.class);
    registerInputElement("PickerInput", com.elnovio.pl.web.value.BasePickerValueWidget.class);
    registerInputElement("DateCriterionChoiceInput", com.elnovio.pl.web.value.DateCriterionChoiceValueWidget.class);
    registerInputElement("DateInput", com.elnovio.pl.web.value.DateValueWidget.class);
    registerInputElement("PrivacyInput", com.elnovio.pl.web.value.PrivacyValueWidget.class);
    registerInputElement("DocumentTemplateInput", com.elnovio.pl.web.document.DocumentTemplatePickerWidget.class);
    registerInputElement("MessagePayloadInput", com.elnovio.pl.web.value.TextValueWidget.class);
    registerInputElement("OrgInput", com.elnovio.pl.web.value.OrganizationValueWidget.class);
    registerInputElement("RangeRadioInput", com.elnovio.pl.web.value.RangeRadioValueWidget.class);
    registerInputElement("RangeInput", com.elnovio.pl.web.value.ExpressionRangeValueWidget.class);
    registerInputElement("CheckBoxGroupInput", com.elnovio.pl.web.value.CheckboxGroupRangeValueWidget.class);
    registerInputElement("TextAreaInput", com.elnovio.pl.web.value.TextAreaValueWidget.class);
    // TextValueWidget backs three input names in this block, MessagePayloadInput, TextInput and
    // PasswordInput, as well as TextCell above.
    registerInputElement("TextInput", com.elnovio.pl.web.value.TextValueWidget.class);
    registerInputElement("ProgressInput", com.elnovio.pl.web.value.ProgressValueWidget.class);
    registerInputElement("BarInput", com.elnovio.pl.web.value.BarValueWidget.class);
    registerInputElement("PasswordInput", com.elnovio.pl.web.value.TextValueWidget.class);
    registerInputElement("TypeKeyInput", com.elnovio.pl.web.value.TypeKeyValueWidget.class);
    registerInputElement("TypeKeyRadioInput", com.elnovio.pl.web.value.TypeKeyRadioValueWidget.class);
    registerInputElement("TypeKeyCheckBoxGroupInput", com.elnovio.pl.web.value.CheckboxGroupTypeKeyValueWidget.class);
    registerInputElement("CurrencyInput", com.elnovio.pl.web.value.CurrencyValueWidget.class);
    registerInputElement("NoteBodyInput", com.elnovio.pl.web.note.NoteBodyValueWidget.class);
    // This overload takes an element class instead of a name as its first argument;
    // ButtonValueWidget here is the same value widget used for ButtonCell.
    registerInputElement(com.elnovio.pl.web.detailview.inputs.ButtonInputWidget.class, com.elnovio.pl.web.value.ButtonValueWidget.class);
    registerInputElement(com.elnovio.pl.web.panel.toolbar.ToolbarRangeInputWidget.class, com.elnovio.pl.web.value.ExpressionRangeValueWidget.class);
    // Some value widgets are also passed directly by class. Others used in the pairs above, such
    // as ProgressValueWidget, BarValueWidget and OrganizationValueWidget, are not passed on their
    // own in this method.
    registerElementClass(com.elnovio.pl.web.value.TextValueWidget.class);
    registerElementClass(com.elnovio.pl.web.value.PlainTextValueWidget.class);
    registerElementClass(com.elnovio.pl.web.value.PasswordValueWidget.class);
    registerElementClass(com.elnovio.pl.web.value.BooleanValueWidget.class);
    registerElementClass(com.elnovio.pl.web.value.TypeKeyValueWidget.class);
    registerElementClass(com.elnovio.pl.web.value.BooleanCheckboxValueWidget.class);
    registerElementClass(com.elnovio.pl.web.value.DateValueWidget.class);
    registerElementClass(com.elnovio.pl.web.value.PrivacyValueWidget.class);
    registerElementClass(com.elnovio.pl.web.value.CheckBoxValueWidget.class);
    registerElementClass(com.elnovio.pl.web.value.TextAreaValueWidget.class);
    registerElementClass(com.elnovio.pl.web.note.NoteBodyValueWidget.class);
    registerElementClass(com.elnovio.pl.web.config.pcftemplate.TemplateValueWidget.class);
    // The line-break widget gets the short name BR instead of its class name.
    registerElementClass(com.elnovio.pl.web.config.pcftemplate.TemplateValueLineBreakWidget.class, "BR");
    registerElementClass(com.elnovio.pl.web.value.ExpressionRangeValueWidget.class);
    registerElementClass(com.elnovio.pl.web.value.BasePickerValueWidget.class);
    registerElementClass(com.elnovio.pl.web.value.ChoiceRadioButtonValueWidget.class);
    registerElementClass(com.elnovio.pl.web.value.CurrencyValueWidget.class);
    registerElementClass(com.elnovio.pl.web.value.reflect.ReflectElement.class);
    registerElementClass(com.elnovio.pl.web.value.reflect.ReflectConditionElement.class);
    registerElementClass(com.elnovio.pl.web.navigator.QuickjumpWidget.class);
    registerElementClass(com.elnovio.pl.web.widget.TemplateWidget.class);
    // TemplateWidget is passed both without a name and as TemplatePanel, so it has two entries.
    registerElementClass(com.elnovio.pl.web.widget.TemplateWidget.class, "TemplatePanel");
    registerElementClass(com.elnovio.pl.web.graph.ChartWidget.class, "ChartPanel");
    // One ChartAxisElement class serves both DomainAxis and RangeAxis; the series and interval
    // elements each have one explicit name.
    registerElementClass(com.elnovio.pl.web.graph.ChartAxisElement.class, "DomainAxis");
    registerElementClass(com.elnovio.pl.web.graph.ChartAxisElement.class, "RangeAxis");
    registerElementClass(com.elnovio.pl.web.graph.DualAxisDataSeriesElement.class, "DualAxisDataSeries");
    registerElementClass(com.elnovio.pl.web.graph.DataSeriesElement.class, "DataSeries");
    registerElementClass(com.elnovio.pl.web.graph.MeterIntervalElement.class, "Interval");
    registerElementClass(com.elnovio.pl.web.auth.LoginPage.class);
    // This second batch of InputWidget entries is kept apart from the block above; it adds the
    // eleventh named entry for that class.
    registerElementClass(com.elnovio.pl.web.detailview.inputs.InputWidget.class, "DocumentFilePathInput");
    registerElementClass(com.elnovio.pl.web.document.DocumentLinkWidget.class);
    registerElementClass(com.elnovio.pl.web.action.ImageButtonWidget.class);
  }

  /**
   * Each call passes the printer class first and the widget class second. BlankPrinter is paired
   * with two widgets, the date criterion choice and the toolbar filter. CardWidgetPrinter and
   * LinkPrinter are nested classes of the widget they are paired with.
   */
  protected void registerPrinterClasses()
  {
    registerPrinterClassForWidgetClass(
      com.elnovio.pl.web.panel.card.CardWidget.CardWidgetPrinter.class,
      com.elnovio.pl.web.panel.card.CardWidget.class
      );
    registerPrinterClassForWidgetClass(
      com.elnovio.pl.web.action.LinkWidget.LinkPrinter.class,
      com.elnovio.pl.web.action.LinkWidget.class
      );
    registerPrinterClassForWidgetClass(
      com.elnovio.pl.web.print.BlankPrinter.class,
      com.elnovio.pl.web.value.DateCriterionChoiceValueWidget.class
      );
    // TemplateValueWidget is paired with the generic DefaultWidgetPrinter rather than a nested
    // printer of its own.
    registerPrinterClassForWidgetClass(
      com.elnovio.pl.web.print.DefaultWidgetPrinter.class,
      com.elnovio.pl.web.config.pcftemplate.TemplateValueWidget.class
      );
    registerPrinterClassForWidgetClass(
      com.elnovio.pl.web.print.BlankPrinter.class,
      com.elnovio.pl.web.panel.toolbar.ToolbarFilterWidget.class
      );
  }

  /**
   * Private, unlike the other three register methods, so a subclass cannot override or suppress
   * these four entries; the constructor always registers them.
   */
  private void registerActionListenerClasses()
  {
    // Each key is a distinct lower-case string paired with one listener class imported at the top
    // of the file.
    registerActionListenerClass("logout", LogoutActionListener.class);
    registerActionListenerClass("http", HTTPActionListener.class);
    registerActionListenerClass("https", HTTPSActionListener.class);
    registerActionListenerClass("javascript", JavaScriptActionListener.class);
  }

  /**
   * Exception classes go through a separate register call rather than the element, printer or
   * listener calls.
   */
  protected void registerMiscClasses()
  {
    registerMiscClass (InsufficientPermissionException.class);
    registerMiscClass (ConcurrentDataChangeException.class);
  }

  /**
   * The packages used to map node classes: the app's node package first,
   * then the platform schema package.
   */
  @Override
  public final String[] getNodePackages()
  {
    // Read once into a local so the hook is called a single time per call; because getNodePackages
    // is final, this hook is the only way a subclass changes the result.
    final String appNodePackage = getAppNodePackage();
    // A new two-element array is built on every call, so a caller that alters it does not affect
    // later calls. The length is always two: if a subclass returns "com.example.nodes" the result
    // is that string followed by the schema package, and with the default the first slot is null.
    return new String[]{
      // node package of the app (supplied by subclasses)
    appNodePackage,
      "com.elnovio.pl.web.schema.current"};
  }

  /**
   * The app's node package for this PCF class map; null unless a subclass supplies one.
   */
  public String getAppNodePackage() {
    // Returning null does not shorten the getNodePackages array; callers see a null first element
    // followed by the schema package.
    return null;
  }
}
