/*
 * Shows the about screen with App.Versao formatted into R.string.Versao.
 */
package com.landeno.jogador.activity;

import android.os.Bundle;

import com.landeno.jogador.App;
import com.landeno.jogador.R;
import com.landeno.jogador.databinding.SobreBinding;

public final class Sobre extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SobreBinding Bind = SobreBinding.inflate(getLayoutInflater());
		SetContentView(Bind.getRoot());

		Bind.TvwVersao.setText(getString(R.string.Versao, App.Versao));
	}
}
