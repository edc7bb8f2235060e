package net.zaltatix.sox;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows the consultaitem layout, with its options menu inflated from R.menu.consultaitem.
 */
public class ConsultaitemActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultaitem);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.consultaitem, menu);
		return true;
	}

}
