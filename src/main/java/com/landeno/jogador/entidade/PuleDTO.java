/*
 * Carries one pule between the app and the server's pule calls: its ids, total and prizes, payment
 * kind and PIX charge, status flags, result lines and bets, with every field but Registro starting
 * non-null.
 */
package com.landeno.jogador.entidade;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class PuleDTO
{
    public String Mid = "";
    public String Puli = "";
    public Date Registro;
    /** 'P' is paid by PIX, 'C' by credit. */
    public char Pagamento = 'C';
    public double Total;
    public double Premios;
    public boolean Ativo = true;
    public boolean Receber;
    public boolean Vencida;
    public String PIX = "";
    public String MidPagamento = "";
    public String Brinde = "";
    public boolean PremioBrinde;
    public List<String> Resultados = new ArrayList<>();
    public List<ApostaDTO> Apostas = new ArrayList<>();
}
