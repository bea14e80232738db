/*
 * Static helpers for the local file system: parsing path strings, checking existence, deleting,
 * moving and copying files, zipping a list of files and reading a stream as text. They share no
 * state. copyFile builds on writeStreamToFile, and moveFile and writeStreamToFile first clear
 * their target with deleteFile. Most report failure through a return value (false, -1, an empty
 * string or null) or a printed stack trace rather than an exception; zipFiles throws.
 */
package com.arcsoft.hpay100.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

	public static void chmod(String permission, String path) {
		try {
			// Runtime.exec splits this string on whitespace, so a path with spaces turns into
			// several arguments.
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			// The process is started but not waited for, so the mode may not have changed yet when
			// this returns.
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean moveFile(String srcPath, String dstPath) {
		if (TextUtils.isEmpty(srcPath)) {
			return false;
		}
		if (TextUtils.isEmpty(dstPath)) {
			return false;
		}
		// The destination is removed before the rename, so if renameTo then fails, any old file at
		// dstPath is already gone.
		deleteFile(dstPath);
		File file = new File(srcPath);
		return file.renameTo(new File(dstPath));

	}

	public static int copyFile(String filePath, String dstFilePath) {
		try {
			FileInputStream firisFileInputStream = new FileInputStream(filePath);
			// Returns 0 on success and -1 when the source is missing or writing fails.
			return writeStreamToFile(firisFileInputStream, dstFilePath);
		} catch (FileNotFoundException fnfe) {
		}
		return -1;
	}

	public static int writeStreamToFile(InputStream is, String filePath) {
		OutputStream os = null;
		try {
			// Replaces any existing file at filePath.
			deleteFile(filePath);
			os = new FileOutputStream(filePath);
			byte[] buffer = new byte[1024];
			int len;
			// Copies in 1 KB chunks until read returns 0 or -1.
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}

			// The caller's stream is closed here too, so it cannot be reused afterwards.
			is.close();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			closeQuietly(is);
			closeQuietly(os);
		}

		return 0;
	}

	public static void deleteFile(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		File file = new File(filePath);
		// Directories are never removed here; only regular files are.
		if (file.isFile() && file.exists()) {
			file.delete();
		}
	}

	public static void createDirectory(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			// mkdirs also creates any missing parent directories.
			file.mkdirs();
		}
	}

	public static void deleteDirectory(File newPath) {
		if (newPath.isDirectory()) {
			File[] files = newPath.listFiles();
			if (files == null) {
				files = new File[0];
			}
			// Recurses into subdirectories so each directory is empty before its own delete at the
			// end; a path that is not a directory is ignored.
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDirectory(f);
				} else {
					f.delete();
				}
			}
			newPath.delete();
		} else {
			return;
		}
	}

	public static boolean isFileExist(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}
		File file = new File(filePath);
		// Returns true only for an existing path that is not a directory; empty input gives false.
		if (file.isDirectory() || !file.exists()) {
			return false;
		}
		return true;
	}

	public static boolean isDirectoryExist(String filePath) {
		// Unlike the other checks, a null path throws NullPointerException here.
		if (!filePath.endsWith("/")) {
			filePath += "/";
		}
		File file = new File(filePath);
		if (!file.isDirectory() || !file.exists()) {
			return false;
		}
		return true;
	}

	public static String getFolderPath(String filePath) {
		try {
			int pos = filePath.lastIndexOf('/');
			// Keeps the trailing slash: "/a/b/c.txt" gives "/a/b/"; with no slash pos is -1 and
			// the result is "", and a null path is caught and also gives "".
			return filePath.substring(0, pos + 1);
		} catch (Exception e) {
		}
		return "";
	}

	public static String getFileName(String filePath) {
		try {
			int pos = filePath.lastIndexOf('/');
			// "/a/b/c.txt" gives "c.txt"; with no slash the whole string comes back.
			return filePath.substring(pos + 1);
		} catch (Exception e) {
		}
		return "";
	}

	public static String getFileNameWithoutExtension(String filePath) {
		try {
			int startPos = filePath.lastIndexOf('/');
			int endPos = filePath.lastIndexOf('.');
			// "/a/b/c.txt" gives "c"; with no dot, or a dot only in the folder part as in
			// "/a.b/c", the end index is before the start, substring throws and "" comes back.
			return filePath.substring(startPos + 1, endPos);
		} catch (Exception e) {
		}
		return "";
	}

	public static String getFileExtension(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return "";
		}
		int pos = filePath.lastIndexOf(".");
		// pos > 0 rejects a leading dot, so ".profile" gives "", while "a.tar.gz" gives "gz".
		if (pos > 0) {
			return filePath.substring(pos + 1, filePath.length());
		}
		return "";
	}

	public static String getFileExtensionLowerCase(String filename) {
		if (filename == null) {
			return null;
		}
		int i = filename.lastIndexOf('.');
		// Here a leading dot still counts: ".Txt" gives "txt". The result is interned.
		return (i != -1) ? filename.substring(i + 1).toLowerCase().intern()
				: "";
	}

	/**
	 * 将文件列表压缩为zip文件，压缩后的原始文件会被删除
	 * 
	 * @param files
	 *            需要zip的文件列表
	 * @param filename
	 *            zip的压缩文件名
	 * @throws Exception
	 *            没有任何文件被压缩时
	 */
	public static void zipFiles(List files, String filename) throws Exception {
		if (files == null || files.size() == 0) {
			return;
		}
		boolean success = false;
		File zipFile = new File(filename);
		zipFile.createNewFile();
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		FileInputStream fis = null;
		try {
		int len = 0;
		for (int i = 0, iCount = files == null ? 0 : files.size(); i < iCount; i++) {
			File file = (File) files.get(i);
			if (file.exists()) {
				// Entries use only the bare file name, so two files with the same name in
				// different folders collide and putNextEntry throws ZipException.
				ZipEntry ze = new ZipEntry(file.getName());
				fis = new FileInputStream(file);
				zos.putNextEntry(ze);
				byte[] buffer = new byte[1024 * 4];
				while ((len = fis.read(buffer)) != -1) {
					zos.write(buffer, 0, len);
				}
				success = true;
				zos.closeEntry();
				fis.close();
				// Each source file is deleted once it has been written into the archive.
				file.delete();
			}
		}
		zos.finish();
		zos.close();
		} finally {
			closeQuietly(fis);
			closeQuietly(zos);
		}
		// If none of the listed files existed, the empty archive is deleted and an exception is
		// thrown.
		if (!success) {
			zipFile.delete();
			throw new Exception();
		}
	}
	
	public static void copyFileChannel(File source,File dst){  
	    FileInputStream inputStream = null;
	    FileOutputStream outputStream = null;
	    try {  
	        inputStream = new FileInputStream(source);  
	        outputStream = new FileOutputStream(dst);  
	        FileChannel in = inputStream.getChannel();  
	        FileChannel out = outputStream.getChannel();  
	          
	        // Each pass fills up to 512 bytes, flips the buffer to write them out, then clears it
	        // for the next read; dst is overwritten.
	        ByteBuffer buffer = ByteBuffer.allocate(512);  
	        while(in.read(buffer) != -1){              //读到内存中  
	            buffer.flip();                          //读写转换  
	            out.write(buffer);                      //写入磁盘  
	            buffer.clear();                         //清除标记位和缓存的数据  
	        }  
	        in.close();  
	        out.close();  
	        inputStream.close();  
	        outputStream.close();  
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    } finally {
	        closeQuietly(inputStream);
	        closeQuietly(outputStream);
	    }  
	}
	
	public static String readStreamToString(InputStream is) {
		String result = null;
		if (is != null) {
			try {
				BufferedReader bufreader = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer buffer = new StringBuffer();
				String line = new String("");
				// readLine strips line endings, so "a\nb" comes back as "ab"; bytes are decoded
				// with the platform default charset.
				while ((line = bufreader.readLine()) != null)
					buffer.append(line);
				result = buffer.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// null when the stream is null or reading fails; the stream is not closed here.
		return result;
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
