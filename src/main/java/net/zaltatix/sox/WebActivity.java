package net.zaltatix.sox;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * The payment page of a purchase. Extras: "clave" (the key the purchase was saved with) and "pagina" (the
 * address of the page the service returned for it).
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		((TextView) findViewById(R.id.txttexto)).setText("Clave de compra: " + getIntent().getStringExtra("clave"));
		WebView pagina = (WebView) findViewById(R.id.webView1);
		pagina.loadUrl(getIntent().getStringExtra("pagina"));
	}
}
