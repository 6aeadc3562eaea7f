package com.landeno.jogador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.landeno.jogador.activity.MainActivity;
import com.landeno.jogador.activity.Principal;
import com.landeno.jogador.activity.Servidor;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InicioTest extends Base
{
    @Test
    public void LoginPorTelefoneChegaAoPrincipal() throws Exception
    {
        MainActivity Main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Esperar(() -> Main.findViewById(R.id.RltPainel).getVisibility() == View.GONE);

        ((android.widget.EditText) Main.findViewById(R.id.EdtLogin)).setText("(11) 98765-4321");
        ((android.widget.EditText) Main.findViewById(R.id.EdtSenha)).setText("123456");
        Clicar(Main.findViewById(R.id.BtnEntrar));

        Servidor Tela = Proxima(Main, Servidor.class);
        Principal Inicio = Proxima(Tela, Principal.class);
        assertEquals("Maria da Silva", ((android.widget.TextView) Inicio.findViewById(R.id.TvwNome)).getText().toString());
    }
}
