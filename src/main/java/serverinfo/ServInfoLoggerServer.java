/*
 * Runs a standalone logging service. main reads a log directory, an optional port and an optional
 * host name, then builds one instance that attaches a size-limited file handler to a shared
 * Logger. It then accepts socket connections forever, handing each socket and the instance to a
 * new ServerThread; if the log file can't be opened or the port can't be bound, it exits. sayHallo
 * writes one message through the logger and is synchronized on the instance.
 */
package serverinfo;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

// ============================================================
// Accepts socket connections and writes received messages
// to a log file
// =============================================================    

public class ServInfoLoggerServer {
    
   /**
    * Static and replaced by each constructor call. Because getLogger returns the same named
    * logger, every instance adds one more file handler to it.
    */
   public static Logger EnsLogger;	
   public String SERVINFO_DIR = "/home/jdoe/test/";
   private static ServInfoLogFormatter servinfologTxt;
   private static FileHandler fileTxt;
   static int ServPort = 5556;
   /**
    * Static, so the host name given to any instance also decides the file name for instances built
    * later.
    */
   static String cur_host = "noname";
           
   public ServInfoLoggerServer(String EnsLogD, String hostnm) {

       if (EnsLogD != null && ! EnsLogD.isEmpty()) {
            System.out.println("Ens Log Directory : "+EnsLogD);
            SERVINFO_DIR = EnsLogD;
       }
       if (hostnm != null) {
            cur_host = hostnm;
       }

        EnsLogger = Logger.getLogger(ServInfoLoggerServer.class.getName());
        EnsLogger.setLevel(Level.INFO);
        // create a TXT formatter
        servinfologTxt = new ServInfoLogFormatter(); 

	try {

           // The file is DIR/host.log, for example "logs" and "node1" give "logs/node1.log". It is
           // opened for appending as a single file limited to about 5,000,000 bytes.
           fileTxt = new FileHandler(SERVINFO_DIR + "/"+cur_host+".log", 5000000, 1, true);        
         	  
           fileTxt.setLevel(Level.INFO);
           fileTxt.setFormatter(servinfologTxt); 

            // add the handlers to the logger
           EnsLogger.addHandler(fileTxt);
           System.out.println("Creating Logger...");

        }  catch (IOException ioe) {
               ioe.printStackTrace();
               System.out.println("Problems with creating the log files");
               System.exit(-1);
                }

   }
   
   /**
    * Sets the static port, which only matters if it is called before main opens the server socket.
    */
   public void setServInfoPort(int num){
     ServPort = num;
   }
   
   /**
    * synchronized makes calls on the same instance write one at a time.
    */
   public synchronized void sayHallo(String msg){
       
       EnsLogger.info(msg);

   }
      

    public static void main(String[] args) {
        
        String EnsDir ="";
        String host = "noname";
        if (args.length != 0)
        {  
           EnsDir = args[0];
        }
        else {
            System.out.println(" Starting without arguments! Exit ...");
            System.exit(-1);
        }
            
	System.out.println("Place log files to "+EnsDir);
        
        // The second argument is the port, parsed as an int; text that is not a number throws
        // NumberFormatException and stops startup. The third argument names the host for the log
        // file.
        if (args.length >= 2) 
        {  
           ServPort = Integer.parseInt(args[1]);
        }
        if (args.length >= 3) 
        {  
           host = args[2];
        }
            
        System.out.println("Connections to port =  "+ServPort);
        ServInfoLoggerServer myserv = new ServInfoLoggerServer(EnsDir,host);
        ServerSocket ss2 = null;
        System.out.println("Server Listening on port "+ServPort+" ......");
        try {
            ss2 = new ServerSocket(ServPort);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Server error");
            System.exit(-1);
        }
        // Loops until the process is stopped. A failed accept is printed, and the loop waits for
        // the next connection.
        while (true){
        try {
            Socket s = ss2.accept();
            System.out.println("connection Established");
            ServerThread st = new ServerThread(s,myserv);
            st.start();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Connection Error");
        }
      }
	
    }
}
