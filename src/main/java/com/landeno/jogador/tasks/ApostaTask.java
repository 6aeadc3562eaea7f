package com.landeno.jogador.tasks;

import android.content.Context;

import com.landeno.jogador.entidade.PuleDTO;

import java.util.Date;

public final class ApostaTask extends Task
{
    public ApostaTask(Context Contexto, CallBack CallBack)
    {
        super(Contexto, false, CallBack, null);
    }

    public ApostaTask(Context Contexto, CallBack CallBack, CallBackErro CallBackErro)
    {
        super(Contexto, false, CallBack, CallBackErro);
    }

    public void Pules(Date Inicio, Date Final)
    {
        Enviar("Pules", Campos("Inicio", Inicio, "Final", Final), PuleDTO.class, true);
    }

    public void Pule(String Mid)
    {
        Enviar("Pule", Campos("Mid", Mid), PuleDTO.class, false);
    }

    /** The PIX charge of a pending pule: its PIX is empty when nothing is left to pay. */
    public void Pagar(String Mid)
    {
        Enviar("Pagar", Campos("Mid", Mid), PuleDTO.class, false);
    }

    /** The pule once paid; while unpaid, a pule with an empty Mid. */
    public void Pago(String Mid, String MidPagamento)
    {
        Enviar("PulePago", Campos("Mid", Mid, "MidPagamento", MidPagamento), PuleDTO.class, false);
    }

    public void Apostar(PuleDTO Pule)
    {
        Enviar("Apostar", Pule, PuleDTO.class, false);
    }
}
