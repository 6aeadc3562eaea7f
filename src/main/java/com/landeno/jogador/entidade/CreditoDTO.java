package com.landeno.jogador.entidade;

import java.util.Date;

public final class CreditoDTO
{
    public Date Data;
    /** 'B' bet, 'D' deposit, 'C' coupon, 'P' prize, 'T' transfer. */
    public char Tipo;
    /** 'A' done, 'D' cancelled, 'P' pending. */
    public char Status;
    public double Valor;
    public String PIX = "";
}
