/*
 * Unit checks of the app's plain rules that need no logged-in screen: field validation, bet
 * numbers parsed per game type, the AES wrapper used for the stored login, field lookup in
 * Linq.First, and the configuration AppDAO keeps across a simulated restart. Each accepted input
 * is paired with near misses that must be refused.
 */
package com.landeno.jogador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.landeno.jogador.activity.FazerAposta;
import com.landeno.jogador.dados.AppDAO;
import com.landeno.jogador.entidade.ConfiguracaoDTO;
import com.landeno.jogador.entidade.JogoDTO;
import com.landeno.jogador.entidade.PuleDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Runs with RobolectricTestRunner directly instead of through Base, since these checks need only
 * the Application as a context.
 */
@RunWith(RobolectricTestRunner.class)
public class RegrasTest
{
    @Test
    public void Valida()
    {
        assertTrue(Valida.Email("ana.lima+x@exemplo.com.br"));
        assertFalse(Valida.Email("ana@exemplo"));
        assertFalse(Valida.Email("ana exemplo.com"));

        // Six characters pass and five fail, a space fails, and 21 characters are too many.
        assertTrue(Valida.Senha("abc123"));
        assertFalse(Valida.Senha("abc12"));
        assertFalse(Valida.Senha("abc 123"));
        assertFalse(Valida.Senha("123456789012345678901"));

        // The 11-digit and 14-digit values pass, while the same values with the last digit changed
        // fail, as do an all-ones number and a 10-digit one.
        assertTrue(Valida.CPFCNPJ("52998224725"));
        assertFalse(Valida.CPFCNPJ("52998224726"));
        assertFalse(Valida.CPFCNPJ("11111111111"));
        assertTrue(Valida.CPFCNPJ("11222333000181"));
        assertFalse(Valida.CPFCNPJ("11222333000182"));
        assertFalse(Valida.CPFCNPJ("5299822472"));

        // The dashed form passes, and the same digits without dashes fail.
        assertTrue(Valida.UUID("123e4567-e89b-12d3-a456-426614174000"));
        assertFalse(Valida.UUID("123e4567e89b12d3a456426614174000"));
    }

    @Test
    public void NumerosDeUmJogo()
    {
        // Caracteres sets how many digits each number has. In the Grupo game 01-25 passes, while
        // 26 and 00 are refused.
        JogoDTO.TipoJogoDTO Milhar = new JogoDTO.TipoJogoDTO(), Duque = new JogoDTO.TipoJogoDTO();
        Milhar.Caracteres = 4;
        Duque.Caracteres = 2;
        Duque.Grupo = true;

        // Surrounding spaces are ignored and two numbers give two entries. A number of the wrong
        // length, or one with a letter, makes the whole result null.
        assertEquals(Arrays.asList("1234"), FazerAposta.Numeros(Milhar, " 1234  0001").get(0).Lista);
        assertEquals(2, FazerAposta.Numeros(Milhar, "1234 0001").size());
        assertNull(FazerAposta.Numeros(Milhar, "1234 001"));
        assertNull(FazerAposta.Numeros(Milhar, "12a4"));
        assertEquals(Arrays.asList("01", "25"), FazerAposta.Numeros(Duque, "01-25").get(0).Lista);
        assertNull(FazerAposta.Numeros(Duque, "01-26"));
        assertNull(FazerAposta.Numeros(Duque, "00-05"));
    }

    @Test
    public void CipherAESVoltaComAChaveCertaESoNela()
    {
        // Decrypting with another key, or decrypting text that is not a cipher, gives an empty
        // string instead of throwing.
        String Cifrado = CipherAES.Encrypt("9774D56D682E549C", "11987654321|123456");

        assertFalse(Cifrado.contains("11987654321"));
        assertEquals("11987654321|123456", CipherAES.Decrypt("9774D56D682E549C", Cifrado));
        assertEquals("", CipherAES.Decrypt("OUTRO", Cifrado));
        assertEquals("", CipherAES.Decrypt("9774D56D682E549C", "lixo"));
    }

    @Test
    public void LinqFirst()
    {
        PuleDTO A = new PuleDTO(), B = new PuleDTO();
        A.Mid = "a";
        B.Mid = "b";

        // A value that matches no element and a field name that does not exist both give null.
        assertSame(B, Linq.First(Arrays.asList(A, B), "b", "Mid"));
        assertNull(Linq.First(Arrays.asList(A, B), "c", "Mid"));
        assertNull(Linq.First(Arrays.asList(A, B), "a", "Nada"));
    }

    @Test
    public void AppDAOGuardaAtravesDeUmReinicio()
    {
        // A fresh configuration has AutoLogin on and an empty Login.
        new AppDAO(RuntimeEnvironment.getApplication()).Configuracoes();
        assertTrue(App.Config.AutoLogin);
        assertEquals("", App.Config.Login);

        new AppDAO(RuntimeEnvironment.getApplication()).Login("credencial");
        new AppDAO(RuntimeEnvironment.getApplication()).AutoLogin(false);

        // App.Config is replaced before reloading, which proves the values come back from storage
        // and not from memory.
        App.Config = new ConfiguracaoDTO();
        new AppDAO(RuntimeEnvironment.getApplication()).Configuracoes();
        assertEquals("credencial", App.Config.Login);
        assertFalse(App.Config.AutoLogin);

        // Sair clears the login but leaves AutoLogin off. Excluir then brings AutoLogin back on.
        new AppDAO(RuntimeEnvironment.getApplication()).Sair();
        new AppDAO(RuntimeEnvironment.getApplication()).Configuracoes();
        assertEquals("", App.Config.Login);
        assertFalse(App.Config.AutoLogin);

        new AppDAO(RuntimeEnvironment.getApplication()).Excluir();
        new AppDAO(RuntimeEnvironment.getApplication()).Configuracoes();
        assertTrue(App.Config.AutoLogin);
    }
}
