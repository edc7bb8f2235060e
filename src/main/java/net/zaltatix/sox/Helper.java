package net.zaltatix.sox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/** List helpers. */
public class Helper {

	/** Sets a list's height to that of all its rows, so a list inside a ScrollView shows every row. */
	public static void getListViewSize(ListView lista) {
		ListAdapter adapter = lista.getAdapter();
		int alto = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View fila = adapter.getView(i, null, lista);
			fila.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			alto += fila.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = lista.getLayoutParams();
		params.height = alto + lista.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		lista.setLayoutParams(params);
	}
}
