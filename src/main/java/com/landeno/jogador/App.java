package com.landeno.jogador;

import android.app.Application;

import com.landeno.jogador.entidade.ConfiguracaoDTO;
import com.landeno.jogador.entidade.JogadorDTO;
import com.landeno.jogador.entidade.JogoDTO;
import com.landeno.jogador.entidade.LoteriaDTO;
import com.landeno.jogador.entidade.OpcoesDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The state that the screens share. Servidor and Banca come from res/values/config.xml.
 */
public final class App extends Application
{
    /** The device's id, the key of the stored credential. */
    public static String Serial = "";
    public static int Versao;
    public static String Servidor = "";
    public static String Banca = "";
    public static ConfiguracaoDTO Config = new ConfiguracaoDTO();
    public static JogadorDTO Jogador;
    /** When the player was last loaded. */
    public static Date DateSession;
    public static OpcoesDTO Opcoes = new OpcoesDTO();
    public static List<LoteriaDTO> Loterias = new ArrayList<>();
    public static List<JogoDTO.TipoJogoDTO> TiposJogo = new ArrayList<>();

    @Override
    public void onCreate()
    {
        super.onCreate();

        Servidor = getString(R.string.Servidor);
        Banca = getString(R.string.Banca);
    }
}
