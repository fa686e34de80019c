package com.elnovio.pl.json.filter;

import graphql.language.Document;
import graphql.parser.Parser;

 public class QLParser {

   /**
    * Parses GraphQL Query operations.
    *
    * @param query the query text, preprocessed before parsing
    * @return the parsed document, or the error raised while parsing
    */
   public static QLParseResult parse(String query) {
     // Any Exception, including one from preprocessing, comes back inside the result instead of
     // being thrown to the caller.
     try {
       Parser parser = new Parser();
       String qMod = QLUtils.queryProcessor(query);
       Document document = parser.parseDocument(qMod);
       return QLParseResult.of(document);
     } catch (Exception e) {
       return QLParseResult.ofError(e);
     }
   }
 }
