/*
 * Compresses and decompresses whole byte arrays in memory in the XZ format, using Apache Commons
 * Compress. Each method copies data in 32 KB chunks between a byte-array stream and an XZ stream,
 * then returns the collected output as a new array. Neither method keeps state between calls.
 */
package com.garrelor.iptv.android.data.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.compressors.xz.XZCompressorInputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorOutputStream;

public class XzCodec extends Codec {

    public byte[] compress(byte[] input) {
        InputStream inputStream = new ByteArrayInputStream(input);
        OutputStream outputStream = new ByteArrayOutputStream();
        try {
            XZCompressorOutputStream compressorOutputStream = new XZCompressorOutputStream(outputStream);
            // 32768 bytes is only the size of the copy buffer. It places no limit on input length.
            byte[] buffer = new byte[32768];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                compressorOutputStream.write(buffer, 0, n);
            }

            // finish writes the trailing data that ends the XZ stream. decompress needs a complete
            // stream to read it back.
            compressorOutputStream.finish();
            compressorOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ((ByteArrayOutputStream) outputStream).toByteArray();
    }

    /**
     * Input must be a complete XZ stream; corrupt or truncated input returns null. This
     * constructor reads only the first stream, so any data concatenated after it is ignored.
     */
    public byte[] decompress(byte[] input) {
        InputStream inputStream = new ByteArrayInputStream(input);
        OutputStream outputStream = new ByteArrayOutputStream();
        try {
            // The constructor reads and checks the stream header at once, so input that is not XZ
            // fails here with an IOException.
            XZCompressorInputStream compressorInputStream = new XZCompressorInputStream(inputStream);
            byte[] buffer = new byte[32768];
            int n = 0;
            while ((n = compressorInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
            compressorInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return ((ByteArrayOutputStream) outputStream).toByteArray();
    }
}
