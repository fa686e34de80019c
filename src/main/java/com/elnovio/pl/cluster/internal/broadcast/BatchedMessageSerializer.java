package com.elnovio.pl.cluster.internal.broadcast;

import com.google.common.base.Function;
import com.google.common.collect.Maps;

import gw.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Helper class to serialize/deserialize batches of messages.
 *
 * <p>Batch binary layout:
 * <ul>
 * <li>Compression id written as byte</li>
 * <li>Compressed content containing an optional header followed by the message count and
 * the length-prefixed messages.</li>
 * </ul>
 * </p>
 */
public abstract class BatchedMessageSerializer {
    /**
     * Written as the first, uncompressed byte of every batch; fromBytes uses it to pick the
     * decompressor.
     */
    private final byte _compressionId;

    /**
     * Header writer.
     */
    public interface HeaderWriter {
        /**
         * Write header to the stream.
         *
         * @param dataOutputStream stream
         * @throws IOException on I/O error
         */
        void writerHeader(DataOutputStream dataOutputStream) throws IOException;
    }

    /**
     * Header reader.
     *
     * @param <H> header type
     */
    public interface HeaderReader<H> {
        /**
         * Read header from the stream.
         *
         * @param dataInputStream stream
         * @return header
         * @throws IOException on I/O error
         */
        H readHeader(DataInputStream dataInputStream) throws IOException;
    }

    /**
     * Types of message compression.
     */
    public enum CompressionType {
        /**
         * No compression, content written as is.
         */
        NO_COMPRESSION(new BatchedMessageSerializer((byte) 0) {
            // Passes streams through unchanged; the content follows the id byte as is.
            @Override
            protected OutputStream createOutputStream(OutputStream outputStream) {
                return outputStream;
            }

            @Override
            protected InputStream createInputStream(InputStream inputStream) {
                return inputStream;
            }
        }),
        /**
         * Content GZIP-ed.
         */
        GZIP(new BatchedMessageSerializer((byte) 1) {
            // The GZIP trailer is only written when the stream is closed, which toBytes does
            // before taking the bytes.
            @Override
            protected OutputStream createOutputStream(OutputStream outputStream) throws IOException {
                return new GZIPOutputStream(outputStream);
            }

            @Override
            protected InputStream createInputStream(InputStream inputStream) throws IOException {
                return new GZIPInputStream(inputStream);
            }
        });

        private final BatchedMessageSerializer _serializer;
        /**
         * Enum statics initialize after the constants, so values() is ready here. uniqueIndex
         * fails on a duplicate id, so each type needs its own.
         */
        private static final Map<Byte, CompressionType> _compressionById = Maps.uniqueIndex(Arrays.asList(values()), new Function<CompressionType, Byte>() {
            @Override
            public Byte apply(CompressionType input) {
                return input.getSerializer()._compressionId;
            }
        });


        CompressionType(BatchedMessageSerializer serializer) {
            _serializer = serializer;
        }

        /**
         * Get serializer for this compression type. It can then be used to deserlialized the original
         * stream data.
         *
         * @return serializer
         */
        public BatchedMessageSerializer getSerializer() {
            return _serializer;
        }

        /**
         * Find compression by type identifier.
         *
         * @param id compression id
         * @return compression type
         */
        private static CompressionType getById(byte id) {
            // The byte is boxed to Byte for the lookup; ids not listed here, such as a corrupt
            // first byte, are rejected.
            CompressionType type = _compressionById.get(id);
            if (type == null) {
                throw new IllegalArgumentException("Unknown compression id: " + id);
            }
            return type;
        }
    }

    /**
     * Create serializer with specified compression.
     *
     * @param compressionId compression id
     */
    protected BatchedMessageSerializer(byte compressionId) {
        _compressionId = compressionId;
    }

    /**
     * Create stream to that compressed data will be written. Called internally.
     *
     * @param outputStream original underlying stream
     * @return stream that provides compressed data
     * @throws IOException on I/O error
     */
    protected abstract OutputStream createOutputStream(OutputStream outputStream) throws IOException;

    /**
     * Create stream in which content of original stream is available in decompressed form.
     * Called internally.
     *
     * @param inputStream original underlying stream
     * @return decompressed stream
     * @throws IOException on I/O error
     */
    protected abstract InputStream createInputStream(InputStream inputStream) throws IOException;


    /**
     * Serialize messages.
     *
     * @param messages messages
     * @param writer   writer for optional vendor or transport specific header that will be sent compressed with the batch
     * @return serialized data
     * @throws IOException on I/O error
     */
    public final byte[] toBytes(List<byte[]> messages, HeaderWriter writer) throws IOException {
        // The total only sizes the initial buffer, e.g. messages of 100 and 50 bytes give 151
        // including the id byte; it grows for headers and lengths.
        int totalLen = 0;
        for (byte[] m : messages) {
            totalLen += m.length;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(totalLen + 1);
        // Written to the raw stream before the compressing wrapper exists, so the id stays
        // readable without decompression.
        out.write(_compressionId);
        // Closing flushes and finishes the compressor; it must happen before toByteArray.
        try (DataOutputStream dataOutputStream = new DataOutputStream(createOutputStream(out))) {
            if (writer != null) {
                writer.writerHeader(dataOutputStream);
            }
            // Layout inside the compressed part: optional header, int count, then per message an
            // int length and its bytes, all ints big-endian.
            dataOutputStream.writeInt(messages.size());
            for (byte[] message : messages) {
                dataOutputStream.writeInt(message.length);
                dataOutputStream.write(message);
            }
        }

        return out.toByteArray();
    }

    /**
     * Deserialize messages using the compression of this serializer.
     *
     * @param inputStream  input stream
     * @param headerReader reader for optional header, may be null
     * @return pair of header and messages
     * @throws IOException on I/O error
     */
    private <H> Pair<H, List<byte[]>> fromInputStream(InputStream inputStream, HeaderReader<H> headerReader) throws IOException {
        H header = null;
        // Closing the wrapper also closes the caller's stream.
        try (DataInputStream dataInputStream = new DataInputStream(createInputStream(inputStream))) {

            if (headerReader != null) {
                // The reader must consume exactly what the matching HeaderWriter wrote, or the
                // count below is misread.
                header = headerReader.readHeader(dataInputStream);
            }

            int messageCnt = dataInputStream.readInt();
            if (messageCnt < 0) {
                throw new IOException("Invalid message count: " + messageCnt);
            }
            // Not presized from messageCnt; a corrupt large count ends with EOFException when the
            // data runs out.
            List<byte[]> result = new ArrayList<byte[]>();
            for (int i = 0; i < messageCnt; i++) {
                int messageSize = dataInputStream.readInt();
                result.add(readMessage(dataInputStream, messageSize));
            }
            return new Pair<H, List<byte[]>>(header, result);
        }

    }

    private static byte[] readMessage(DataInputStream dataInputStream, int messageSize) throws IOException {
        if (messageSize < 0) {
            throw new IOException("Invalid message size: " + messageSize);
        }
        // The buffer is capped at 8192 bytes regardless of the declared size; size 0 yields an
        // empty array.
        byte[] buffer = new byte[Math.min(messageSize, 8192)];
        ByteArrayOutputStream data = new ByteArrayOutputStream(buffer.length);
        int remaining = messageSize;
        while (remaining > 0) {
            // read may return fewer bytes than requested, so the loop keeps going; e.g. 20000
            // bytes take at least three reads.
            int read = dataInputStream.read(buffer, 0, Math.min(buffer.length, remaining));
            if (read < 0) {
                throw new EOFException();
            }
            data.write(buffer, 0, read);
            remaining -= read;
        }
        return data.toByteArray();
    }

    /**
     * Deserialize messages. Unlike the instance version static version determine compression type
     * automatically from the first byte of the stream, so callers do not need to know which
     * compression was used.
     *
     * @param inputStream  input stream
     * @param headerReader reader for optional header, may be null
     * @return pair of header and messages
     * @throws IOException on I/O error
     */
    public static <H> Pair<H, List<byte[]>> fromBytes(InputStream inputStream, HeaderReader<H> headerReader) throws IOException {
        // read compression type
        byte compressionId = new DataInputStream(inputStream).readByte();
        // DataInputStream does not buffer, so only the id byte is consumed before decompression
        // starts. An unknown id raises IllegalArgumentException, not IOException.
        return CompressionType.getById(compressionId).getSerializer().fromInputStream(inputStream, headerReader);
    }

}
