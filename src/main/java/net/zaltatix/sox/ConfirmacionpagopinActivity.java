package net.zaltatix.sox;

import android.os.Bundle;

/**
 * Confirms a PIN payment (PagoPinActivity: extras monto, telefono): ConfirmacionpagoActivity's job (SOAP
 * EnviarPago). PagoPinActivity names no partner, so the payment goes out under the partner code "PIN".
 */
public class ConfirmacionpagopinActivity extends ConfirmacionpagoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("socio", "PIN");
		super.onCreate(savedInstanceState);
		txtCompania.setText("PAGO PIN");
	}
}
