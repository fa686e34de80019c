/*
 * Value widget for a note body that reports no reflection details. It resolves document link ids
 * to Documents through the platform's document finder, and the renderer calls it once for each
 * $ccDocLink marker.
 */
package com.elnovio.pl.web.note;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.value.reflect.ReflectionDetails;

import entity.Document;

import java.util.Optional;

public class NoteBodyValueWidget<T extends NoteBodyValueWidgetConfig> extends ValueWidget<T>
{
  public NoteBodyValueWidget( T config )
  {
    super( config );
  }

  @Override
  public Optional<ReflectionDetails> calcReflectionDetails()
  {
    return Optional.empty();
  }

  public Document getDocument( String docLinkId )
  {
    return PLDependencies.getDocumentFinder().getDocumentFromDocLinkID(docLinkId);
  }

}
