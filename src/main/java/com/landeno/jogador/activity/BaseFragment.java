/*
 * Fragment base that applies BaseActivity's stored system bar heights to its view in
 * onViewCreated, and adds keyboard padding when WindowInsetsIme was called before the view was
 * created.
 */
package com.landeno.jogador.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment
{
    protected Context Contexto;
    protected boolean EmProgresso = false;
    private boolean Ime = false;

    public void WindowInsetsIme()
    {
        Ime = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Contexto = getContext();
    }

    @Override
    public void onViewCreated(View View, Bundle savedInstanceState)
    {
        BaseActivity.WindowInsets(View);

        // A call to WindowInsetsIme made after onViewCreated has no effect on the current view.
        if (Ime)
        {
            BaseActivity.WindowInsetsIme(View);
        }
    }
}
