package gw.solr.utils;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

    /**
     * Class represents parsed update in an incoming (streamed) json format
     * Messages consist of a document type line (urn of a concrete document type),
     * \n separator, and a JSON message itself.
     */
    public final class SolrUpdateMessage implements IGosuClassObject {

        // the Gosu runtime must be initialised before the class is used
        static {
            Bootstrap.init();
        }

        public static final char SEPARATOR = '\n';

        String _docType;
        String _jsonPayload;

        /**
         * Common constructor
         *
         * @param dt  document type specified in a message
         * @param jpl inner JSON payload
         */
        SolrUpdateMessage(String dt, String jpl) {
            this._docType = dt;
            this._jsonPayload = jpl;
        }

        /**
         * Creates a structured update message (one level deep) from incoming wire format
         * <pre>
         * 'DocType'\n"Json'
         * </pre>
         *
         * @param msg string containing document type and message payload
         * @return SolrUpdateMessage structured
         */
        public static SolrUpdateMessage parse(String msg) {
            // The split happens at the first newline only. Any later newlines stay in the JSON
            // payload.
            int splitIndex = msg.indexOf(SEPARATOR);
            if (splitIndex == -1) {
                // Input without a newline is rejected.
                throw sneakyThrow(new Exception("Unable to determine document type in Solr update message."));
            }
            // A leading newline would mean an empty document type, so that is rejected too. An
            // empty payload, as in "type\n", is accepted.
            if (splitIndex == 0) {
                throw sneakyThrow(new Exception("No document type for Solr update message."));
            }
            String dt = msg.substring(0, splitIndex);
            // When the separator is the last character, this is the empty string rather than out
            // of range.
            String pl = msg.substring(splitIndex + 1);
            return new SolrUpdateMessage(dt, pl);
        }

        public String getDocType() {
            return _docType;
        }

        public void setDocType(String docType) {
            this._docType = docType;
        }

        public String getJsonPayload() {
            return _jsonPayload;
        }

        public void setJsonPayload(String jsonPayload) {
            this._jsonPayload = jsonPayload;
        }

        public String toString() {
            return "DocType: " + _docType + "\nMessage: " + _jsonPayload;
        }

        public IType getIntrinsicType() {
            return GosuRuntimeMethods.getType(this);
        }

        // rethrows any throwable without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast is erased, so the original exception is thrown as is, undeclared.
            throw (T) thrown;
        }

    }
