/*
 * Tests ServInfoLoggerServer, whose main takes a log directory, a port and a name. Startup with a
 * missing directory or a port already in use must end its JVM with status 255, which is checked by
 * launching main in a child JVM. Lines sent by two concurrent socket clients must all land in
 * <name>.log in that directory, which is checked with main running on a daemon thread of this JVM.
 */
package serverinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServInfoLoggerServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Socket connect(int port) throws Exception {
        // Retries up to 100 times, 100 ms apart, because the server thread may not be listening
        // yet; the refusal after the last wait is rethrown.
        for (int i = 0; ; i++) {
            try {
                return new Socket("localhost", port);
            } catch (java.net.ConnectException e) {
                if (i == 100)
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Runs the service in its own JVM, as its users start it, and gives its exit status. */
    private static int exitStatus(String... args) throws Exception {
        // The location the service class was loaded from becomes the child JVM's only classpath
        // entry.
        String classes = new File(ServInfoLoggerServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", classes,
                ServInfoLoggerServer.class.getName()));
        command.addAll(List.of(args));
        // Output is discarded so the child can never stall on a full pipe.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            assertTrue("still running", p.waitFor(20, TimeUnit.SECONDS));
            return p.exitValue();
        } finally {
            // destroyForcibly in finally kills the child when the 20-second wait timed out.
            p.destroyForcibly();
        }
    }

    @Test
    public void startupErrorsStopTheService() throws Exception {
        assertEquals(255, exitStatus(new File(tmp.getRoot(), "missing").getPath(), "0"));
        try (ServerSocket taken = new ServerSocket(0)) {
            // Holding this ServerSocket open keeps its port busy while the child tries to bind it.
            assertEquals(255, exitStatus(tmp.newFolder().getPath(), "" + taken.getLocalPort()));
        }
    }

    @Test
    public void linesOfTwoClientsGoToTheLogFile() throws Exception {
        File dir = tmp.newFolder();
        int port;
        // Binding port 0 and closing the socket yields a free ephemeral port number for the server
        // to use.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // main is expected to keep serving, so it runs on a daemon thread that does not keep the
        // test JVM alive.
        Thread server = new Thread(() -> ServInfoLoggerServer.main(new String[] {dir.getPath(), "" + port, "node1"}));
        server.setDaemon(true);
        server.start();

        try (Socket one = connect(port); Socket two = connect(port)) {
            PrintWriter out1 = new PrintWriter(one.getOutputStream(), true);
            PrintWriter out2 = new PrintWriter(two.getOutputStream(), true);
            out1.println("first line of one");
            out2.println("line of two");
            out1.println("second line of one");
        }
        File log = new File(dir, "node1.log");
        Set<String> expected = Set.of("first line of one", "line of two", "second line of one");
        // Polls for up to about ten seconds until the log has three lines, since the server writes
        // them after the clients have already returned.
        for (int i = 0; i < 100 && !(log.exists() && Files.readAllLines(log.toPath()).size() >= 3); i++)
            Thread.sleep(100);
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(3, lines.size());
        // Lines from the two clients may interleave in any order, so only the set is compared,
        // after the count rules out duplicates and extras.
        assertEquals(expected, new HashSet<>(lines));
    }
}
