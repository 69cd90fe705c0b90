package com.zenrirex.testing;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs stubs/server/StandInServer.java on a free port of this machine for the tests that talk to
 * the servers it stands in for; as a class rule, for the tests of one class.
 */
public class StandInServerProcess extends ExternalResource {

    private Process process;
    public String baseUrl;

    @Override
    protected void before() throws IOException {
        // Runs the server source file with this JVM's own launcher; port 0 lets the server choose
        // a free port. Error output is discarded so a full pipe cannot block it.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StandInServer.java", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // The server's first line of output is the port it bound to.
        String port = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        // readLine returns null when the process ends before it prints a port.
        if (port == null) {
            throw new IOException("The stand-in server did not start");
        }
        baseUrl = "http://127.0.0.1:" + port.trim() + "/";
    }

    @Override
    protected void after() {
        // Stops the server after the last test of the class.
        process.destroy();
    }
}
