/*
 * Holds shared WebImage constants, created once, in declaration order, when the class is first
 * loaded. Constants built with new take a path made of IMAGES_DIR plus a file name. Those built
 * through WebImage.get take only a bare file name. The constructors are called with two, three or
 * four arguments, and some pass a display key as the last argument.
 */
package com.elnovio.pl.web.render.html;

import com.elnovio.pl.system.locale.PLDisplayKeys;

/**
 *  Commonly used web images.
 */
public class ImageConstants
{
  /**
   * Prefix joined to each file name passed to a WebImage constructor here. Changing it moves every
   * such constant but leaves the WebImage.get ones untouched, since they get bare names.
   */
  public static final String IMAGES_DIR = "images/";


  /**
   * Built through the factory with a bare file name, unlike the constructor-built constants below.
   */
  public static final WebImage BLANK         = WebImage.get("trans_pixel.gif");
  public static final WebImage PILLMENU         = new WebImage(IMAGES_DIR + "pillmenu_right.gif", "12", "18");
  public static final WebImage FATAL_ICON       = new WebImage(IMAGES_DIR + "flag.gif", "16", "16");
  public static final WebImage ERROR_ICON       = new WebImage(IMAGES_DIR + "arrow1.gif", "10", "10");
  public static final WebImage WARNING_ICON     = new WebImage(IMAGES_DIR + "warn.gif", "15", "15");
  public static final WebImage INFO_ICON        = new WebImage(IMAGES_DIR + "info.gif", "16", "16");
  public static final WebImage TRASH_ICON       = new WebImage(IMAGES_DIR + "icon_trash.gif", "11", "11");
  public static final WebImage LOOKUP_ICON      = WebImage.get("search.gif");
  public static final WebImage NEW_ICON      = WebImage.get("new.gif");
  public static final WebImage SEARCH_ICON      = new WebImage(IMAGES_DIR + "menu_claim_search.gif", "13", "13");
  public static final WebImage UP_LINK_ICON    = new WebImage(IMAGES_DIR + "path_up.png", "16", "17");
  public static final WebImage NEXT_ON_ICON = new WebImage(IMAGES_DIR + "next_on.gif", "16", "17");
  public static final WebImage NEXT_OFF_ICON = new WebImage(IMAGES_DIR + "next_off.gif", "16", "17");
  public static final WebImage PREV_ON_ICON = new WebImage(IMAGES_DIR + "prev_on.gif", "16", "17");
  public static final WebImage PREV_OFF_ICON = new WebImage(IMAGES_DIR + "prev_off.gif", "16", "17");


  public static final WebImage SELECT_BUTTON      = new WebImage( IMAGES_DIR + "button_select.gif", "37", "13" );
  /**
   * Passes null for both arguments after the path, unlike the other three-argument constants,
   * which pass numeric strings.
   */
  public static final WebImage WEB_BUTTON_DROPDOWN   = new WebImage( IMAGES_DIR + "drop_button.gif", null, null );


  public static final WebImage WEB_BUTTON_CLOSE   = new WebImage( IMAGES_DIR + "calendar_close.png", "11", "11" );

  /**
   * The four sort images pass a PLDisplayKeys entry as a fourth constructor argument; the other
   * constants pass none.
   */
  public static final WebImage SORT_PRIMARY_ASCENDING = new WebImage( IMAGES_DIR + "up.png", "11", "8", PLDisplayKeys.Java_Web_Image_SortPrimaryAscending_AltText );
  public static final WebImage SORT_PRIMARY_DESCENDING = new WebImage( IMAGES_DIR + "down.png", "11", "8", PLDisplayKeys.Java_Web_Image_SortPrimaryDescending_AltText );

  public static final WebImage SORT_SECONDARY_ASCENDING = new WebImage( IMAGES_DIR + "up_small.png", "16", "8", PLDisplayKeys.Java_Web_Image_SortSecondaryAscending_AltText );
  public static final WebImage SORT_SECONDARY_DESCENDING = new WebImage( IMAGES_DIR + "down_small.png", "16", "8", PLDisplayKeys.Java_Web_Image_SortSecondaryDescending_AltText );

  public static final WebImage PATIENCE = new WebImage( IMAGES_DIR + "patience.gif",  "104", "79" );


  /**
   * Two-argument form: the second string equals the file's base name without extension.
   */
  public static final WebImage TREE_TABLE_COLLAPSE = new WebImage( IMAGES_DIR + "rowtree_collapse.gif", "rowtree_collapse");
  public static final WebImage TREE_TABLE_EXPAND = new WebImage( IMAGES_DIR + "rowtree_expand.gif", "rowtree_expand");


}
