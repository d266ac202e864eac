package fi.jyu.graphotools.file;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * Guards against more than one Launcher instance by holding a lock on a file.
 */
public class Lock {

    /**
     * Releases the lock, closes the channel and deletes the lock file.
     * @param lock The FileLock object that is to be released.
     * @param channel The channel associated with the lock file.
     * @param lockFile The lock file itself.
     */
    public static void closeLock(FileLock lock, FileChannel channel, File lockFile) {
        // The lock is released before its channel is closed, and the file is deleted last. All
        // steps share one try, so a failure skips the rest and is only printed.
        try {
            if (lock != null) lock.release();
            if (channel != null) channel.close();
            if (lockFile != null && lockFile.exists()) lockFile.delete();
            System.out.println( "Launcher lock file unlocked and deleted." );
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
    }

    /**
     * Checks whether the lock file already exists and removes it. If it still exists, the Launcher is already running.
     *  @param launcherLockFile Expected to exist when a Launcher instance is already running.
     */
    public static boolean isReserved(File launcherLockFile) {
        // A leftover file from an ended run is removed. A file that cannot be deleted is taken as
        // a running instance.
        if( launcherLockFile.exists() ) {
            if( !launcherLockFile.delete() ) {
                System.out.println("Earlier launcher instance already running!");
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the lock file against the multiple Launcher instances.
     * @param lockFile Lock file for a single Launcher instance running.
     * @param lock Lock on the lock file, held until the JVM shuts down.
     * @param channel Channel of the lock file, closed when the JVM shuts down.
     * @return true if the lock could not be acquired
     */
    public static boolean createLock(FileLock lock, FileChannel channel, File lockFile) {
        try {
            lockFile.createNewFile();
            channel = new RandomAccessFile( lockFile, "rw" ).getChannel();
            // Returns null when another process holds the lock. A caught failure also leaves lock
            // null, which reports the lock as not acquired.
            lock = channel.tryLock();
        } catch ( Exception e ) {
            closeLock( lock, channel, null );
        }

        if ( lock == null ) {
            System.out.println("Lock is null!");
            // Only the own channel is closed: the file belongs to the instance that holds the lock.
            closeLock( lock, channel, null );
            return true;
        }

        // Destroy the lock when the JVM is closing
        final FileLock finalLock = lock;
        final FileChannel fileChannel = channel;
        final File finalFile = lockFile;
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                closeLock(finalLock, fileChannel, finalFile);
            }
        });
        return false;
    }

}
