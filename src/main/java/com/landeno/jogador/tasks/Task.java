package com.landeno.jogador.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.landeno.jogador.Alerta;
import com.landeno.jogador.App;
import com.landeno.jogador.R;
import com.landeno.jogador.Utils;
import com.landeno.jogador.entidade.RetornoDTO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A call to the server: the fields go as a JSON object by POST to App.Servidor + "/api/" + the
 * call's name, with the device's serial, which holds the session, in the header Serial. The reply
 * is the result as JSON (HTTP 200) or a RetornoDTO (any other status), handed over on the main
 * thread. A refusal goes to the CallBackErro when there is one, else Alerta.Erro shows it unless
 * the task is Silencioso.
 */
public abstract class Task
{
    public interface CallBack
    {
        void onPostExecute(Object Resultado);
    }

    public interface CallBackErro
    {
        void onPostExecute(RetornoDTO Retorno);
    }

    static final ExecutorService Fila = Executors.newCachedThreadPool();
    static final Handler Principal = new Handler(Looper.getMainLooper());

    protected final Context Contexto;
    private final boolean Silencioso;
    private final CallBack CallBack;
    private final CallBackErro CallBackErro;

    protected Task(Context Contexto, boolean Silencioso, CallBack CallBack, CallBackErro CallBackErro)
    {
        this.Contexto = Contexto;
        this.Silencioso = Silencioso;
        this.CallBack = CallBack;
        this.CallBackErro = CallBackErro;
    }

    /** Pairs of name and value, in order. */
    protected static Map<String, Object> Campos(Object... Pares)
    {
        Map<String, Object> Campos = new LinkedHashMap<>();

        for (int i = 0; i < Pares.length; i += 2)
        {
            Campos.put((String) Pares[i], Pares[i + 1]);
        }

        return Campos;
    }

    /** Lista tells a list reply of Classe (never null) from a single one (null when none). */
    protected void Enviar(String Metodo, Object Dados, Class<?> Classe, boolean Lista)
    {
        String Corpo = new GsonBuilder().registerTypeAdapter(Date.class, Utils.Serialize).create().toJson(Dados);
        String Endereco = App.Servidor + "/api/" + Metodo;
        String Erro = Contexto.getString(R.string.ErroConexao);

        Fila.execute(() ->
        {
            Object Resultado = null;
            RetornoDTO Retorno = new RetornoDTO(1, Erro);

            try
            {
                HttpURLConnection Conexao = (HttpURLConnection) new URL(Endereco).openConnection();
                Conexao.setConnectTimeout(15000);
                Conexao.setReadTimeout(30000);
                Conexao.setDoOutput(true);
                Conexao.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                Conexao.setRequestProperty("Serial", App.Serial);

                try (OutputStream Saida = Conexao.getOutputStream())
                {
                    Saida.write(Corpo.getBytes(StandardCharsets.UTF_8));
                }

                boolean Sucesso = Conexao.getResponseCode() == HttpURLConnection.HTTP_OK;
                String Json = Ler(Sucesso ? Conexao.getInputStream() : Conexao.getErrorStream());

                if (Sucesso)
                {
                    Resultado = Lista ? Utils.GsonList(Json, Classe) : Utils.Gson(Json, Classe);
                    Retorno = null;
                }
                else
                {
                    RetornoDTO Recusa = Utils.Gson(Json, RetornoDTO.class);

                    if (Recusa != null)
                    {
                        Retorno = Recusa;
                    }
                }
            }
            catch (IOException Falha)
            {
                // Retorno keeps the connection error.
            }

            Object Valor = Resultado;
            RetornoDTO Final = Retorno;

            Principal.post(() -> Entregar(Valor, Final));
        });
    }

    private void Entregar(Object Resultado, RetornoDTO Retorno)
    {
        if (Retorno == null)
        {
            CallBack.onPostExecute(Resultado);
        }
        else if (CallBackErro != null)
        {
            CallBackErro.onPostExecute(Retorno);
        }
        else if (!Silencioso)
        {
            Alerta.Erro(Contexto, Retorno.Mensagem);
        }
    }

    static String Ler(InputStream Entrada) throws IOException
    {
        try (InputStream Fluxo = Entrada)
        {
            ByteArrayOutputStream Bytes = new ByteArrayOutputStream();
            Copiar(Fluxo, Bytes);

            return Bytes.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** InputStream.transferTo is API 33, above the app's minSdk. */
    static void Copiar(InputStream Entrada, OutputStream Saida) throws IOException
    {
        byte[] Bloco = new byte[8192];

        for (int Lidos; (Lidos = Entrada.read(Bloco)) != -1; )
        {
            Saida.write(Bloco, 0, Lidos);
        }
    }
}
