package com.landeno.jogador;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import b0.i_2;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

/**
 * Holds the app's temporary files in one directory. Init must run before any other method; until
 * then CacheDir is null.
 */
public final class FileCache
{
    private static File CacheDir;

    public static void Clear()
    {
        if (CacheDir != null)
        {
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
        // The file is named after the current time in milliseconds, so two calls in the same
        // millisecond with the same extension return the same file.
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

        // Every Init empties the directory, so files from an earlier run never survive a restart.
        Clear();
    }

    public static Uri ToUri(Context Contexto, File File)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            i_2 Provider = FileProvider.c(Contexto, "com.example.jogador.fileprovider");

            String CaminhoCompleto;

            try
            {
                CaminhoCompleto = File.getCanonicalPath();
            }
            catch (IOException Erro)
            {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + File);
            }

            Map.Entry<String, File> MelhorRaiz = null;

            for (Map.Entry<String, File> Raiz : ((Map<String, File>) Provider.b).entrySet())
            {
                String Caminho = Raiz.getValue().getPath();

                if (i_2.a(CaminhoCompleto, Caminho))
                {
                    // The longest matching root wins, so a file under nested roots maps to the
                    // most specific one.
                    if (MelhorRaiz == null || Caminho.length() > MelhorRaiz.getValue().getPath().length())
                    {
                        MelhorRaiz = Raiz;
                    }
                }
            }

            if (MelhorRaiz == null)
            {
                throw new IllegalArgumentException("Failed to find configured root that contains " + CaminhoCompleto);
            }
            else
            {
                String CaminhoRaiz = MelhorRaiz.getValue().getPath();

                // Cuts off the root and its separator. For example, root "/a/cache" and file
                // "/a/cache/x.apk" leave "x.apk".
                if (CaminhoRaiz.endsWith("/"))
                {
                    CaminhoCompleto = CaminhoCompleto.substring(CaminhoRaiz.length());
                }
                else
                {
                    CaminhoCompleto = CaminhoCompleto.substring(CaminhoRaiz.length() + 1);
                }

                // The root key is fully encoded, while the rest keeps its "/" separators.
                CaminhoCompleto = Uri.encode(MelhorRaiz.getKey()) + '/'  + Uri.encode(CaminhoCompleto, "/");

                return new Uri.Builder().scheme("content").authority(Provider.a).encodedPath(CaminhoCompleto).build();
            }
        }
        else
        {
            // Below API 24 a plain file URI is returned.
            return Uri.fromFile(File);
        }
    }
}
