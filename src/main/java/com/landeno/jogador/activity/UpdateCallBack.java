/*
 * Handles the downloaded update: a file is handed to the system as an APK view intent with read
 * permission on its Uri, and the activity then finishes. A null file or any exception opens the
 * web update instead.
 */
package com.landeno.jogador.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.landeno.jogador.FileCache;
import com.landeno.jogador.tasks.UpdateTask;

import java.io.File;

class UpdateCallBack implements UpdateTask.CallBack
{
	final MainActivity activity;


	public UpdateCallBack(MainActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onPostExecute(File file)
	{
		if (file == null)
			activity.UpdateWeb();
		else
			try
			{
				Uri Destino = FileCache.ToUri(activity.Contexto, file);

				Intent DownIntent = new Intent(Intent.ACTION_VIEW);
				// The two distinct bit flags add the same as an OR.
				DownIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
				DownIntent.setDataAndType(Destino, MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"));
				DownIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				activity.startActivity(DownIntent);

				activity.finish();
			}
			catch (Exception ex)
			{
				activity.UpdateWeb();
			}
	}

}
