package com.landeno.jogador.entidade;

public final class DepositoDTO
{
    public String PIX = "";
    public double Total;
    /** Empty while there is no charge to poll. */
    public String MidPagamento = "";
}
