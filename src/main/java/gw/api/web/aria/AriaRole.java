package gw.api.web.aria;

/**
 * Enum for web role enums starting with a lowercase letter.
 *
 * All references to web roles should use this class.
 */
public enum AriaRole {
  /** Widget Roles (react to user input) */

  // alert, alertdialogue, button, cell
  alert,
  /**
   * Constant names are emitted unchanged as the role attribute through toString, so they must
   * match the role value exactly: button gives role="button". A constant whose name differs from
   * its role value overrides toString instead. Renaming or recasing a constant changes the
   * generated HTML.
   */
  alertdialogue {
    @Override
    public String toString() {
      return "alertdialog";
    }
  },
  button,
  cell,

  // checkbox, dialog, gridcell, link, log, marquee, menuitem, menuitemcheckbox, menuitemradio, option
  checkbox,
  dialog,
  gridcell,
  link,
  log,
  marquee,
  menuitem,
  menuitemcheckbox,
  menuitemradio,
  option,

  // progressbar, radio, scrollbar, slider, spinbutton, status, tab, tabpanel, textbox, timer, tooltip, treeitem
  progressbar,
  radio,
  scrollbar,
  slider,
  spinbutton,
  status,
  tab,
  tabpanel,
  textbox,
  timer,
  tooltip,
  treeitem,

  // combobox
  combobox,

  // grid, listbox, menu, menubar, radiogroup, table, tablist, tree, treegrid
  grid,
  listbox,
  menu,
  menubar,
  radiogroup,
  table,
  tablist,
  tree,
  treegrid,

  /** Document Structure Roles */

  // article, columnheader, definition, directory, document, group, heading, img, list, listitem
  article,
  columnheader,
  definition,
  directory,
  document,
  group,
  heading,
  img,
  list,
  listitem,

  // math, note, presentation, region, row, rowgroup, rowheader, separator, toolbar
  math,
  note,
  presentation,
  region,
  row,
  rowgroup,
  rowheader,
  separator,
  toolbar,

  /** Landmark Roles */
  application,
  banner,
  complementary,
  contentinfo,
  form,
  main,
  navigation,
  search,
  ;
}
