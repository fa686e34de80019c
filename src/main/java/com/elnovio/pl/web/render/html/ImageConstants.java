/*
 * Holds the relative directory prefix joined to icon file names.
 */
package com.elnovio.pl.web.render.html;

public class ImageConstants
{
  public static final String IMAGES_DIR= "img/app/";
}
