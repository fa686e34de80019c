package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.widget.Widget;

/**
 * A rule the entries of an iterator must keep; a broken rule is reported as a message.
 */
public interface UniquenessConstraint
{
  void validate( Widget containerWidget );
}
