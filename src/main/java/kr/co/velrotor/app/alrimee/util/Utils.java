/*
 * Static helpers for an Android app: null-safe strings, a network check, the app version, mm:ss
 * formatting of millisecond durations, text read from an XML resource, and reading or changing the
 * default ringtone and notification sound. The set methods search a RingtoneManager cursor by
 * title (column 1), take the row id from column 0, and then do one of three things: point the
 * default at an existing row, update a row from the other list so it serves both, or insert a new
 * MediaStore row for the file. The cleanup methods walk the same cursors and delete rows titled
 * "Alrimee(…" unless an .mp3 in /sdcard/Alrimee/Notifications matches them. No fields exist, so
 * calls share no state.
 */
package kr.co.velrotor.app.alrimee.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

public class Utils {

	/**
	 * Any non-null value, including an empty one, is returned unchanged, so callers can append or
	 * compare without their own null check.
	 */
	public static String checkNull(String data)
	{
		return (data == null) ? "" : data ;
	}
	
	/**
	 * Returns true when either the mobile or the wifi network reports connected, and false when no
	 * ConnectivityManager is available. A device without one of the two networks has no info for it.
	 */
	public static boolean isNetworkAvailable(Context context) {
   	 ConnectivityManager connect = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        	boolean flag = false;
        	if (connect != null) {
            NetworkInfo mobile = connect
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connect
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected())) {
               flag = true;
            }
         }
         return flag;
   }
	
   /**
    * Return the version of current application.
    */
   public static String getSoftwareVersion(Context ctx) {

		// This stays empty when the package lookup fails, so callers get an empty string rather
		// than null in that case.
		String versionName = "";

		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("Alrimee", "Utils -> getSoftwareVersion error" + e);
		}

		return versionName;
	}
   
   public static String getSongDurationTime(long duration)
   {
	   String str;

	   
		// Both zero and exactly 1000 ms show "00:00", while 1001 ms shows "00:01" because the
		// division below truncates.
		if(duration <= 1000)
		{
			
			str = "00:00";
		}
		else
		{
			// Minutes are not capped at 59. For example, 125000 ms gives 125 s, shown as "02:05",
			// and 3725000 ms gives "62:05".
			duration = duration / 1000;
			
			String min = String.format("%02d", duration/60);
			String sec = String.format("%02d", duration%60);
	
			str = min + ":" + sec;
		}
		
		return str;
   }
   
   public static String getTerms(Context context, int resId)
	{
		XmlResourceParser xpp;
		
		StringBuffer termsBuffer = new StringBuffer();
		Resources res = context.getResources(); 
		xpp = res.getXml(resId); 
		
		try    
		{    
    		// The first next() steps past the start of the document before the loop reads the
    		// current event type.
    		xpp.next();    
    		int eventType = xpp.getEventType();    
    		
    		while (eventType != XmlPullParser.END_DOCUMENT)    
    		{    
    			// Only text events are collected, so tag names and attributes never reach the
    			// result, and text from separate elements is joined with nothing between.
    			if(eventType == XmlPullParser.TEXT)    
	        	{    
    				termsBuffer.append(xpp.getText());    
	        	}    
    			eventType = xpp.next();    
			}    
	  } 
	  catch (Exception e)    
	  {    
		  
	  } 
	  // This runs even after the catch swallows a parse error, so text collected up to the failure
	  // is still returned.
	  xpp.close();
	  
	   // "||" in the resource text marks a line break
	   return termsBuffer.toString().replace("||", "\n");
	}
   
   /**
    * Returns true only when a default ringtone is set and its title matches; no default gives
    * false and a log line, and a title of fewer than six characters gives false.
    */
   public static boolean checkRingtone(Activity act, String title, String longtitle)
   {
	   boolean isSongRing = false;
	   
	   Uri uri = RingtoneManager.getActualDefaultRingtoneUri(act.getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
	   if(uri != null)
	   {
		   String ringtitle = "";   
		   Ringtone ringtone = RingtoneManager.getRingtone(act.getApplicationContext(), uri);
		   if(ringtone != null) ringtitle = ringtone.getTitle(act.getApplicationContext());
		   
		   // A non-null longtitle replaces title for the comparison. One of the two must be
		   // non-null, or equals below throws once the ringtone title is long enough.
		   if(longtitle != null)
		   {
			   title = longtitle;
		   }
		   
		   // The first six characters of the ringtone title are dropped before the match, so
		   // "abcdefSong" matches a title of "Song". A title of exactly six characters is compared
		   // as an empty string.
		   if(ringtitle.length() >= 6 && title.equals(ringtitle.substring(6)))
		   {
			   isSongRing = true;
		   }
	   }
	   else
	   {
		   Log.d("***", "벨소리 무음 또는 설정되지 않았음");
	   }
	   
	   return isSongRing;
   }
   
   public static boolean checkNoti(Activity act, String title, String longTitle)
   {
	   boolean isSongNoti = false;
	   
	   Uri uri = RingtoneManager.getActualDefaultRingtoneUri(act.getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
	   if(uri != null)
	   {
		   String notititle = "";
		   Ringtone ringtone = RingtoneManager.getRingtone(act.getApplicationContext(), uri);
		   if(ringtone != null) notititle = ringtone.getTitle(act.getApplicationContext());
		   
		   // As in checkRingtone, a non-null longTitle wins. A null result would make contains
		   // throw.
		   if(longTitle != null)
		   {
			   title = longTitle;
		   }
		   
		   // This is a substring test, so "Song" also matches a ringtone titled "My Song 2". It
		   // does not require the exact match that checkRingtone uses.
		   if(notititle.contains(title))
		   {
			   isSongNoti = true;
		   }
	   }
	   else
	   {
		   Log.d("***", "노티 무음 또는 설정되지 않았음");
	   }
	   
	   return isSongNoti;
   }
   
   /**
    * Removes "Alrimee(" entries from the ringtone list, or from the notification list when noti
    * is true, unless an .mp3 in the Notifications folder still backs them.
    */
   @SuppressWarnings("deprecation")
   public static void clearData(Activity act, boolean noti)
   {
	   // getContentUriForPath chooses the external or internal audio table from the folder path.
	   // Every delete below targets that table by _ID.
	   Uri uri = MediaStore.Audio.Media.getContentUriForPath(new File("/sdcard/Alrimee/Notifications").getAbsolutePath());
	   RingtoneManager rManager = new RingtoneManager(act.getApplicationContext());
	   if(noti) rManager.setType(RingtoneManager.TYPE_NOTIFICATION);
	   Cursor cursor = rManager.getCursor();
	   
	   // listFiles gives null when the folder does not exist, which the check below treats like an
	   // empty folder.
	   File[] file_path = new File("/sdcard/Alrimee/Notifications").listFiles();
       
       // When the folder is missing or has no files, every "Alrimee(" row is deleted with no file
       // check.
       if(file_path != null && file_path.length != 0)
		{
	   		while (cursor.moveToNext()) 
		   {
		      boolean delete = false;
		      try {
		    	  // Titles shorter than eight characters make substring throw. The catch below
		    	  // then skips that row, so only rows of at least eight characters starting
		    	  // "Alrimee(" can be deleted.
		    	  if (cursor.getString(1).substring(0, 8).equals("Alrimee(")) 
		    	  {
		    		  String isID = cursor.getString(0);
		    		  String where = MediaStore.MediaColumns._ID + " = " + isID;
		    		  
		    		  String title = cursor.getString(1);
		    		  
		    		  // Every file is checked with no early exit. The flag only ever moves from
		    		  // false to true.
		    		  for(int l = 0;l < file_path.length;l++)
		    		  {
		    			  File file = file_path[l];
		    			  if (file.getName().indexOf(".mp3")!=-1){
		    				  String name = "";
		    				  try
		    				  {
		    					  // For example, "01_Song.mp3" gives "01_Song", then "Song", then
		    					  // "Alrimee(Song)". A name with no "_" throws, and only the part
		    					  // between the first and second "_" is used.
		    					  String tmp_name = file.getName().split(".mp3")[0];
		    					  tmp_name = tmp_name.split("_")[1];
		    					  name = "Alrimee(" + tmp_name + ")";
		    				  }
		    				  catch(Exception e)
		    				  {System.out.println("error = " + e);}
		    				  // If parsing failed, name is still empty and cannot equal a title
		    				  // that starts with "Alrimee(".
		    				  if(title.equals(name))
		    				  {
		    					  delete = true;
		    				  }
		    			  }
		    			}
		    		  // delete true here means a matching file was found and the row is kept. Only
		    		  // rows that no file backs are removed.
		    		  if(delete == false)
		    		  {
		    			  act.getContentResolver().delete(uri, where, null);
		    		  }
		    	  }
		      } catch (Exception e) {}
		   }
       }
		else
		{
			// With no files to compare against, each row whose title starts with "Alrimee(" is
			// deleted.
			while (cursor.moveToNext()) 
			{
				try {
				  if (cursor.getString(1).substring(0, 8).equals("Alrimee(")) 
				  {
					  String isID = cursor.getString(0);
					  String where = MediaStore.MediaColumns._ID + " = " + isID;
					  act.getContentResolver().delete(uri, where, null);
				  }
				} catch (Exception e) {}
			}
		}
		cursor.close();
   }
   
   @SuppressWarnings("deprecation")
   public static void setRingtone(Activity act, String path, String src)
   {
	   // isID is set only when the ringtone list holds a row whose title equals src. The branch
	   // that parses it runs only in that case.
	   boolean isInRingList = false;
	   String isID = null;
	   File file = new File(path);
	   	
	   	Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
	   	RingtoneManager rManager = new RingtoneManager(act.getApplicationContext());
		Cursor cursor = rManager.getCursor();
		
		// The search stops at the first exact title match, so among duplicate titles the earliest
		// row in cursor order wins.
		while (cursor.moveToNext()) 
		{
			String title = cursor.getString(1);
			if(title.equals(src))
			{
				isID = cursor.getString(0);
				isInRingList = true;
				break;
			}
		}
		cursor.close();
		
		// These values describe the file as a ringtone only. They are used for the update or
		// insert below, and both size and path come from the file at call time.
		ContentValues values = new ContentValues();  
	    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath()); 
	    values.put(MediaStore.MediaColumns.TITLE, src); 
	    values.put(MediaStore.MediaColumns.SIZE, file.length()); 
	    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg"); 
	    values.put(MediaStore.Audio.Media.IS_RINGTONE, true); 
	    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false); 
	    values.put(MediaStore.Audio.Media.IS_ALARM, false); 
	    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
	    
	    boolean isInNotiList = false;
	    String isNotiID = null;
	    RingtoneManager r2Manager = new RingtoneManager(act.getApplicationContext());
		r2Manager.setType(RingtoneManager.TYPE_NOTIFICATION);
		// The notification list is searched by the same title so that an existing row can be
		// reused instead of inserting a second row for the same sound.
		Cursor cursor2 = r2Manager.getCursor();
		
		while (cursor2.moveToNext()) 
		{
			String title = cursor2.getString(1);
			if(title.equals(src))
			{
				isNotiID = cursor2.getString(0);
				isInNotiList = true;
				break;
			}
		}
		cursor2.close();
		
		// This uses isNotiID, which is null unless a notification row matched. It is only applied
		// in the branch where isInNotiList is true.
		String where2 = MediaStore.MediaColumns._ID + " = " + isNotiID;
	    
	    if(!isInRingList)
	    {
	    	if(isInNotiList)
	    	{
	    		// The matched notification row is updated to be both ringtone and notification, so
	    		// it stays in both lists. Its id then becomes the default ringtone.
	    		values.put(MediaStore.Audio.Media.IS_RINGTONE , true); 
	    		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
	    		act.getApplicationContext().getContentResolver().update(uri, values, where2, null);
	    		System.out.println("isNotiID = " + isNotiID);
	    		Long p = Long.parseLong(isNotiID);
		    	// withAppendedId adds the row id to the table URI. For example, id 42 gives the
		    	// table URI followed by "/42".
		    	Uri u = ContentUris.withAppendedId(uri, p);
		    	RingtoneManager.setActualDefaultRingtoneUri(act.getApplicationContext(), RingtoneManager.TYPE_RINGTONE, u);
	    	}
	    	else
	    	{
	    		// Only when src is in neither list is a new row inserted. The URI returned by
	    		// insert becomes the default ringtone.
	    		Uri newUri = act.getApplicationContext().getContentResolver().insert(uri, values);  
	    		RingtoneManager.setActualDefaultRingtoneUri(act.getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
	    	}
	    }
	    else
	    {
	    	// An existing ringtone row is reused as is, without writing the values built above.
	    	Long id = Long.valueOf(isID);
	    	
	    	Uri u = ContentUris.withAppendedId(uri, id);
	    	RingtoneManager.setActualDefaultRingtoneUri(act.getApplicationContext(), RingtoneManager.TYPE_RINGTONE, u);
	    }
   }
   
   @SuppressWarnings("deprecation")
   public static void setRingtoneNoti(Activity act, String path, String src)
   {
	   // This mirrors setRingtone with the two lists swapped: it searches notifications first,
	   // then ringtones, and sets the default notification sound.
	   boolean isInNotiList = false;
	   String isNotiID = null;
	   File file = new File(path);
	   	
	   	Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
	   	RingtoneManager rManager = new RingtoneManager(act.getApplicationContext());
		rManager.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor cursor = rManager.getCursor();
		
		while (cursor.moveToNext()) 
		{
			String title = cursor.getString(1);
			if(title.equals(src))
			{
				isNotiID = cursor.getString(0);
				isInNotiList = true;
				break;
			}
		}
		cursor.close();
		
		ContentValues values = new ContentValues();  
	    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath()); 
	    values.put(MediaStore.MediaColumns.TITLE, src); 
	    values.put(MediaStore.MediaColumns.SIZE, file.length()); 
	    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg"); 
	    values.put(MediaStore.Audio.Media.IS_RINGTONE, false); 
	    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true); 
	    values.put(MediaStore.Audio.Media.IS_ALARM, false); 
	    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
	    
	    boolean isInRingList = false;
	    String isID = null;
	    RingtoneManager r2Manager = new RingtoneManager(act.getApplicationContext());
		Cursor cursor2 = r2Manager.getCursor();
		
		while (cursor2.moveToNext()) 
		{
			String title = cursor2.getString(1);
			if(title.equals(src))
			{
				isID = cursor2.getString(0);
				isInRingList = true;
				break;
			}
		}
		cursor2.close();
		
		// This uses isID from the ringtone search and only applies when that search matched.
		String where2 = MediaStore.MediaColumns._ID + " = " + isID;
	    
	    if(!isInNotiList)
	    {
	    	if(isInRingList)
	    	{
	    		// The shared row keeps both flags set, so taking it for notifications does not
	    		// remove it from the ringtone list.
	    		values.put(MediaStore.Audio.Media.IS_RINGTONE , true); 
	    		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
	    		act.getApplicationContext().getContentResolver().update(uri, values, where2, null);
	    		System.out.println("isNotiID = " + isID);
	    		Long p = Long.parseLong(isID);
		    	Uri u = ContentUris.withAppendedId(uri, p);
		    	RingtoneManager.setActualDefaultRingtoneUri(act.getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION, u);
	    	}
	    	else
	    	{
	    		Uri newUri = act.getApplicationContext().getContentResolver().insert(uri, values);  
	    		RingtoneManager.setActualDefaultRingtoneUri(act.getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION, newUri);
	    	}
	    }
	    else
	    {
	    	Long id = Long.valueOf(isNotiID);
	    	
	    	Uri u = ContentUris.withAppendedId(uri, id);
	    	RingtoneManager.setActualDefaultRingtoneUri(act.getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION, u);
	    }
   }
   
   @SuppressWarnings("deprecation")
   public static void delNotification(Activity act, String src)
   {
	   RingtoneManager rManager = new RingtoneManager(act.getApplicationContext());
	   rManager.setType(RingtoneManager.TYPE_NOTIFICATION);
	   Cursor cursor = rManager.getCursor();
	   
		while (cursor.moveToNext()) 
		{
			try{
				// Spaces are removed from the title before the test, so src is expected without
				// spaces. For example, "Alrimee( Song )" becomes "Alrimee(Song)".
				String name = cursor.getString(1).trim().replace(" ", "");
				if(name.contains(src))
				{
					 // The row URI comes from getUri. An error on any row is swallowed and the
					 // loop moves on to the next row.
					 act.getContentResolver().delete(Utils.getUri(cursor), null, null);
					 // Only the first row whose title contains src is deleted.
					 break;
				}
			}catch(Exception e){
			}
		}
		cursor.close();
   }
   
   @SuppressWarnings("deprecation")
   public static void delRingtone(Activity act, String src)
   {
	   RingtoneManager rManager = new RingtoneManager(act.getApplicationContext());
	   rManager.setType(RingtoneManager.TYPE_RINGTONE);
	   Cursor cursor = rManager.getCursor();
	   
		while (cursor.moveToNext()) 
		{
			try{
				// This uses the same space-free substring test as delNotification, here against
				// the ringtone list.
				String name = cursor.getString(1).trim().replace(" ", "");
				if(name.contains(src))
				{
					 act.getContentResolver().delete(Utils.getUri(cursor), null, null);
					 break;
				}
			}catch(Exception e){
			}
		}
		cursor.close();
   } 
   
   /**
    * Builds the row's content URI from the cursor. The column is named by the quoted internal
    * audio URI, with the external one checked next and RingtoneManager's volume uri column last,
    * and the value is joined with "/" and the row's _ID.
    */
   public static Uri getUri(Cursor c) 
   {
	    int idx = c.getColumnIndex("\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"");
	    if (idx == -1) 
	    {
	     idx = c.getColumnIndex("\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"");
	    }
	    if (idx == -1)
	    {
	     // This falls back to RingtoneManager's fixed position for the row's base URI in its own
	     // cursor.
	     idx = RingtoneManager.URI_COLUMN_INDEX;
	    }
	    String uri = c.getString(idx) + "/" + c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID) );
	    return Uri.parse(uri);
   } 
   
   /**
    * Same cleanup as clearData, except that titles are compared with spaces removed; noti true
    * selects the notification list.
    */
   @SuppressWarnings("deprecation")
   public static void delData2(Activity act, boolean noti)
   {
	   Uri uri = MediaStore.Audio.Media.getContentUriForPath(new File("/sdcard/Alrimee/Notifications").getAbsolutePath());
	   RingtoneManager rManager = new RingtoneManager(act.getApplicationContext());
	   if(noti) rManager.setType(RingtoneManager.TYPE_NOTIFICATION);
	   Cursor cursor = rManager.getCursor();
	   
	   File[] file_path = new File("/sdcard/Alrimee/Notifications").listFiles();
       
       // As in clearData, a missing or empty folder sends every row titled "Alrimee(…" to deletion
       // without a file check.
       if(file_path != null && file_path.length != 0)
       {
    	   	while (cursor.moveToNext()) 
	       {
		      boolean delete = false;
		      try {
		    	  if (cursor.getString(1).substring(0, 8).equals("Alrimee(")) 
		    	  {
		    		  String isID = cursor.getString(0);
		    		  String where = MediaStore.MediaColumns._ID + " = " + isID;
		    		  
		    		  // With spaces removed, a title of "Alrimee( Song )" becomes "Alrimee(Song)"
		    		  // and matches the file "01_Song.mp3". Names built from files keep their
		    		  // spaces.
		    		  String title = cursor.getString(1).trim();
		    		  title = title.replace(" ", "");
		    		  
		    		  for(int l = 0;l < file_path.length;l++)
		    		  {
		    			  File file = file_path[l];
		    			  if (file.getName().indexOf(".mp3")!=-1){
		    				  String name = "";
		    				  try
		    				  {
		    					  String tmp_name = file.getName().split(".mp3")[0];
		    					  tmp_name = tmp_name.split("_")[1];
		    					  name = "Alrimee(" + tmp_name + ")";
		    				  }
		    				  catch(Exception e)
		    				  {System.out.println("error = " + e);}
		    				  if(title.equals(name))
		    				  {
		    					  delete = true;
		    				  }
		    			  }
		    			}
		    		  // The row is removed only when none of the .mp3 files produced its title.
		    		  if(delete == false)
		    		  {
		    			  act.getContentResolver().delete(uri, where, null);
		    		  }
		    	  }
		      } catch (Exception e) {}
		   }
       }
       else
       {
    	   	while (cursor.moveToNext()) 
			{
			   	try {
			   		  if (cursor.getString(1).substring(0, 8).equals("Alrimee(")) 
			   		  {
			   			  String isID = cursor.getString(0);
			   			  String where = MediaStore.MediaColumns._ID + " = " + isID;
			   			  act.getContentResolver().delete(uri, where, null);
			   		  }
			   } catch (Exception e) {}
			}
       }
       cursor.close();
    	
   }
   
   /**
    * Same steps as delData2, with noti choosing the notification list.
    */
   @SuppressWarnings("deprecation")
   public static void delData3(Activity act, boolean noti)
   {
	   Uri uri = MediaStore.Audio.Media.getContentUriForPath(new File("/sdcard/Alrimee/Notifications").getAbsolutePath());
	   RingtoneManager rManager = new RingtoneManager(act.getApplicationContext());
	   if(noti) rManager.setType(RingtoneManager.TYPE_NOTIFICATION);
	   Cursor cursor = rManager.getCursor();
	   
	   File[] file_path = new File("/sdcard/Alrimee/Notifications").listFiles();
       
       // This branch keeps the rows that a file still backs, using the same space-stripped
       // comparison as delData2.
       if(file_path != null && file_path.length != 0)
       {
    	   	while (cursor.moveToNext()) 
	       {
		      boolean delete = false;
		      try {
		    	  if (cursor.getString(1).substring(0, 8).equals("Alrimee(")) 
		    	  {
		    		  String isID = cursor.getString(0);
		    		  String where = MediaStore.MediaColumns._ID + " = " + isID;
		    		  
		    		  String title = cursor.getString(1).trim();
		    		  title = title.replace(" ", "");
		    		  
		    		  for(int l = 0;l < file_path.length;l++)
		    		  {
		    			  File file = file_path[l];
		    			  if (file.getName().indexOf(".mp3")!=-1){
		    				  String name = "";
		    				  try
		    				  {
		    					  String tmp_name = file.getName().split(".mp3")[0];
		    					  tmp_name = tmp_name.split("_")[1];
		    					  name = "Alrimee(" + tmp_name + ")";
		    				  }
		    				  catch(Exception e)
		    				  {System.out.println("error = " + e);}
		    				  if(title.equals(name))
		    				  {
		    					  delete = true;
		    				  }
		    			  }
		    			}
		    		  if(delete == false)
		    		  {
		    			  act.getContentResolver().delete(uri, where, null);
		    		  }
		    	  }
		      } catch (Exception e) {}
		   }
       }
       else
       {
    	   	// With no files present, each row titled "Alrimee(…" is deleted. Rows whose titles are
    	   	// too short are skipped by the catch.
    	   	while (cursor.moveToNext()) 
			{
			   	try {
			   		  if (cursor.getString(1).substring(0, 8).equals("Alrimee(")) 
			   		  {
			   			  String isID = cursor.getString(0);
			   			  String where = MediaStore.MediaColumns._ID + " = " + isID;
			   			  act.getContentResolver().delete(uri, where, null);
			   		  }
			   } catch (Exception e) {}
			}
       }
       cursor.close();
    	
   }

   
}
