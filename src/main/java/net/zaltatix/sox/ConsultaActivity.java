/*
 * Lists stored top-ups: on creation it reads every row of the RECARGAS table, splits the second
 * column of each row into fields, wraps them as itemRecarga objects and hands the list to
 * itemRecargaAdapter for the ListView. The exit button only finishes the activity.
 */
package net.zaltatix.sox;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class ConsultaActivity extends Activity {

	ImageButton btnCancelar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulta);
		
		btnCancelar = (ImageButton) findViewById(R.id.btnSalir);

		ListView lv = (ListView) findViewById(R.id.lstRecarga);
		// Obtenemos todas las tareas de la BD
		ArrayList<itemRecarga> itemsRecargas = obtenerItems();

		// Creamos el adaptador
		itemRecargaAdapter adapter = new itemRecargaAdapter(this, itemsRecargas);

		// Añadimos el adaptador a la lista
		lv.setAdapter(adapter);

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
	}

	/**
	 * Reads the whole table at once, on the UI thread, during onCreate. The second column holds
	 * nine '|'-separated fields: the first eight fill the item and the ninth is read and dropped.
	 * A record with fewer than nine fields makes nextToken throw NoSuchElementException, and
	 * nothing here catches it.
	 */
	private ArrayList<itemRecarga> obtenerItems() {

		// Creamos el array que tendrá los datos
		ArrayList<itemRecarga> items = new ArrayList<itemRecarga>();
		int i = 1;
		String telefono="";
		String autorizado = "";
		String transaccion = "";
		String monto = "";
		String fecha = "";
		String santes = "";
		String sdespues = "";
		String compania = "";
		// Obtenemos una referencia de la base de datos
		recargasDbHelper dbHelper = new recargasDbHelper(this, "RECARGAS", null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery(" SELECT * FROM RECARGAS", null);
		 
	if (c.moveToFirst()) 
	{
		do 
		{
			// The counter is raised before it is used, so the first row is numbered 2, the second
			// 3, and so on.
			i=i+1;
			
			String seleccion= c.getString(1);
			StringTokenizer tokens = new StringTokenizer(seleccion, "|");

		    telefono= tokens.nextToken();
		    autorizado= tokens.nextToken();
		    transaccion= tokens.nextToken();
		    monto= tokens.nextToken();
		    fecha= tokens.nextToken();
		    santes= tokens.nextToken();
		    sdespues= tokens.nextToken();
		    compania= tokens.nextToken();
		    // El ultimo campo del registro no se muestra
		    tokens.nextToken();
		    items.add(new itemRecarga(i, telefono,autorizado,transaccion,monto,fecha,santes,sdespues,compania));
		} while(c.moveToNext());
	   
	   
	   
	}else
	{
		// An empty table gives an empty list plus this toast, and the adapter is still set on the
		// list.
		Toast.makeText(getApplicationContext(), "NO TIENE INFORMACION", Toast.LENGTH_LONG).show();
	}
		c.close();
		dbHelper.close();

		return items;
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}

}
