/*
 * Shows the principalcompra layout and offers three handlers taking a View: two start
 * RegistroakiiActivity or ConsultaakiiActivity above this screen, and the third finishes it.
 */
package net.zaltatix.sox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

public class PrincipalcompraActivity extends Activity {
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.principalcompra);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything leaves the options menu empty.
		return true;
	}
	
	public void Compras(View view){
		
		Intent intent=new Intent(this,RegistroakiiActivity.class);
		startActivity(intent);
	}
	public void Consultas(View view){
		
		Intent intent=new Intent(this,ConsultaakiiActivity.class);
		startActivity(intent);
	}
	public void Salir(View view){
		
		finish();
	}

}
