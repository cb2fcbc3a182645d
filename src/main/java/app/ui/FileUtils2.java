/*
 * Static file and stream helpers: read text, copy through channels, delete or list a directory
 * tree, download a URL into a file, and read a stream into bytes. copyFile rethrows IOException
 * unchecked. copyFileWithCallback turns any failure into FileCallback.onError.
 */
package app.ui;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.HashSet;

public final class FileUtils2 {
	public static String readText(FileInputStream inputStream) throws IOException {
		final StringBuilder output = new StringBuilder();
		// Closing the reader also closes the caller's stream. Lines decode with the platform
		// charset, and each gets '\n', so the output always ends with a newline unless it is
		// empty.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
			String line;
			while ((line = br.readLine()) != null) {
				output.append(line);
				output.append('\n');
			}
		}

		return output.toString();
	}

	public static void copyFile(File sourceFile, File destFile) {
		try (FileInputStream sourceInputStream = new FileInputStream(sourceFile);
				FileOutputStream destFileOutputStream = new FileOutputStream(destFile)) {
			FileChannel inChannel = sourceInputStream.getChannel();
			FileChannel destChannel = destFileOutputStream.getChannel();
			inChannel.transferTo(0, inChannel.size(), destChannel);
		} catch (IOException e) {
			// sneakyThrow throws itself; the outer throw only lets the compiler see this branch
			// end.
			throw sneakyThrow(e);
		}
	}

	public static void copyFileWithCallback(String fromPath, String toPath, FileCallback callback) {
		try {
			final File srcFile = new File(fromPath);
			final File dstFile = new File(toPath);
			copyFile(srcFile, dstFile);
			// An exception thrown by onComplete is also caught, so onError can run after
			// onComplete.
			callback.onComplete(dstFile);
		} catch (Exception e) {
			e.printStackTrace();
			e.getMessage();
			callback.onError();
		}
	}

	/**
	 * Deletes a directory with all its contents.
	 *
	 * @param file The directory to delete
	 * @return true when it is gone or didn't exist, false when it is no directory or deleting failed
	 */
	public static boolean deleteRecursively(File file) {
		if (file == null) {
			return false;
		}

		if (!file.exists()) {
			return true;
		}

		if (!file.isDirectory()) {
			return false;
		}

		// The first entry that fails to delete stops the walk, leaving the rest in place.
		String[] list = file.list();
		if (list != null) {
			for (String name : list) {
				File entry = new File(file, name);
				if (entry.isDirectory()) {
					if (!deleteRecursively(entry)) {
						return false;
					}
				} else {
					if (!entry.delete()) {
						return false;
					}
				}
			}
		}

		return file.delete();
	}

	/**
	 * The result holds both files and directories at every depth; an unreadable or null directory
	 * gives an empty set.
	 */
	public static HashSet listFilesRecursive(File dir) {
		HashSet<File> files = new HashSet<>();

		if (dir == null || dir.listFiles() == null) {
			return files;
		}

		for (File file : dir.listFiles()) {
			files.add(file);
			if (file.isDirectory()) {
				files.addAll(listFilesRecursive(file));
			}
		}

		return files;
	}

	public static void downloadToFile(File pathToWrite, String url) throws IOException {
		final URL web = new URL(url);
		// The whole body is buffered in memory, and the file is opened only after a full read; a
		// read failure becomes a bare IOException.
		try (InputStream dis = new DataInputStream(web.openStream())) {
			final byte[] bytes = readStreamOrNull(dis);
			if (bytes == null) {
				throw new IOException();
			}

			try (FileOutputStream fos = new FileOutputStream(pathToWrite)) {
				fos.write(bytes);
				fos.flush();
			}
		}
	}

	/**
	 * Propagates read errors and leaves the stream open; readStreamOrNull instead prints the error
	 * and returns null.
	 */
	public static byte[] readStreamBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		int length;
		byte[] data = new byte[1024];
		while ((length = inputStream.read(data)) != -1) {
			buffer.write(data, 0, length);
		}

		return buffer.toByteArray();
	}

	public static byte[] readStreamOrNull(InputStream inputStream) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		try {
			int length;
			byte[] data = new byte[1024];
			while ((length = inputStream.read(data)) != -1) {
				buffer.write(data, 0, length);
				data = new byte[1024];
			}

			return buffer.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		throw (T) throwable;
	}

	/**
	 * Receives the result of a file copy.
	 */
	public interface FileCallback {
		/**
		 * File successfully copied.
		 */
		void onComplete(File dstFile);

		/**
		 * Error copying file.
		 */
		void onError();
	}
}
