/*
 * Runs the APK download on Task's shared pool and reports back through Task's main-thread Handler,
 * so its callback runs on the main thread like those of the server calls. The address comes from
 * App.Banca and the target file from FileCache, both computed before the background thread starts.
 * The Activity given to the constructor is not kept.
 */
package com.landeno.jogador.tasks;

import android.app.Activity;

import com.landeno.jogador.App;
import com.landeno.jogador.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app's APK from App.Servidor into the cache and hands over the file, or null when
 * the download fails.
 */
public final class UpdateTask
{
    public interface CallBack
    {
        void onPostExecute(File Arquivo);
    }

    private final CallBack CallBack;

    public UpdateTask(Activity Activity, CallBack CallBack)
    {
        this.CallBack = CallBack;
    }

    public void execute()
    {
        String Endereco = App.Servidor + "/apks/" + App.Banca + ".apk";
        File Destino = FileCache.GetFileDate("apk");

        Task.Fila.execute(() ->
        {
            File Arquivo = null;

            try
            {
                HttpURLConnection Conexao = (HttpURLConnection) new URL(Endereco).openConnection();

                if (Conexao.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    try (InputStream Entrada = Conexao.getInputStream(); FileOutputStream Saida = new FileOutputStream(Destino))
                    {
                        Task.Copiar(Entrada, Saida);
                    }

                    Arquivo = Destino;
                }
            }
            catch (Exception Erro)
            {
                // Any failure while connecting or copying deletes the partly written file, and
                // Arquivo stays null, so the callback never gets a half-downloaded APK from a
                // failed copy.
                Destino.delete();
            }

            File Final = Arquivo;

            // Final is an effectively final copy of Arquivo, which the lambda posted to the main
            // thread needs.
            Task.Principal.post(() -> CallBack.onPostExecute(Final));
        });
    }
}
