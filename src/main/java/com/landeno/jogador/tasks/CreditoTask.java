/*
 * Sends the credit calls: the history list, a deposit that returns a DepositoDTO charge, the poll
 * that tells whether that charge is paid, and a withdrawal by key type and key. With Silencioso
 * true and no CallBackErro, the first constructor lets a refusal pass with no alert at all.
 */
package com.landeno.jogador.tasks;

import android.content.Context;

import com.landeno.jogador.entidade.CreditoDTO;
import com.landeno.jogador.entidade.DepositoDTO;

public final class CreditoTask extends Task
{
    public CreditoTask(Context Contexto, boolean Silencioso, CallBack CallBack)
    {
        super(Contexto, Silencioso, CallBack, null);
    }

    public CreditoTask(Context Contexto, CallBack CallBack, CallBackErro CallBackErro)
    {
        super(Contexto, false, CallBack, CallBackErro);
    }

    public void Creditos()
    {
        Enviar("Creditos", Campos(), CreditoDTO.class, true);
    }

    public void Depositar(double Valor)
    {
        Enviar("Depositar", Campos("Valor", Valor), DepositoDTO.class, false);
    }

    /** True once the deposit's charge is paid. */
    public void Pago(String MidPagamento)
    {
        Enviar("DepositoPago", Campos("MidPagamento", MidPagamento), Boolean.class, false);
    }

    public void Sacar(String Tipo, String Chave, double Valor)
    {
        Enviar("Sacar", Campos("Tipo", Tipo, "Chave", Chave, "Valor", Valor), Boolean.class, false);
    }
}
