package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.widget.WidgetConfig;

/**
 * A baby DivWidgetConfig
 *
 */
public class InputColumnWidgetConfig extends WidgetConfig
{
}
