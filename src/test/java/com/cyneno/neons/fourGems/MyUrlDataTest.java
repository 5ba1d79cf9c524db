/*
 * Checks MyUrlData against a LocalServer for text answers, raw bytes, a plain text POST and a
 * multipart file upload. It also checks what an address with no server behind it does to the
 * results and the status flag. Each test builds the object on the server's URL, makes one call,
 * and then reads the result getters.
 */
package com.cyneno.neons.fourGems;

import static org.junit.Assert.*;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class MyUrlDataTest {

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void getUrlDataJoinsTheLinesAndSendsItsUserAgent() throws Exception {
        try (LocalServer server = new LocalServer(bytes("first\nsecond\n"))) {
            MyUrlData data = new MyUrlData(server.url());
            assertTrue(data.getUrlData());
            // The answer's two lines come back joined with no separator, and the trailing newline
            // is dropped.
            assertEquals("first" + "second", data.getStringResult());
            assertEquals("Mozilla Firefox desktop", server.headers.getFirst("User-Agent"));
        }
    }

    @Test
    public void getUrlBytesKeepsEveryBytePastItsBuffer() throws Exception {
        // 123 bytes of i*7 cast to byte, which wrap past 127, so a truncated, reordered or
        // sign-mangled copy fails the array comparison.
        byte[] body = new byte[123];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 7);
        }
        try (LocalServer server = new LocalServer(body)) {
            MyUrlData data = new MyUrlData(server.url());
            assertTrue(data.getUrlBytes());
            assertArrayEquals(body, data.getByteResult());
        }
    }

    @Test
    public void postUrlDataPostsTheText() throws Exception {
        try (LocalServer server = new LocalServer(bytes("ok"))) {
            MyUrlData data = new MyUrlData(server.url());
            assertTrue(data.postUrlData("a=1&b=2"));
            assertEquals("POST", server.method);
            assertEquals("a=1&b=2", new String(server.received, StandardCharsets.UTF_8));
            assertEquals("ok", data.getStringResult());
        }
    }

    @Test
    public void postUrlDataUploadsTheBytesAsAMultipartFile() throws Exception {
        // Contains a zero, the byte 255 and a CR LF pair, so any text conversion of the file would
        // alter what the server receives.
        byte[] file = {0, 1, 2, (byte) 255, 13, 10};
        try (LocalServer server = new LocalServer(bytes("stored"))) {
            MyUrlData data = new MyUrlData(server.url());
            assertTrue(data.postUrlData(file));
            assertEquals("multipart/form-data;boundary=*****", server.headers.getFirst("Content-Type"));
            ByteArrayOutputStream expected = new ByteArrayOutputStream();
            // The expected frame is the boundary line, the uploaded_file part header with filename
            // hh, a blank line, the raw bytes, and then the closing boundary.
            expected.write(bytes("--*****\r\nContent-Disposition: form-data; name=\"uploaded_file\"; filename=\"hh\";\r\n\r\n"));
            expected.write(file);
            expected.write(bytes("\r\n--*****--\r\n"));
            assertArrayEquals(expected.toByteArray(), server.received);
            assertEquals("stored", data.getStringResult());
        }
    }

    @Test
    public void unreachableServerGivesFalseAndStatusKeepsAnEarlierSuccess() throws Exception {
        String gone;
        // Closing the server leaves a URL whose port no longer answers.
        try (LocalServer server = new LocalServer(bytes("up"))) {
            gone = server.url();
        }
        MyUrlData data = new MyUrlData(gone);
        assertFalse(data.getUrlData());
        assertFalse(data.getUrlBytes());
        assertFalse(data.postUrlData("x"));
        assertFalse(data.postUrlData(new byte[] {1}));
        assertNull(data.getStringResult());
        assertNull(data.getByteResult());
        // With no success yet, both results are null and the status is false.
        assertFalse(data.getStatus());

        try (LocalServer server = new LocalServer(bytes("up"))) {
            data.setUrl(server.url());
            assertTrue(data.getUrlData());
        }
        data.setUrl(gone);
        assertFalse(data.getUrlData());
        // A later failure keeps the status and the string result from the earlier success instead
        // of resetting them.
        assertTrue(data.getStatus());
        assertEquals("up", data.getStringResult());
    }
}
