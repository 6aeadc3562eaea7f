/*
 * Dumps the login screen for a look: after Abrir, Mostrar walks the view tree depth first and
 * prints each shown TextView's text, or its hint in brackets when the text is empty. It then draws
 * the whole window into a bitmap and saves it as a PNG. GraphicsMode NATIVE makes Robolectric draw
 * real pixels into that bitmap.
 */
package com.landeno.jogador;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landeno.jogador.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, as the README runs it: the server stand-in on this machine, MainActivity under
 * Robolectric, then what the first screen shows, as text and as target/inicio.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Iniciar extends Base
{
    @Test
    public void Mostrar() throws Exception
    {
        MainActivity Main = Abrir();

        View Tela = Main.getWindow().getDecorView();
        System.out.println("== " + Main.getClass().getSimpleName() + " ==");
        Mostrar(Tela);

        // The bitmap takes the decor view's laid-out size, so the whole window fits in the image.
        Bitmap Imagem = Bitmap.createBitmap(Tela.getWidth(), Tela.getHeight(), Bitmap.Config.ARGB_8888);
        Tela.draw(new Canvas(Imagem));
        try (FileOutputStream Saida = new FileOutputStream("target/inicio.png"))
        {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            Imagem.compress(Bitmap.CompressFormat.PNG, 100, Saida);
        }
        System.out.println("== target/inicio.png ==");
    }

    private static void Mostrar(View View)
    {
        // A hidden view is skipped together with all of its children.
        if (!View.isShown())
            return;

        if (View instanceof TextView)
        {
            TextView Texto = (TextView) View;
            System.out.println(Texto.getText().length() > 0 ? Texto.getText() : "[" + Texto.getHint() + "]");
        }

        if (View instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) View).getChildCount(); i++)
                Mostrar(((ViewGroup) View).getChildAt(i));
    }
}
