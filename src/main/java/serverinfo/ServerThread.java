/*
 * Serves one client of ServInfoLoggerServer: every line the client sends is written to the log
 * through sayHallo until the client closes, then the socket is closed.
 */
package serverinfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

public class ServerThread extends Thread {

    private Socket socket;
    private ServInfoLoggerServer server;

    public ServerThread(Socket s, ServInfoLoggerServer server) {
        this.socket = s;
        this.server = server;
    }

    public void run() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                server.sayHallo(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Connection Error");
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
