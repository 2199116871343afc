/*
 * Runs ProcessTimeoutThread on its own thread with a process, its start time in milliseconds and a
 * timeout. It must end a process that runs past the timeout, and it must itself finish when the
 * process exits first.
 */
package serverinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ProcessTimeoutThreadTest {

    private static Thread watch(Process proc, long timeout) {
        Thread thread = new Thread(new ProcessTimeoutThread(proc, System.currentTimeMillis(), timeout));
        thread.start();
        return thread;
    }

    @Test
    public void endsAProcessThatOutlivesItsTime() throws Exception {
        Process proc = new ProcessBuilder("sleep", "60").start();
        watch(proc, 300);
        assertTrue(proc.waitFor(10, TimeUnit.SECONDS));
        // 143 is 128 plus 15, the status Java reports on Unix for a process ended by SIGTERM,
        // which Process.destroy() sends.
        assertEquals(143, proc.exitValue());
    }

    @Test
    public void leavesAProcessThatEndsFirst() throws Exception {
        Process proc = new ProcessBuilder("sh", "-c", "exit 3").start();
        Thread thread = watch(proc, 60000);
        assertEquals(3, proc.waitFor());
        // The watcher must notice the exit and stop long before its 60-second timeout.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
