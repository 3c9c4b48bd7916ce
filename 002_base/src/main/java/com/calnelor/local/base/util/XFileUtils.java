/*
 * Moves file content between URLs, Base64 text, gzip and disk. Two methods fetch a URL with an
 * HTTP GET, buffer the whole body in memory in 4096-byte chunks and return it Base64-encoded, one
 * of them gzip-compressing it first. decodeBase64AndDecompress reverses that compressed form, and
 * saveToFile writes the resulting bytes out. None of them caps the size read, so memory use grows
 * with the file.
 */
package com.calnelor.local.base.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * file 操作.
 *
 **/
public final class XFileUtils {

    private static final Logger log = LoggerFactory.getLogger(XFileUtils.class);


    /**
     * 通过url地址 转换成base64的方式
     * @param fileUrl
     * @return
     * @throws Exception
     */
    public static String encodeFileToBase64(String fileUrl) throws Exception {
        URL url = new URL(fileUrl);
        // The cast assumes an http or https URL; other schemes give a connection that is not an
        // HttpURLConnection and fail with ClassCastException.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");

        // getInputStream sends the request and throws IOException for HTTP error statuses of 400
        // and above, so no partial result is returned.
        try (InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {

            byte[] buffer = new byte[4096];
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            byte[] fileContent = outputStream.toByteArray();
            // Base64 output is 4 characters per 3 input bytes, rounded up, so a 3000-byte file
            // becomes 4000 characters.
            byte[] encodedBytes = Base64.getEncoder().encode(fileContent);
            // Base64 characters are ASCII, so decoding them with the default charset gives the
            // same text.
            return new String(encodedBytes);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 通过url地址 转换成base64，并且gzip压缩
     * @param fileUrl
     * @return
     * @throws Exception
     */
    public static String encodeFileToBase64AndCompress(String fileUrl) throws Exception {
        URL url = new URL(fileUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");

        try (InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream)) {

            byte[] buffer = new byte[4096];
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                gzipOutputStream.write(buffer, 0, bytesRead);
            }

            // finish writes the gzip trailer into outputStream before toByteArray reads it. The
            // try-with-resources close comes only after the return value is built, so without this
            // call the result would lack its trailer.
            gzipOutputStream.finish();

            byte[] compressedBytes = outputStream.toByteArray();
            byte[] encodedBytes = Base64.getEncoder().encode(compressedBytes);
            return new String(encodedBytes);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * base64解码之后，再进行gzip解压
     * @param encodedString
     * @return
     * @throws Exception
     */
    public static byte[] decodeBase64AndDecompress(String encodedString) throws Exception {
        byte[] encodedBytes = encodedString.getBytes();
        // Throws IllegalArgumentException for text that is not valid Base64.
        byte[] compressedBytes = Base64.getDecoder().decode(encodedBytes);

        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(compressedBytes);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {

            // The GZIPInputStream constructor reads the gzip header at once, so decoded bytes that
            // are not gzip fail here with a ZipException.
            try (GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream)) {
                byte[] buffer = new byte[4096];
                int bytesRead;

                while ((bytesRead = gzipInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }
            return outputStream.toByteArray();
        }
    }

    /**
     * 字节内容写入文件
     * @param content 文件内容
     * @param outputFilePath 文件路径
     * @throws IOException
     */
    public static void saveToFile(byte[] content, String outputFilePath) throws IOException {
        // Creates the file or truncates an existing one before writing; the parent directory must
        // already exist.
        try (FileOutputStream outputStream = new FileOutputStream(outputFilePath)) {
            outputStream.write(content);
        }
    }

}
