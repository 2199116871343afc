/*
 * Watches a process and destroys it if it is still running once timeout ms have passed since its
 * start time; a process that ends first is left alone.
 */
package serverinfo;

import java.util.concurrent.TimeUnit;

public class ProcessTimeoutThread implements Runnable {

    private Process proc;
    private long startTime;
    private long timeout;

    public ProcessTimeoutThread(Process proc, long startTime, long timeout) {
        this.proc = proc;
        this.startTime = startTime;
        this.timeout = timeout;
    }

    public void run() {
        try {
            long left = startTime + timeout - System.currentTimeMillis();
            if (proc.waitFor(Math.max(left, 0), TimeUnit.MILLISECONDS))
                return;
            proc.destroy();
            System.out.println("Process destroyed after " + timeout + " ms");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
