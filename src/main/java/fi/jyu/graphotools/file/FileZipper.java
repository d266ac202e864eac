package fi.jyu.graphotools.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileZipper {

    /**
     * Zips an array of files.
     *
     * @param rootDir Directory that is used as a root for archiving. Full paths are ignored when
     *        the files are archived by storing relative paths from the this directory
     * @param zipFile File of the archive to store the archived files inside
     * @param files Files to archive
     * @throws Exception When an exception occurs
     */
    public static void zipFiles(File rootDir, File zipFile, File... files) throws Exception {
        // The archive's parent directories are created if missing, and an existing archive is
        // overwritten. A bare file name has its parent in the current directory.
        if (!zipFile.getAbsoluteFile().getParentFile().exists()) zipFile.getAbsoluteFile().getParentFile().mkdirs();

        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));

        try {
            // Directories are expanded recursively into their files. No entries are written for
            // directories themselves, so empty directories do not appear in the archive.
            for (File file : files) {
                if (file.isDirectory()) {
                    addDirectory(zos, rootDir, file);
                }
                else {
                    addFile(zos, rootDir, file);
                }
            }
        } finally {
            // Closing finishes the zip's central directory, also after a file that could not be
            // added. The archive is only valid once this runs.
            zos.close();
        }
    }

    private static void addFile(ZipOutputStream zos, File rootDir, File file) throws Exception {
        String fileName = file.getCanonicalPath();
        String rootPath = rootDir.getCanonicalPath();
        // Every file must lie under rootDir. For example, root /a and file /a/b/c.txt give the
        // entry "b/c.txt". Backslashes become "/" because zip entry names use forward slashes.
        fileName = fileName.substring(rootPath.length() + 1).replace("\\", "/");
        ZipEntry entry = new ZipEntry(fileName);
        zos.putNextEntry(entry);

        FileInputStream input = new FileInputStream(file);
        byte[] bytes = new byte[1024];
        int readCount = 0;
        // Copies in 1024-byte blocks until read returns -1. A zero-length read writes nothing.
        while (readCount != -1){
            readCount = input.read(bytes, 0, 1024);
            if(readCount > 0){
                zos.write(bytes, 0, readCount);
            }
        }
        input.close();

        zos.closeEntry();
    }

    private static void addDirectory(ZipOutputStream zos, File rootDir, File dir) throws Exception {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                addDirectory(zos, rootDir, file);
            }
            else {
                addFile(zos, rootDir, file);
            }
        }
    }
}
