/*
 * Prints a class histogram of the running JVM by running jmap on its own process id and copying
 * each output line, prefixed with ">", to System.err. run blocks until jmap exits and silently
 * swallows any failure, including a runtime name without a numeric prefix.
 */
package fi.jyu.graphotools.error;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;

public class MemoryAnalyzer {

	
	public static void run(){
		try {
			// The runtime name is expected to start with the process id followed by '@'
			int processID = Integer.valueOf(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
			final Process proc = Runtime.getRuntime().exec("jmap -histo " + processID);		
			// A separate thread drains jmap's output while waitFor blocks.
			Thread t = new Thread(){
				@Override
				public void run(){
					InputStreamReader isr = new InputStreamReader(proc.getInputStream());
					BufferedReader br = new BufferedReader(isr);   	
					String line=null;
					try {
						while ( (line = br.readLine()) != null)
						  System.err.println(">" + line);
					} catch (Exception e) {
					}
				}
			};
	     	t.start();
			proc.waitFor();
		} 
		catch (Throwable t) {
		} 
	}
	
	
	public static void main(String[] args) {		
		run();
	}
}
