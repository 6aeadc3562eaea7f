/*
 * Sends the app-wide server calls: the version check, notifications, the results of a day, login,
 * sign-up and password recovery. Each method only builds its named fields with Campos and passes
 * them to Enviar with the reply type and whether the reply is a list. The reply reaches the
 * CallBack as that type, a Boolean for Versao, Cadastrar and Recuperar. The first constructor
 * passes no CallBackErro, so a refusal becomes an alert.
 */
package com.landeno.jogador.tasks;

import android.content.Context;

import com.landeno.jogador.App;
import com.landeno.jogador.entidade.JogadorDTO;
import com.landeno.jogador.entidade.NotificacaoDTO;
import com.landeno.jogador.entidade.ResultadoDTO;
import com.landeno.jogador.entidade.SessaoDTO;

import java.util.Date;

public final class AppTask extends Task
{
    public AppTask(Context Contexto, CallBack CallBack)
    {
        super(Contexto, false, CallBack, null);
    }

    public AppTask(Context Contexto, CallBack CallBack, CallBackErro CallBackErro)
    {
        super(Contexto, false, CallBack, CallBackErro);
    }

    /** The version check: false when App.Versao is too old to go on. */
    public void Sair()
    {
        Enviar("Versao", Campos("Versao", App.Versao), Boolean.class, false);
    }

    public void Notificacoes()
    {
        Enviar("Notificacoes", Campos(), NotificacaoDTO.class, true);
    }

    public void Resultados(Date Data)
    {
        Enviar("Resultados", Campos("Data", Data), ResultadoDTO.class, true);
    }

    public void Login(String Login, String Senha)
    {
        Enviar("Login", Campos("Login", Login, "Senha", Senha), SessaoDTO.class, false);
    }

    public void Cadastrar(JogadorDTO Jogador, String Senha)
    {
        // Only Login, CPF, Nome and Data of the JogadorDTO are sent, with Senha beside them; no
        // other field of Jogador goes to the server.
        Enviar("Cadastrar", Campos("Login", Jogador.Login, "CPF", Jogador.CPF, "Nome", Jogador.Nome, "Data", Jogador.Data, "Senha", Senha), Boolean.class, false);
    }

    public void Recuperar(String Login, String CPF, String Senha)
    {
        Enviar("Recuperar", Campos("Login", Login, "CPF", CPF, "Senha", Senha), Boolean.class, false);
    }
}
