package com.landeno.jogador.entidade;

public final class ConfiguracaoDTO
{
    public boolean AutoLogin = true;
    /** The credential "login|senha", encrypted with the device's serial; empty when none. */
    public String Login = "";
}
