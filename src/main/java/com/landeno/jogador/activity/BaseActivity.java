/*
 * Shares the system bar heights across screens through static fields. A listener installed by
 * WindowInsetsInit records the status bar top and the navigation bar bottom, and WindowInsets
 * applies them as top padding on R.id.Include and as the heights of the VwTop and VwBotton spacer
 * views. WindowInsetsIme adds keyboard handling that pads the root by the IME height while the
 * keyboard shows. SetContentView only applies the stored values, which stay 0 until some listener
 * has recorded them.
 */
package com.landeno.jogador.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.landeno.jogador.R;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity
{
    /**
     * Static, so the values one activity records are reused by every later activity and
     * BaseFragment until they are overwritten.
     */
    private static int WindowTop;
    private static int WindowBotton;

    protected Context Contexto;

    public static void WindowInsets(View view)
    {
        View Include = view.findViewById(R.id.Include);

        if (Include != null)
        {
            Include.setPadding(0, WindowTop, 0, 0);
        }

        View Vw = view.findViewById(R.id.VwTop);

        if (Vw != null)
        {
            // The top spacer takes the status bar height directly, in pixels.
            Vw.getLayoutParams().height = WindowTop;
        }

        Vw = view.findViewById(R.id.VwBotton);

        if (Vw != null)
        {
            Vw.getLayoutParams().height = WindowBotton;
        }
    }

    public static OnApplyWindowInsetsListener WindowInsetsIme(View view)
    {
        OnApplyWindowInsetsListener Listener = new OnApplyWindowInsetsListener()
        {
            // Captured on the first callback so the view's own bottom padding can be restored when
            // the keyboard hides: padding 16 becomes the IME height, e.g. 800, while the keyboard
            // shows, then returns to 16.
            private Integer PaddingBotton = null;
            private View ViewBotton = null;

            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets)
            {
                if (PaddingBotton == null)
                {
                    PaddingBotton = view.getPaddingBottom();
                    ViewBotton = view.findViewById(R.id.VwBotton);
                }

                int TamanhoVwBotton;

                if (windowInsets.isVisible(WindowInsetsCompat.Type.ime()))
                {
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom);
                    // The keyboard padding already clears the bottom edge, so the bottom spacer
                    // collapses to 0 while the keyboard shows.
                    TamanhoVwBotton = 0;
                }
                else
                {
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), PaddingBotton);
                    TamanhoVwBotton = getWindowBotton();
                }

                if (ViewBotton != null)
                {
                    ViewBotton.getLayoutParams().height = TamanhoVwBotton;
                }

                return windowInsets;
            }
        };

        ViewCompat.setOnApplyWindowInsetsListener(view, Listener);

        return Listener;
    }

    public static int getWindowBotton()
    {
        return WindowBotton;
    }

    public static void setWindowBotton(int Tamanho)
    {
        WindowBotton = Tamanho;
    }

    public static void setWindowTop(int Tamanho)
    {
        WindowTop = Tamanho;
    }

    public void SetContentView(View View)
    {
        SetContentView(View, false);
    }

    public void WindowInsetsInit(View view)
    {
        setContentView(view);

        OnApplyWindowInsetsListener Listener = new OnApplyWindowInsetsListener()
        {
            // The keyboard's listener, run from this one, which stays registered.
            private OnApplyWindowInsetsListener Ime = null;

            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets)
            {
                // The top comes from all system bars, but the bottom comes only from the
                // navigation bar.
                setWindowTop(windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top);
                setWindowBotton(windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);

                WindowInsets(view);

                // On the first call the keyboard listener is created. WindowInsetsIme registers
                // itself on the view and replaces this listener, so this one is registered again
                // at once; it then delegates to the keyboard listener on every call.
                if (Ime == null)
                {
                    Ime = WindowInsetsIme(view);
                    ViewCompat.setOnApplyWindowInsetsListener(view, this);
                }

                // The keyboard listener returns the insets unchanged, so they are passed on
                // without being consumed.
                return Ime.onApplyWindowInsets(view, windowInsets);
            }
        };

        ViewCompat.setOnApplyWindowInsetsListener(view, Listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Contexto is set only after super.onCreate, so subclasses can use it from their own
        // onCreate onward.
        Contexto = this;
    }

    public void SetContentView(View View, boolean Ime)
    {
        setContentView(View);

        WindowInsets(View);

        if (Ime)
        {
            WindowInsetsIme(View);
        }
    }
}
