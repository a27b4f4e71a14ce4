/*
 * Provides static helpers for a Unity app: they open the system installer for an APK file and
 * unpack resources bundled as an index asset and a data asset. extractResFiles reads the
 * tab-separated index through LoadIDXFile, streams each entry's bytes out of the data asset into
 * its own file, reports progress, and then copies the index next to the output. All asset access
 * goes through UnityPlayer.currentActivity, which must be set before any call.
 */
package com.velberia.eos;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

public class ApkUpdateHelper {
	public static void installApk(String apkPath) {
		Intent installApkIntent = new Intent(Intent.ACTION_VIEW);
		installApkIntent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// Starts the installer in a new, cleared task.
		installApkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);		
    	UnityPlayer.currentActivity.startActivity(installApkIntent);
	}
	
	/**
	 * Returns false on any failure and logs the message. Files already written stay on disk; only
	 * the file that ran out of data is deleted.
	 */
	public static boolean extractResFiles(String strIDXFile, String strDATAFile, String strExtractFolder, ExtractResNotifier notifier) {
		boolean bRes = true;
		InputStream dataStream = null;
		OutputStream toStream = null;
		
		try {
			// 加载IDX文件
			ArrayList<ResFileInfo> idInfos = LoadIDXFile(strIDXFile);
			
			StringBuilder sb = new StringBuilder(128);
			int nMaxBufSize = 64 * 1024, nReadSize = 0, nExtractedCount = 0;
			byte[] buf = new byte[nMaxBufSize];
			String strDestFilePath = null;
			
			AssetManager assetMng = UnityPlayer.currentActivity.getAssets();
			dataStream = assetMng.open(strDATAFile);
			// 依次解压文件
			for (ResFileInfo resFile : idInfos) {
				sb.delete(0, sb.length());
				sb.append(strExtractFolder).append("/Resource/");
				// The MD5 goes before the last dot: "ui/icon.png" with md5 "ab12" becomes
				// <folder>/Resource/ui/icon_ab12.png, and "readme" becomes readme_ab12.
				int nDotPos = resFile.m_relativePath.lastIndexOf('.');
				if (nDotPos >= 0) {
					sb.append(resFile.m_relativePath.substring(0, nDotPos)).append('_').append(resFile.m_md5).append(resFile.m_relativePath.substring(nDotPos));
				}
				else {
					sb.append(resFile.m_relativePath).append('_').append(resFile.m_md5);
				}
				strDestFilePath = sb.toString();
				File destFile = new File(strDestFilePath);
				File destFolder = destFile.getParentFile();
				if (!destFolder.exists())
					destFolder.mkdirs();
				toStream = new FileOutputStream(destFile);
				// Each read is capped at the remaining size, so no bytes of the next entry are
				// consumed.
				for (int nLeftSize = resFile.m_size; nLeftSize > 0;) {
					nReadSize = dataStream.read(buf, 0, Math.min(nMaxBufSize, nLeftSize));
					// The stream ended before m_size bytes were read, which means the index and
					// data disagree.
					if (nReadSize <= 0) {
						Log.e("Unity", "Data file is not consistent with idx file.");
						destFile.delete();
						throw new IOException("Data file is too short for " + strDestFilePath);
					}
					toStream.write(buf, 0, nReadSize);
					nLeftSize -= nReadSize;
				}
				toStream.close();
				// Reports before incrementing, once every 100 files: with 250 files it sends 0,
				// 0.4 and 0.8, then 1.0 after the loop.
				if (nExtractedCount % 100 == 0) {
					notifier.onProgressUpdate(nExtractedCount * 1.0f/idInfos.size());
				}
				++nExtractedCount;
			}
			notifier.onProgressUpdate(1.0f);
			// The last stream was already closed inside the loop; clearing it keeps the finally
			// block from closing it again.
			toStream = null;
			
			// 复制IDX文件到外存
			String strIDXDestFile = strExtractFolder + File.separator + strIDXFile;
			copyFile(strIDXFile, strIDXDestFile);
		} catch (Exception ex){
			bRes = false;
			Log.e("Unity", ex.getLocalizedMessage());
		} finally {
			// On failure partway through a file, this is where its open output stream gets closed.
			if (dataStream != null) try { dataStream.close(); } catch(Exception ex){}
			if (toStream != null)  try {  toStream.close(); }  catch(Exception ex){}
		}
		
		return bRes;
	}
	
	/**
	 * Each non-empty line must have four tab-separated columns: path, md5, start position, size. A
	 * short line or a non-numeric number throws, and extraction then fails.
	 */
	private static ArrayList<ResFileInfo> LoadIDXFile(String strIDXFile) throws Exception {
		ArrayList<ResFileInfo> ret = null;
		InputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		
		try {
			AssetManager assetMng = UnityPlayer.currentActivity.getAssets();
			fis = assetMng.open(strIDXFile);
			isr = new InputStreamReader(fis);
			br = new BufferedReader(isr);
			ret = new ArrayList<ResFileInfo>();
			
			String strLine = null;
			while ((strLine = br.readLine()) != null) {
				if (strLine.isEmpty())
					continue;
				String[] cols = strLine.split("\t");
				ResFileInfo rfi = new ResFileInfo();
				rfi.m_relativePath = cols[0];
				rfi.m_md5 = cols[1];
				rfi.m_startPos = Integer.parseInt(cols[2]);
				rfi.m_size = Integer.parseInt(cols[3]);
				ret.add(rfi);
			}
		} finally {
			if (br != null) try { br.close(); } catch(Exception ex) {}
			if (isr != null) try { isr.close(); } catch(Exception ex) {}
			if (fis != null) try { fis.close(); } catch(Exception ex) {}
		}
		return ret;
	}
	
	/**
	 * Copies the asset to the destination in 64 KiB chunks until read returns -1; errors pass to
	 * the caller.
	 */
	private static void copyFile(String strSrcFile, String strDestFile) throws IOException {
		InputStream fis = null;
		OutputStream fos = null;
		
		try {
			AssetManager assetMng = UnityPlayer.currentActivity.getAssets();
			fis = assetMng.open(strSrcFile);
			fos = new FileOutputStream(strDestFile);
			
			final int nMaxBufSize = 64*1024;
			byte[] buf = new byte[nMaxBufSize];
			while (true) {
				int nReadSize = fis.read(buf, 0, nMaxBufSize); 
				if (nReadSize == -1)
					break;
				fos.write(buf, 0, nReadSize);
			}
		} finally {
			if (fos != null) try { fos.close(); } catch(Exception ex) {}
			if (fis != null) try { fis.close(); } catch(Exception ex) {}
		}
	}
	
	/**
	 * Decodes the asset as UTF-8 one character at a time; on an error it returns whatever was read
	 * so far, which may be empty.
	 */
	public static String ReadFileText(String strSrcFile) {
		InputStream fis = null;
		StringBuilder sb = new StringBuilder(16);
		try {
			AssetManager assetMng = UnityPlayer.currentActivity.getAssets();
			fis = assetMng.open(strSrcFile);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			int cInput = -1;
			while ((cInput = isr.read()) != -1){
				sb.append((char)cInput);
			}
		} catch (Exception ex) {
			Log.e("Unity", ex.getLocalizedMessage());
		} finally {
			if (fis != null) try { fis.close(); } 
			catch(Exception ex) { Log.e("Unity", ex.getLocalizedMessage()); }
		}
		
		return sb.toString();
	}
	
	/**
	 * Receives progress as a fraction from 0 to 1, called on the extracting thread.
	 */
	public interface ExtractResNotifier {
		void onProgressUpdate(float fProgress);
	}
	
	/**
	 * One parsed index row: output path, hash tag for the file name, start offset and byte length.
	 */
	public static class ResFileInfo {
		public String m_relativePath;
		public String m_md5;
		public int m_startPos;
		public int m_size;
	}
}
