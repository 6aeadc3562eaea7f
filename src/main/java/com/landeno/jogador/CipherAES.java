package com.landeno.jogador;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode under the SHA-256 of a key text. The random IV goes in front of the cipher
 * text, and the whole is kept in Base64.
 */
public final class CipherAES
{
    private static Cipher Cifra(int Modo, String Chave, byte[] IV) throws Exception
    {
        byte[] Hash = MessageDigest.getInstance("SHA-256").digest(Chave.getBytes(StandardCharsets.UTF_8));

        Cipher Cifra = Cipher.getInstance("AES/CBC/PKCS5Padding");
        Cifra.init(Modo, new SecretKeySpec(Hash, "AES"), new IvParameterSpec(IV));

        return Cifra;
    }

    public static String Encrypt(String Chave, String Texto)
    {
        try
        {
            byte[] IV = new byte[16];
            new SecureRandom().nextBytes(IV);

            byte[] Cifrado = Cifra(Cipher.ENCRYPT_MODE, Chave, IV).doFinal(Texto.getBytes(StandardCharsets.UTF_8));

            byte[] Tudo = new byte[IV.length + Cifrado.length];
            System.arraycopy(IV, 0, Tudo, 0, IV.length);
            System.arraycopy(Cifrado, 0, Tudo, IV.length, Cifrado.length);

            return Base64.encodeToString(Tudo, Base64.NO_WRAP);
        }
        catch (Exception Erro)
        {
            return "";
        }
    }

    /**
     * Text that can't be decrypted under Chave, a wrong key among it, gives "".
     */
    public static String Decrypt(String Chave, String Texto)
    {
        try
        {
            byte[] Tudo = Base64.decode(Texto, Base64.NO_WRAP);

            byte[] IV = new byte[16];
            System.arraycopy(Tudo, 0, IV, 0, IV.length);

            byte[] Claro = Cifra(Cipher.DECRYPT_MODE, Chave, IV).doFinal(Tudo, IV.length, Tudo.length - IV.length);

            return new String(Claro, StandardCharsets.UTF_8);
        }
        catch (Exception Erro)
        {
            return "";
        }
    }
}
