/*
 * Lists every Ext JS component xtype with a fixed flag saying whether it holds a value, read
 * through isValue. Only accordionpanel overrides getDefaultChildType; every other constant
 * inherits the null default.
 */
package com.elnovio.pl.web.render.ext;

/**
 * Ext JS component xtypes, each marked as holding a value or not
 */
@SuppressWarnings({"unused"})
public enum ExtXType
{
  // Non-value components
  box(false),
  gbutton(false),
  glink(false),
  gsplitbutton(false),
  unsavedworkbutton(false),
  gtoolbar(false),
  gcontainer(false),
  gcolumns(false),
  tabpanel(false),
  templatepanel(false),
  templatevaluepanel(false),
  simplegrid(false),
  treepanel(false),
  rowtree(false),
  gmenuitem(false),
  component(false),
  container(false),
  webmsgs(false),
  dvcolumn(false),
  choice(false),
  accordionpanel(false)
  {
    // This constant-specific body makes accordionpanel return itself as its default child type.
    @Override
    public ExtXType getDefaultChildType (){
    return accordionpanel;
    }
  },
  noncollapsingpanel(false),

  // Mostly value components
  textfield(true),
  privacy(true),
  compositefield(true),
  checkbox(true),
  simplecombo(true),
  autocomplete(true),
  quickjump(true),
  searcher(true),
  multiselect(true),
  checkboxgroup(true),
  displayfield(true),
  hidden(true),
  radio(true),
  radiocolumn(true),
  radiogroup(true),
  rowcheckcolumn(true),
  textarea(true),
  datefield(true),
  timefield(true),
  datetimefield(true),
  itemselector(true),
  gfieldset(true),
  gprogress(true),
  gbarinput(true),
  gchart(false),
  readonlyselect(true),
  label(true),
  westpanel(true),
  southpanel(true),
  eastpanel(true),
  centerpanel(true),
  northpanel(true),
  gfile(true),
  gHiddenFile(true),
  calendarpanel(true),
  fieldcontainer(false),
  glvinput(false),
  gjicdate(true),
  gtablepanel(false),
  galertbar(false),
  gpagingpanel(false),
  menuseparator(false);

  // Set once per constant by the constructor argument, not by the group comments: gchart,
  // fieldcontainer and glvinput sit in the value group but hold false.
  private
  boolean _isValue;

  ExtXType(boolean isValue) {
    _isValue = isValue;
  }

  public boolean isValue() {
    return _isValue;
  }

  // Callers must handle null, which every constant except accordionpanel returns.
  public
  ExtXType getDefaultChildType() {
    return null;
  }
}
