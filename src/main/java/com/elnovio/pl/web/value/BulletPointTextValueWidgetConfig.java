/*
 * Bullet point text configuration; it adds nothing to the text base.
 */
package com.elnovio.pl.web.value;

public class BulletPointTextValueWidgetConfig extends TextValueWidgetConfig {

}
