package com.zenrirex.util;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    public interface ProgressCallback {
        /**
         * Called at periodic intervals while copying from an input stream to an output stream.
         *
         * @param bytesRead Actual number of bytes read from the stream.
         * @param totalBytes Total bytes that will be read.  This may be an estimated byte count
         *                   if the exact length is unknown.
         * @return Return false to stop copying from the input stream, unless at least 75% of
         *         the bytes have already been read.
         */
        boolean onProgress(int bytesRead, int totalBytes);
    }

    /**
     * Keep reading bytes and writing them to the output stream until
     * EOF is reached on the input stream.
     *
     * @param input Can be file, network stream or any type of stream.
     * @param output Can be network stream, file stream or any type of stream.
     *
     * @return True if the copy successfully completed; false otherwise.
     *
     * @throws IOException Disk or network failure.
     */
    public static boolean copy(InputStream input, OutputStream output, ProgressCallback callback) throws IOException {
        return copy(input, output, callback, 32 * 1024);
    }

    /**
     * Keep reading bytes and writing them to the output stream until
     * EOF is reached on the input stream.
     *
     * @param input Can be file, network stream or any type of stream.
     * @param output Can be network stream, file stream or any type of stream.
     * @param bufferSize Number of bytes to read at a time before calling {@link OutputStream#write(byte[], int, int)}.
     *
     * @return True if the copy successfully completed; false otherwise.
     *
     * @throws IOException Disk or network failure.
     */
    public static boolean copy(InputStream input, OutputStream output, ProgressCallback callback, int bufferSize) throws IOException {
        // available() is only an estimate and is often 0 for network streams, so 500 KB stands in
        // as the progress total.
        int total = input.available();
        if (total <= 0) {
            total = 500 * 1024;
        }
        int totalRead = 0;

        byte[] buffer = new byte[bufferSize];

        // The callback gets a chance to cancel at 0 bytes, before anything is read.
        if (shouldAbort(callback, 0, total)) {
            return false;
        }

        int n;
        while ((n = input.read(buffer, 0, buffer.length)) != -1) {
            output.write(buffer, 0, n);
            totalRead += n;

            if (shouldAbort(callback, totalRead, total)) {
                return false;
            }
        }
        // The output is flushed only on a full copy; an aborted copy returns without flushing.
        output.flush();
        return true;
    }

    /**
     * A false from the callback aborts only below 75% progress. With a total of 1000, stopping at
     * 700 bytes (70%) aborts, while at 800 bytes (80%) copying continues.
     */
    private static boolean shouldAbort(ProgressCallback callback, int bytesRead, int totalBytes) {
        boolean shouldAbort = false;
        if (callback != null && !callback.onProgress(bytesRead, totalBytes)) {
            // Once totalRead passes the estimated total this goes above 100; the long product
            // keeps it from overflowing.
            long progress = bytesRead * 100L / totalBytes;
            // If less than 75% of the bytes have been read, abort.  Otherwise, keep copying.
            if (progress < 75) {
                shouldAbort = true;
            }
        }
        return shouldAbort;
    }

    public static void closeQuietly(Cursor c) {
        if (c != null) {
            try {
                c.close();
            }
            catch (Exception ignored) {
            }
        }
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            }
            catch (Exception ignored) {
            }
        }
    }

}
