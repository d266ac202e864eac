package fi.jyu.graphotools.file;

import fi.jyu.graphotools.string.UnicodeReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;

/**
 * Yleisesti käytetyt tiedoston käsittelymetodit.
 * 
 */
public class FileOperations {
	
	/**
	 * Kopioi file1 file2:n.
	 * @param in mistä
	 * @param out mihin
	 * @return true jos kopio onnistui
	 */
	public static boolean copyFile(File in, File out) {		
		return copyFile(in, out, true);
	}


/**
 * Kopioi file1 file2:n
 * @param in mistä
 * @param out mihin
 * @param wantSysErr kirjoitetaanko printStackTrace jos poikkeus
 * @return true jos onnistui
 */
	public static boolean copyFile(File in, File out, boolean wantSysErr) {						
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			// Missing parent directories of the target are created, and an existing target is
			// truncated. A bare file name has its parent in the current directory.
			if(!out.getAbsoluteFile().getParentFile().exists()) out.getAbsoluteFile().getParentFile().mkdirs();
			
			fis = new FileInputStream(in);
			FileChannel inChannel = fis.getChannel();
			fos = new FileOutputStream(out);
			FileChannel outChannel = fos.getChannel();
			
			// Exclusive lock on the target for the whole copy. It is released before the channels
			// are closed.
			FileLock lock = outChannel.lock();
			try {
				// Copy in chunks of at most this many bytes
				int maxCount = 64 * 1024 * 1024 - (32 * 1024);
				long size = inChannel.size();
				long position = 0;
				while (position < size) {
					// transferTo may move fewer bytes than asked, so the position advances by the
					// actual count until the full size is copied.
					position += inChannel.transferTo(position, maxCount, outChannel);
				}
			} finally {
				if (lock != null) {
					lock.release();
				}
				if(inChannel != null) inChannel.close();
				if(outChannel != null) outChannel.close();
				if(fis != null) fis.close();
				if(fos != null) fos.close();							
			}
		} catch (Exception e) {		
			// A failure while closing after the copy also makes this return false.
			if(wantSysErr) e.printStackTrace();
			// the streams are closed here too when the failure came before the copy
			try { if(fis != null) fis.close(); if(fos != null) fos.close(); } catch (IOException e2) {}
			return false;
		}
		return true;
	}

	
	/**
	 * Poistaa annetun rakenteen sekä tiedostot.
	 * @param directory mikä poistetaan
	 * @return true jos poistettiin
	 */
	public static boolean deltree( final File directory) {
		// A missing path counts as deleted.
		if ( !directory.exists() ) return true;
		
		if (directory.isDirectory()) {
			final File[] children = directory.listFiles();						
			if(children != null){
				for (int i=0; i < children.length; i++) {
					// Children are removed depth-first before their directory. The first failure
					// stops the walk and leaves the part already deleted gone.
					final boolean success = deltree(children[i]);
				
					if (!success) {
						System.out.println("Deltree could not delete file "+directory);						
						return false;
					}
				}
			}
			else{
				// When listing fails, the directory delete is still attempted below, and it fails
				// if the directory is not empty.
				new Exception("directory.listFiles returned null").printStackTrace(); 			
			}
		}
		final boolean result = directory.delete();
		if(!result){
			System.out.println("Deltree could not delete file "+directory);
		}
		return result;
	}

	
	/**
	 * Copies everything from current dir to another directory copy.
	 * @param current - Current directory which everything is copied
	 * @param copy - Target directory where everything is copied
	 * @throws IOException - When something fails
	 */	 
	public static void copyDirectory(File current, File copy) throws IOException {
		if (!copy.exists() && !copy.mkdirs()) {
			throw new IOException("Could not create directory " + copy.getPath());			
		} else {
			File[] files = current.listFiles();
			// An unreadable source is skipped silently here, while the filtered overload throws
			// for the same case.
			if(files == null) return;

			for (File out : files) {
				String name = out.getName();
				File in = new File(copy, name);                

                // ".svn" entries are skipped at every level, whether they are files or
                // directories.
                if(out.getName().equals(".svn")) continue;
				
				if (out.isDirectory()) {
					copyDirectory(out, in);
				} else if (!copyFile(out, in)) {
					throw new IOException("Could not copy " + out.getPath());
				}
			}

		}
	}
	
	
	/**
	 * Copies everything from current dir to another directory copy.
	 * @param current - Current directory which everything is copied
	 * @param copy - Target directory where everything is copied
	 * @param filter - <code>FilenameFilter</code> that filers accepted files
	 * @throws IOException - When something fails
	 */	
	public static void copyDirectory(File current, File copy, FilenameFilter filter) throws IOException {
		if (!copy.exists() && !copy.mkdirs()) {
			throw new IOException("Could not create directory " + copy.getPath());			
		} else {
			File[] files = current.listFiles();
			if(files == null){
				throw new IOException("sourceDir.listFiles returned null");
			}

			for (File out : files) {
				String name = out.getName();
				File in = new File(copy, name);     
                
                if(out.getName().equals(".svn")) continue;

				
				if (out.isDirectory()) {
					copyDirectory(out, in, filter);
				} else {
					// The filter is tested only on files, against the source directory.
					// Subdirectories are always recursed into and created, even if nothing in them
					// passes.
					if(filter.accept(current, name) && !copyFile(out, in)) throw new IOException("Could not copy " + out.getPath());
				}
			}
		}
	}


	/**
	 * Kirjoittaa tavut tiedostoon
	 * @param fileResource mhin tiedostoon
	 * @param binaryData mitä kirjoitetaan, byteinä
	 */
	public static void writeBinaryFile(File fileResource, byte[] binaryData) {
		// Errors are printed, not thrown, so callers cannot tell whether the write succeeded.
		FileOutputStream output = null;
		FileDescriptor fd = null;
		try {
			if(!fileResource.getAbsoluteFile().getParentFile().exists()) fileResource.getAbsoluteFile().getParentFile().mkdirs();
			
			output = new FileOutputStream(fileResource);
			fd = output.getFD();
			
			output.write(binaryData);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeOutputStream(output, fd);
		}
	}
	
	/**
	 * Lukee binäälitiedoston byteinä. Muistin säästämiseksi kannattaa yrittää mieluummin luke binäälit tiedot suoraan sisääntuloInputstreamiin.
	 * @param inputStream mistä luetaan
	 * @return tiedostossa oleva data
	 */
	public static byte[] readBinaryFile(InputStream inputStream) {
		if(inputStream == null) return null;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {

			int c;
			// Reads one byte at a time until end of stream. After an IOException, the bytes read
			// so far are returned. The stream is left open.
			while ((c = inputStream.read()) != -1) {
				baos.write(c);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		byte[] bytes = baos.toByteArray();

		try {
			baos.close();

		} catch (IOException e) {			
			e.printStackTrace();
		}
		return bytes;
	}
	
	/**
	 * Lukee binäälitiedoston byteinä.
	 * @param fileResource mistä luetaan
	 * @return tiedostossa oleva data
	 */
	public static byte[] readBinaryFile(File fileResource){
		return readBinaryFile(fileResource, true);
	}
	

	/**
	 * Lukee binäälitiedoston byteinä.
	 * @param fileResource mistä luetaan
	 * @param allowComplain tulostetaanko virheet
	 * @return tiedostossa oleva data
	 */
	public static byte[] readBinaryFile(File fileResource, boolean allowComplain){
		FileInputStream input = null;
		try {
			
			long length = fileResource.length();
			if (length > Integer.MAX_VALUE) {
				throw new IOException("The file is too big");
			}
			
			// An empty file gives null, and so does a missing one, because File.length() is 0 for
			// it.
			if (length <= 0) {
				throw new IOException("File length is 0");
			}

			// Create the byte array to hold the data
			byte[] bytes = new byte[(int)length];

			// Read in the bytes
			input = new FileInputStream(fileResource);
			int offset = 0;
			int numRead = 0;
			// A read may return fewer bytes than requested, so the loop runs until the array is
			// full or end of stream is reached.
			while (offset < bytes.length && (numRead=input.read(bytes, offset, bytes.length-offset)) >= 0) {
				offset += numRead;
			}

			// Ensure all the bytes have been read in
			if (offset < bytes.length) {
				throw new IOException("The file was not completely read: " + fileResource.getName());
			}
			return bytes;
			
			
		} catch(Exception e){ 
			if(allowComplain) e.printStackTrace();
			return null;
		}
		finally {
			if(input != null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Kirjoittaa stringin tiedostoon
	 * @param fileResource mhin tiedostoon
	 * @param text mitä kirjoitetaan
	 */
	public static void writeTextFile(File fileResource, String text) throws Exception{
		BufferedWriter outputStream = null;
		FileDescriptor fd = null;
		FileOutputStream fos = null;
		
		try {
			if(!fileResource.getAbsoluteFile().getParentFile().exists()) fileResource.getAbsoluteFile().getParentFile().mkdirs();
			
			fos = new FileOutputStream(fileResource);
			
			// Always writes UTF-8 and replaces any existing content.
			outputStream = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
			fd = fos.getFD();
			
			outputStream.write(text);

		} catch (Exception e) {
			// Unlike writeBinaryFile, failures reach the caller. The streams are still closed in
			// finally.
			throw e;
		} finally {
			closeOutputStream(outputStream, fd, fos);
		}
	}

	
	/**
	 * Lukee tiedoston stringinä
	 * @param file mistä luetaan
	 * @return tiedostossa oleva data
	 */	
	public static String readTextFile(File file) {		
		if( file == null || file.exists() == false ) return null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			return readTextFile(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Lukee tiedoston inputstreamistä stringinä
	 * @param inputStream sisääntulo stream
	 * @return tiedostossa oleva data
	 */		
	public static String readTextFile(InputStream inputStream) {		
		if( inputStream == null ) return null;

		BufferedReader inputStream1 = null;

		try {
			// Force UTF-8

			inputStream1 = new BufferedReader(
					new UnicodeReader(inputStream, "UTF-8"));

			StringBuilder builder = new StringBuilder();
			String line = null;
			// Every line, including the last, ends with "\n", so "\r\n" endings become "\n" and a
			// trailing newline is always present.
			while ((line = inputStream1.readLine()) != null) {
				builder.append(line);
				builder.append("\n");
			}
			return builder.toString();
		} catch (Exception e) {		
			e.printStackTrace();
		} finally {

			if( inputStream1 != null ) {
				try {
					inputStream1.close();
				} catch (IOException e) {					
					e.printStackTrace();
				}
			}

			try {
				// The caller's stream is closed here as well.
				inputStream.close();
			} catch (IOException e) {				
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	/**
	 * Sulkee outputstreamin.
	 * @param inputStream outputstream suljettava
	 * @param fd fd syncattava
	 * @param fos fileoutputstream
	 * @return true jos onnistui
	 */
	public static boolean closeOutputStream(BufferedWriter inputStream, FileDescriptor fd, FileOutputStream fos) {
		boolean result = true;
		if( inputStream != null ){
			try {
				if(fd != null){
					try {
						// The data is flushed and synced to the device before closing. A sync
						// failure makes the result false, but the close still happens.
						inputStream.flush();
						fd.sync();
					} catch(Exception e) {
						e.printStackTrace();
						result = false;					
					}
				}
				
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		}
		
		try {
			// A failure closing fos is printed but does not change the result.
			if(fos != null) fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Sulkee outputstreamin.
	 * @param inputStream outputstream suljettava
	 * @param fd fd syncattava
	 * @return true jos onnistui
	 */
	public static boolean closeOutputStream(OutputStream inputStream, FileDescriptor fd) {
		boolean result = true;
		if( inputStream != null ){
			try {
				if(fd != null){
					try {
						inputStream.flush();
						fd.sync();
					} catch(Exception e) {
						e.printStackTrace();
						result = false;					
					}
				}
				
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Sulkee outputstreamin.
	 * @param inputStream outputstream suljettava
	 * @param fd fd syncattava
	 * @return true jos onnistui
	 */
	public static boolean closeOutputStream(OutputStreamWriter inputStream, FileDescriptor fd) {
		boolean result = true;
		if( inputStream != null ){
			try {
				if(fd != null){
					try {
						inputStream.flush();
						fd.sync();
					} catch(Exception e) {
						e.printStackTrace();
						result = false;					
					}
				}
				
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		}
		
		return result;
	}
	
	
	/**
	 * Selvittää, onko kirjoitusoikeus tiedostoon.
	 * @param path tiedoston nimi
	 * @return true jos voidaan kirjoittaa
	 */
	public static boolean canWrite(String path) {
		if( path == null ){
			System.out.println("path is null");
			return false;
		}
		if( path.endsWith("/") == false ) {
			path = path + "/";
		}
		return canWrite(new File(path));
	}
	
	/**
	 * Selvittää, onko kirjoitusoikeus tiedostoon.
	 * @param path tiedoston nimi
	 * @return true jos voidaan kirjoittaa
	 */
	public static boolean canWrite(File path) {
		File dir = path;

		if( dir == null ){
			System.out.println("path is null");
			return false;
		}
		
		// Side effect: a missing directory is created.
		if( dir.exists() == false ) {
			if (dir.mkdirs() == false) {
				System.out.println(dir.getAbsolutePath() + " does not exist" );		
				return false;
			} 
			System.out.println(dir.getAbsolutePath() + " created." );		
		}
		
		if( dir.isDirectory() == false ) {
			System.out.println(dir.getAbsolutePath() + " is not a directory." );
			return false;
		}

		// Kokeillaan kirjoittaa ja lukea väliaikainen tiedosto
		try {

			// Random number plus nanoTime keeps probe file names from colliding. The probe writes
			// one byte and reads it back.
			File tempFile = new File(dir.getPath() + "/" + "ekapelitemp" + Math.random() + "_" + System.nanoTime() + ".tmp");
			
			FileOutputStream fis = new FileOutputStream(tempFile);
			fis.write(1);
			fis.close();
			FileInputStream fos = new FileInputStream(tempFile);
			
			int read = fos.read();
			fos.close();
			if(read != 1) return false;
			
			// True only if the probe file is also deleted.
			if( tempFile.exists() && tempFile.delete()) return true;
		
		} 
		catch(IOException e) {	
		}
		return false;
	}

	/**
	 * Palauttaa MB määrän vapaita tavuja annetussa kohteessa.
	 * @param f polku tai asema => palautetaan tavuja polun takaa.
	 * @return MB määrän vapaita tavuja annetussa kohteessa.
	 */
	public static int getFreeSpaceMB(File f) {
		try {
			// Any failure returns 0, so 0 can mean either no free space or unknown.
			java.lang.reflect.Method getUsableSpace = File.class.getMethod("getUsableSpace");
			if( getUsableSpace == null ) return 0;
			Long freeSpace = (Long)getUsableSpace.invoke(f);
			// Truncates to whole MB: 5368709120 bytes / 1024 / 1024 = 5120.
			int freeMB = (int)((freeSpace / 1024L) / 1024L);
			return freeMB;
		}
		catch(Exception e) {
		}
		return 0;
	}
	
	
	/**
	 * Rekursiivinen hakukoodi. Etsii polun alta tiedostoja filename.
	 * @param folder hakemisto josta etsitään
	 * @param fileName tiedosto jota etsitään
	 * @param depth kuinka syvälle laitetaan ylätasosta alaspäin, -1=ääretön
	 * @return polut jotka löydettiin hakemistosta
	 */
	public static List<String> search(String folder, String fileName, int depth) {
		List<String> list = new ArrayList<String>();
		
		File dir = new File(folder);
		if(dir.exists() == false) return list;
				
		// At depth 0, only the exact path folder/fileName is checked, with the name's case as
		// given. For example, depth 1 finds folder/x and folder/sub/x. A negative depth never
		// reaches 0, so -1 searches without limit.
		if(depth == 0) {
			String testFile = folder + "/" + fileName; 
			if( new File(testFile).exists() ) list.add(testFile);
			return list;
		}
				
		File[] contents = dir.listFiles();
		// a regular file or an unreadable directory has nothing to search
		if(contents == null) return list;
		for(File file : contents) {
			// Name matches at deeper levels ignore case.
			if(file.getName().equalsIgnoreCase(fileName)) list.add(file.getPath());
			if(file.isDirectory() && depth != 0) {
				list.addAll(search(file.getPath(), fileName, depth-1));
			}
		}	
		return list;
	}
		
}
