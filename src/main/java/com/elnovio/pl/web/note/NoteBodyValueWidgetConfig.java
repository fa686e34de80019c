/*
 * Configuration type for the note body widget; it adds nothing to ValueWidgetConfig.
 */
package com.elnovio.pl.web.note;

import com.elnovio.pl.web.value.ValueWidgetConfig;

public class NoteBodyValueWidgetConfig extends ValueWidgetConfig
{
}
