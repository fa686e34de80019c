/*
 * Produces a PDF by fetching the configured IPDFMergeHandler plugin and having it merge the
 * evaluated form field names and values into the template, timed under the EXECUTE profiler frame.
 * The merged bytes are wrapped in an in-memory stream, so the result needs no temp file.
 */
package gw.plugin.document.impl;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.document.DocumentContentsInfo;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IPDFMergeHandler;

import java.io.ByteArrayInputStream;

public class BaseServerSidePDFDocumentProductionImpl extends BaseServerSideDocumentProductionImpl
{

  @SuppressWarnings("rawtypes")
  @Override
  protected DocumentContentsInfo
    performDocumentCreation( final IDocumentTemplateDescriptor templateDescriptor, final String[] formFieldNames, final String[] formFieldValues ) {

    try ( ProfilerFrame fDocCreate = Profiler.push( EXECUTE ) ) {

      final IPDFMergeHandler mergeHandler = PLDependencies.getPluginConfig().getPlugin( IPDFMergeHandler.class );
      final byte[] results = mergeHandler.doPDFMerge( templateDescriptor, formFieldNames, formFieldValues );
      final DocumentContentsInfo documentContentsInfo = new DocumentContentsInfo( DocumentContentsInfo.ContentResponseType.DOCUMENT_CONTENTS,
          new ByteArrayInputStream( results ), null );
      // The constructor gets a null MIME type, and the response type is then set to
      // application/pdf whatever MIME type the descriptor declares.
      documentContentsInfo.setResponseMimeType( "application/pdf" );

      return documentContentsInfo;
    }
  }
}
