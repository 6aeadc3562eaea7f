/*
 * Keeps one static cache directory, set by Init from the context's external cache directory and
 * emptied right away, then hands out timestamp-named files in it and turns files into Uris that
 * other apps can open. Init must run before the other methods rely on CacheDir; until then Clear
 * does nothing.
 */
package com.landeno.jogador;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Date;

public final class FileCache
{
    private static File CacheDir;

    public static void Clear()
    {
        if (CacheDir != null)
        {
            // Only direct children are deleted; File.delete leaves a subdirectory that still holds
            // files in place.
            File[] Files = CacheDir.listFiles();

            if (Files != null)
            {
                for (File File : Files)
                {
                    Delete(File);
                }
            }
        }
    }

    private static void Delete(File File)
    {
        if (File.exists())
        {
            try
            {
                File.delete();
            }
            catch (Exception Erro)
            {
                // nada fazer
            }
        }
    }

    public static File GetFileDate(String Extensao)
    {
        // The name is the current time in milliseconds plus the extension, e.g. 1700000000000.pdf,
        // so two calls in the same millisecond with the same extension give the same file.
        return new File(CacheDir, new Date().getTime() + "." + Extensao);
    }

    public static void Init(Context Contexto)
    {
        String Caminho = Contexto.getExternalCacheDir() != null ? Contexto.getExternalCacheDir().getAbsolutePath() + "/" : "";

        CacheDir = new File(Caminho);

        if (!CacheDir.exists())
        {
            CacheDir.mkdirs();
        }

        Clear();
    }

    public static Uri ToUri(Context Contexto, File File)
    {
        // From API 24 a file: Uri handed to another app is refused, so a content Uri from the
        // FileProvider is used; older versions take the plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            return FileProvider.getUriForFile(Contexto, "com.example.jogador.fileprovider", File);
        }
        else
        {
            return Uri.fromFile(File);
        }
    }
}
