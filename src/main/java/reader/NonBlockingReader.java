package reader;

import java.io.BufferedReader;
import java.io.IOException;

public class NonBlockingReader {
	
	/**
	 * The caller still waits here, polling ready() every 500 ms. readLine can also wait if the
	 * line end has not arrived yet.
	 */
	public String nonBlockingRead(BufferedReader input) throws InterruptedException, IOException{
        String readstr = "";
        try {
            /*we have to do the ready() method here, since BufferedReader does
            not allow one to set non-blocking mode */
        	
        	while (true) {
        		
        		if(input.ready()){
        			readstr = input.readLine();
        			break;
        		}else{ 	
        			/* nothing to read yet: wait before polling again */
        		Thread.currentThread().sleep(500);
        		}
        	}
          
        } catch (IOException e) {
            System.err.println("Reader threw IOException...");
            throw e;
        }
        return readstr;
	}

}
