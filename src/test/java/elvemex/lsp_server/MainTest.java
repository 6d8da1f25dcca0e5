/*
 * Starts the server in a separate JVM on the test classpath and talks to it through that process's
 * standard input and output, using JSON-RPC messages framed by a Content-Length header. send
 * frames one message body, receive reads the header and then exactly that many body bytes, and
 * diagnostics unwraps a publish notification for the one document used. The test opens a text with
 * an extra closing parenthesis, expects one error, then sends a corrected full text and expects
 * none before shutdown and exit.
 */
package elvemex.lsp_server;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class MainTest {
    private OutputStream toServer;
    private InputStream fromServer;

    // ' stands for " in json.
    private void send(String json) throws IOException {
        // Single quotes become double quotes, so no body can carry a literal apostrophe; the
        // length counts UTF-8 bytes, not chars.
        byte[] body = json.replace('\'', '"').getBytes(UTF_8);
        toServer.write(("Content-Length: " + body.length + "\r\n\r\n").getBytes(UTF_8));
        toServer.write(body);
        toServer.flush();
    }

    private JsonObject receive() throws IOException {
        StringBuilder header = new StringBuilder();
        // Reads one byte at a time and casts it to char, so the header must be ASCII.
        while (!header.toString().endsWith("\r\n\r\n")) {
            int c = fromServer.read();
            if (c < 0) throw new EOFException();
            header.append((char) c);
        }
        // Keeps only digits, so the header must hold no other digits: "Content-Length: 42\r\n\r\n"
        // gives 42.
        int length = Integer.parseInt(header.toString().replaceAll("\\D", ""));
        return JsonParser.parseString(new String(fromServer.readNBytes(length), UTF_8)).getAsJsonObject();
    }

    private JsonArray diagnostics() throws IOException {
        JsonObject params = receive().getAsJsonObject("params");
        assertEquals("file:///a.clj", params.get("uri").getAsString());
        return params.getAsJsonArray("diagnostics");
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void publishesTheReaderErrorsOfOpenedAndChangedTexts() throws Exception {
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "elvemex.lsp_server.main")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        toServer = server.getOutputStream();
        fromServer = server.getInputStream();

        send("{'jsonrpc':'2.0','id':1,'method':'initialize','params':{'capabilities':{}}}");
        JsonObject capabilities = receive().getAsJsonObject("result").getAsJsonObject("capabilities");
        // 1 means full-text sync in LSP, which is why didChange below sends the whole text.
        assertEquals(1, capabilities.get("textDocumentSync").getAsInt());

        send("{'jsonrpc':'2.0','method':'textDocument/didOpen','params':{'textDocument':"
                + "{'uri':'file:///a.clj','languageId':'clojure','version':1,'text':'(ns a)\\n(+ 1 2)\\n(inc 1))\\n'}}}");
        JsonArray found = diagnostics();
        assertEquals(1, found.size());
        JsonObject error = found.get(0).getAsJsonObject();
        // Lines are zero-based, so 2 is the third line, "(inc 1))".
        assertEquals(2, error.getAsJsonObject("range").getAsJsonObject("start").get("line").getAsInt());
        // Severity 1 is Error in LSP.
        assertEquals(1, error.get("severity").getAsInt());

        send("{'jsonrpc':'2.0','method':'textDocument/didChange','params':{'textDocument':"
                + "{'uri':'file:///a.clj','version':2},'contentChanges':[{'text':'(ns a)\\n(+ 1 2)\\n(inc 1)\\n'}]}}");
        assertEquals(0, diagnostics().size());

        send("{'jsonrpc':'2.0','id':2,'method':'shutdown'}");
        // The shutdown reply must echo request id 2.
        assertEquals(2, receive().get("id").getAsInt());
        send("{'jsonrpc':'2.0','method':'exit'}");
        assertEquals(0, server.waitFor());
    }
}
