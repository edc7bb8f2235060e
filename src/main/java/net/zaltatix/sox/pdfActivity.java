package net.zaltatix.sox;

import android.app.Activity;
import android.os.Bundle;

/**
 * Screen of NuevaCompraActivity's PDF button (layout pdf). Nothing in the app names the document it shows
 * (no extras, no address, no ids of its own), so it shows only its layout.
 */
public class pdfActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf);
	}
}
