/*
 * Sends the profile calls for the logged-in player: fetch its JogadorDTO, change Data, Nome and
 * password, where Senha is the current one and NovaSenha the new one, and delete the account given
 * Senha. Both changes reply with a Boolean, and both constructors take a CallBackErro that gets
 * refusals when non-null.
 */
package com.landeno.jogador.tasks;

import android.content.Context;

import com.landeno.jogador.entidade.JogadorDTO;

import java.util.Date;

public final class MeuPerfilTask extends Task
{
    public MeuPerfilTask(Context Contexto, boolean Silencioso, CallBack CallBack, CallBackErro CallBackErro)
    {
        super(Contexto, Silencioso, CallBack, CallBackErro);
    }

    public MeuPerfilTask(Context Contexto, CallBack CallBack, CallBackErro CallBackErro)
    {
        super(Contexto, false, CallBack, CallBackErro);
    }

    public void Jogador()
    {
        Enviar("Jogador", Campos(), JogadorDTO.class, false);
    }

    public void Alterar(Date Data, String Nome, String Senha, String NovaSenha)
    {
        Enviar("Alterar", Campos("Data", Data, "Nome", Nome, "Senha", Senha, "NovaSenha", NovaSenha), Boolean.class, false);
    }

    public void Excluir(String Senha)
    {
        Enviar("Excluir", Campos("Senha", Senha), Boolean.class, false);
    }
}
