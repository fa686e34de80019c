package com.elnovio.pl.web.document;

import com.elnovio.pl.web.widget.Widget;

/**
 * read-only renderer for document script inputs, which are actually file inputs with some special javascript behavior
 *
 */
public class ReadOnlyDocumentScriptRenderer extends DocumentScriptRenderer
{
  /**
   * Always reports non-editable, so the inherited document script rendering runs in read-only
   * form.
   */
  protected boolean isEditable( Widget value )
  {
    return false;
  }
}
