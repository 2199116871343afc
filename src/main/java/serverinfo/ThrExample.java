/*
 * Starts an external program, then starts a ProcessTimeoutThread given the process, its start time
 * and 10000 ms, and waits for the program to end.
 */
package serverinfo;

import java.io.IOException;

public class ThrExample {
    public static void main(String[] args) {
        try {
            Process proc = Runtime.getRuntime().exec("/home/jdoe/my_proc");

            long afterExecTime = System.currentTimeMillis();
            Thread thread = new Thread(new ProcessTimeoutThread(proc, afterExecTime, 10000));
            thread.start();
            proc.waitFor();
        } catch (IOException|InterruptedException e) {
            e.printStackTrace();
        }
    }
}
