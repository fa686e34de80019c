package com.elnovio.pl.domain.document.impl;

import com.elnovio.pl.domain.document.DocumentSecurityTypeSearchWrapper;
import com.elnovio.pl.domain.document.gen.DocumentSecurityTypeSearchWrapperStub;

/**
 *  This is a wrapper class for search security types, only used for search.
 *  It is passed to the document metadata source plugin's searchDocuments; the DocumentSecurityType typekey value
 *  reflects the security type of a document to be retrieved or will be null for documents without a security type.
 */
public class DocumentSecurityTypeSearchWrapperImpl extends DocumentSecurityTypeSearchWrapperStub 
									implements DocumentSecurityTypeSearchWrapper
{
}
