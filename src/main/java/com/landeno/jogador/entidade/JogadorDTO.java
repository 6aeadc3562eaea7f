package com.landeno.jogador.entidade;

import java.util.Date;

public final class JogadorDTO
{
    public String Login = "";
    public String CPF = "";
    public String Nome = "";
    public Date Data;
    public double Credito;
    public boolean PIX;
    /** The newest version of the app that the server offers. */
    public int Versao;
}
