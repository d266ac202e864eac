package fi.jyu.graphotools.file;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** 
 * Reads a process' output (or error) stream and echoes each line to
 * standard out or standard error, unless quiet.
    @see java.lang.Process#getInputStream() getInputStream
    @see java.lang.Process#getOutputStream() getOutputStream
    @see java.lang.Process#waitFor() waitFor
*/
    public class StreamGobbler extends Thread { 
        /** The InputStream being read */
        private final InputStream is;
        
        /**
         * This enum holds gobblers' StreamGobbler type,
         * values "OUT" and "ERR".
         */
        public enum StreamType {
            /** "OUT" */
            OUT, 
            /** "ERR" */
            ERR 
        };
        
        /** The StreamGobblers' StreamType OUT or ERR.*/
        private final StreamType type;
        
        /** Flag whether the gobbler is to be quiet.*/
        private boolean quiet;
        
        /**
         * Creates a StreamGobbler
         * 
         * @param is The InputStream the StreamGobbler will be reading.
         * @param type The StreamType OUT or ERR.
         */
        public StreamGobbler(InputStream is, StreamType type) { 
            this.is = is; 
            this.type = type;
            quiet = false; 
        }
        
        /**
         * Creates a StreamGobbler
         * 
         * @param is The InputStream the StreamGobbler will be reading.
         * @param type The StreamType OUT or ERR.
         * @param quiet Flag whether the gobbler  is to be left quiet.
         */
        public StreamGobbler(InputStream is, StreamType type, boolean quiet) {
            this(is, type);
            // quiet is set after the delegated constructor has set it to false.
            this.quiet = quiet;
        }
        /**
         * Starts the StreamGobbler
         */
        @Override
        public void run() { 
            try { 
                // Decodes with the platform default charset.
                InputStreamReader isr = new InputStreamReader(is); 
                BufferedReader br = new BufferedReader(isr); 
                String line = null; 
                while ( (line = br.readLine()) != null) { 
                    // Lines are read even when quiet, so the process' pipe keeps being drained and
                    // the process does not block on a full buffer.
                    if (!quiet) {
	                    if (type == StreamType.ERR) {
	                        System.err.println(line);
	                    } else {
	                        System.out.println(line); 
	                    }
                    }
                }
            } catch (IOException ioe) { 
                // A read error ends the thread after printing the trace. This method never closes
                // the stream.
                ioe.printStackTrace(); 
            }
        } 
    }
