/*
 * Looks up mime types by name or file extension for their extension, description and icon, and
 * lists all types; it is startable.
 */
package com.elnovio.pl.system.document;

import com.elnovio.pl.system.dependency.Startable;

import java.util.List;

public interface MimeTypeManager extends Startable
{
  List getAllMimeTypes();
  String getFileExtension( String mimeType );
  String getDescription( String mimeType );
  String getMimeType( String fileExtension );
  String getIcon( String mimeType );
}
