/*
 * Runs the version entry point in a fresh JVM and checks that it prints exactly the project
 * version from pom.xml plus the platform line separator, then exits with 0.
 */
package elvemex.lsp_server.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import javax.xml.xpath.XPathFactory;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class VersionTest {
    @Test
    void printsThePomVersion() throws Exception {
        // local-name() matches elements whatever their XML namespace; pom.xml is resolved against
        // the working directory.
        String pom = XPathFactory.newInstance().newXPath().evaluate(
                "/*[local-name()='project']/*[local-name()='version']", new InputSource("pom.xml"));
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "elvemex.lsp_server.impl.version")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        assertEquals(pom + System.lineSeparator(), new String(p.getInputStream().readAllBytes()));
        assertEquals(0, p.waitFor());
    }
}
