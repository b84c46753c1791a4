/*
 * Static helpers used across the SDK: a connectivity check, a three-button dialog builder, Gson
 * parsing, and file work under AppConfig.wallpaperDir. The file work covers creating the
 * directory, installing an APK from it, renaming files in it and searching a tree for a file name.
 */
package com.pribenia.commsdk.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.Gson;

import java.io.File;
import java.util.Calendar;

public class CommonUtil {
	
	// Every connection state is reported as 1.
	public static int getNetworkType(Context context)
	{
		 ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo outNetworkInfo = cm.getActiveNetworkInfo();
		  if(outNetworkInfo != null && outNetworkInfo.isConnected())
		  {
		    if(outNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI)
		    {
		      if(outNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
		      {
		         return 1;
		      }
		    }
		    return 1;
		  }else{
		    return 1;
		  }
	}
	
	public static Dialog createThreeButtonDialog(Context mContext,
            String title, String msg, String PositiveText,
            DialogInterface.OnClickListener positiveListener,
            String NeutralText,
            DialogInterface.OnClickListener neutralListener,
            String NegativeText,
            DialogInterface.OnClickListener negativeListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        // The message is shown after a newline and two tabs and followed by another newline.
        builder.setMessage("\n\t\t" + msg + "\n");
        
        
        builder.setPositiveButton(PositiveText,
                positiveListener);
        builder.setNeutralButton(NeutralText,
                neutralListener);
        builder.setNegativeButton(NegativeText,
        		negativeListener);

        return builder.create();
    }
	
	
	
	/**
	 * The result is typed as Object, so callers must cast it. A new Gson is built on every call,
	 * and malformed JSON makes Gson throw an unchecked exception.
	 */
	public static Object fromJson(String jsonString,Class<?> classOfT)
	{
		Gson gson = new Gson();
		return gson.fromJson(jsonString, classOfT);
	}

	public static void createStorageDirectory() {

		File folderDir = new File(AppConfig.wallpaperDir);
		if (!folderDir.exists()) {
			// The result of mkdirs is ignored, so a failure shows up only in later file
			// operations.
			folderDir.mkdirs();
		}

	}
	
	public static void installApk(Context context,String apkName) {
		// wallpaperDir already ends in '/', so the path holds a double separator, which
		// java.io.File normalizes.
		String apkPath = ((AppConfig.wallpaperDir)+File.separator+apkName);
		
		File file = new File(apkPath);
		// If the APK is missing, nothing happens and the caller is not told.
		if (file.exists())
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// FLAG_ACTIVITY_NEW_TASK lets the installer start from a non-Activity Context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
			
		
	}
	/**
	 * A depth-first search that returns true at the first plain file whose name equals fileName
	 * exactly. Each call, including each recursive one, also makes sure the storage directory
	 * exists.
	 */
	@SuppressWarnings("unused")
	public static boolean findFileRecursive(String fileDir ,String fileName)
	{
		boolean  result = false; 
		
	    CommonUtil.createStorageDirectory();
		File file = new File(fileDir); 
		if (file.isDirectory()) 
		{
			String[]   children   =   file.list(); 
			// list() returns null for an unreadable directory, and that is treated as empty.
			int count = children == null ? 0 : children.length; 
			for (int i = 0; i < count; i++) 
			{
				File   childFile = new File(fileDir+"/"+children[i]);
				if (!childFile.isDirectory()) 
				{
					if(fileName.equals(childFile.getName()))
					{
						result = true;
						return result;
					}
				} else if (childFile.isDirectory()) 
				{ 
					if (CommonUtil.findFileRecursive(fileDir+"/"+children[i],fileName)) 
					{
						return true;
					}
				}
			} 
		}
		return result;	
	}
	
	
	public static float getScreenDensity(Context context) {

		return context.getResources().getDisplayMetrics().density;
	}
	
	public static boolean isExternalStorageMounted() {
		// Only MEDIA_MOUNTED counts, so read-only or absent storage returns false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		
		return false;
	}
	
	public static boolean renameFile(String oldName, String newName) {
		boolean isSuccess = false;
		File oldFile = new File(AppConfig.wallpaperDir + File.separator + oldName);
		File newFile = new File(AppConfig.wallpaperDir + File.separator + newName);
		
		// Renames only when the source exists and the target does not, so it never overwrites. Any
		// other case returns false.
		if (oldFile.exists()) {
			if (!newFile.exists()) {
				isSuccess = oldFile.renameTo(newFile);
			}
		}
		
		return isSuccess;
	}
	
	public static int getDayOfMonth() {
		// The value is in the range 1 to 31, taken from the device's default time zone and locale.
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}
	
}
