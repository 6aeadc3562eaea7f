package com.landeno.jogador.entidade;

/**
 * A refusal of the server. Erro 2 means the session is over and the screens go back to login.
 */
public final class RetornoDTO
{
    public int Erro;
    public String Mensagem = "";

    public RetornoDTO(int Erro, String Mensagem)
    {
        this.Erro = Erro;
        this.Mensagem = Mensagem;
    }
}
