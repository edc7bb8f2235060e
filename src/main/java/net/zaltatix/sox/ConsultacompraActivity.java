/*
 * Loads the purchase headers for the client number saved in the "Configuracion" preferences, shows
 * one line per header in a list, and opens ConsultaDetalleActivity with the chosen header's ID.
 * onCreate does the whole round trip itself. It sends a GET to the service's header address and
 * unwraps a JSON string nested inside the outer JSON. It then fills listaencabezado and the
 * adapter in the same order, so a list position is also a list index. validarConsulta repeats the
 * same request and parsing for ConsultaCompraTask, which shows pDialog while it runs and an alert
 * with the service's error text when the result is not "1".
 */
package net.zaltatix.sox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultacompraActivity extends Activity {
	ConsultaCompraTask tarea;
	String problemas = "";
	ProgressDialog pd = null;
	ListView lv;
	AlertDialog.Builder builder;
	ProgressDialog pDialog;
	/**Fuentes de Configuracion**/
	SharedPreferences preftelcel;
	clsServicios servicio;
	/**
	 * Parsed headers in server order; a row's position in the list view is its index here, which
	 * the item click relies on.
	 */
	ArrayList<clsEncabezado> listaencabezado;
	int user;
	ArrayList<String> listitems;
	ArrayAdapter<String> adapterdetalle;
	/**
	 * Holds the "valido" flag from the last parse, where "1" means success; error holds the
	 * service's message for the toast or alert.
	 */
	String valor="";
	String error="";
	String datos;
	String cliente,usuario;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultacompra);
		// The request below runs on this thread, as it does on the screens that permit it.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		try{
			lv  = (ListView)findViewById(R.id.lstRecarga);
			builder = new AlertDialog.Builder(this);
			servicio=new clsServicios();
			listitems =new ArrayList<String>();
			adapterdetalle = new ArrayAdapter<String>(this.getApplicationContext(),android.R.layout.simple_list_item_1, listitems);
		
			listaencabezado=new ArrayList<clsEncabezado>();
			preftelcel = getSharedPreferences("Configuracion",MODE_PRIVATE);		
			// Falls back to 123456 when no user has been saved; the number is sent as sNumCliente.
			user=preftelcel.getInt("usuario",123456);
			cliente=String.valueOf(user);	
			
			// pDialog is only shown by ConsultaCompraTask; onCreate uses its own spinner below.
			pDialog = new ProgressDialog(this);
			pDialog.setMessage("Enviando Informacion ...");
			pDialog.setTitle("Espere un Momento ...");
			pDialog.setCancelable(false);
		    final ProgressDialog ringProgressDialog = ProgressDialog.show(ConsultacompraActivity.this, "Espere por Favor ..." , "Consultando Informacion ...", true);
		    ringProgressDialog.setCancelable(true);
		      // Closes the spinner after five seconds, whatever state the request is in; since the
		      // spinner is cancelable, the user can close it sooner.
		      new Thread(new Runnable() {
		          @Override
		          public void run() {
		            try {
		              Thread.sleep(5000);
		            } catch (Exception e) {
		        }
		          ringProgressDialog.dismiss();
		        }
		      }).start();
			
			DefaultHttpClient httpClient = new DefaultHttpClient();	
			// The client number is appended directly to the service address, e.g. user 123456
			// gives getCabecera() followed by sNumCliente=123456.
			HttpGet request = new HttpGet(servicio.getCabecera()+"sNumCliente="+cliente);

			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json");
			HttpResponse resp = httpClient.execute(request);	
			HttpEntity respEntity = resp.getEntity();
			// The body is read to its end, whether or not Content-Length is given.
			String cuerpo;
			try {
				cuerpo = CompraActivity.leerRespuesta(respEntity);
			} finally {
				// Shutting down in finally releases the connection even when reading the body
				// throws.
				httpClient.getConnectionManager().shutdown();
			}
			JSONObject respuesta = new JSONObject(cuerpo);
			// The outer object carries the real result as a JSON-encoded string under
			// ConsultarCabecerasResult, so it is parsed a second time.
			String resultado = respuesta.getString("ConsultarCabecerasResult");	
			JSONObject objresult = new JSONObject(new String(resultado));
			valor=objresult.getString("valido");
		
			// Any value other than "1" counts as failure, and the service's error text is shown
			// instead of a list.
			if(valor.equals("1")){ 
					// The datos value is itself a JSON array encoded as a string, so it is parsed
					// again.
					datos = objresult.getString("datos");	
					JSONArray lista=new JSONArray( new String(datos));
					for (int i=0;i<lista.length();i++)
					{
						JSONObject objguia=lista.getJSONObject(i);
						clsEncabezado encabezado=new clsEncabezado();
						// ID arrives as a string; a non-numeric value throws and ends in the
						// generic toast below.
						encabezado.setId(Integer.parseInt(objguia.getString("ID")));
						encabezado.setClave(objguia.getString("Clave"));
						encabezado.setEstatus(objguia.getString("Estatus"));
						encabezado.setFecha(objguia.getString("Fecha"));
						encabezado.setMonto(objguia.getString("Total"));
						encabezado.setNumero(objguia.getString("NumeroCliente"));
						listaencabezado.add(encabezado);
					}	
					// Rows are added in listaencabezado order, each as three lines (Numero, Total,
					// Estatus), e.g. NumeroCliente 55 with Total 100 shows "Numero: 55", "Total:
					// 100" and the status.
					for(int i=0;i<listaencabezado.size();i++)
					{
					adapterdetalle.add("Numero: "+String.valueOf(listaencabezado.get(i).getNumero())+"\n"+ 
							   "Total: "+String.valueOf(listaencabezado.get(i).getMonto())+"\n"+ 
							   "Estatus : "+String.valueOf(listaencabezado.get(i).getEstatus()));
						}
			}else{
					error=objresult.getString("error");
					Toast.makeText(this.getApplicationContext(), error, Toast.LENGTH_LONG).show();
				 }
		
		/* Ajustar ListView*/
			lv.setAdapter(adapterdetalle);
			Helper.getListViewSize(lv);
			
		} catch(Exception ex){
			ex.printStackTrace();
			// Any network, JSON or number error lands here; headers parsed before the failure stay
			// in listaencabezado and in the list.
			Toast.makeText(getBaseContext(),"Problemas con la Informacion", Toast.LENGTH_LONG).show();}
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
	        	Intent i=new Intent(ConsultacompraActivity.this,ConsultaDetalleActivity.class);	    	
	        	// The header ID is passed as a string extra named encabezado.
	        	i.putExtra("encabezado",String.valueOf(listaencabezado.get(position).getId()));	        	
	        	startActivity(i);
	        }
	    });
	}
	
	/**
	 * Builds a new list with a fresh clsEncabezado per header, made from the same six getter
	 * values.
	 */
	private ArrayList<clsEncabezado> obtenerItems() {
	        ArrayList<clsEncabezado> items = new ArrayList<clsEncabezado>();
	        for (int i=0;i<listaencabezado.size();i++)
	        {
	        items.add(new clsEncabezado(listaencabezado.get(i).getId(),listaencabezado.get(i).getNumero(),listaencabezado.get(i).getClave(),listaencabezado.get(i).getEstatus(),listaencabezado.get(i).getMonto(),listaencabezado.get(i).getFecha()));
	        }
	        return items;
	    }
	public void Cancelar(View view)
	  {
	    try
	    {   
	        finish();
	    }
	    catch (Exception ex)
	    {
	      Toast.makeText(getBaseContext(), "Error al Salir del Modulo de Cambiar", Toast.LENGTH_SHORT).show();
	    }
	  }  	
	/*Validar consulta*/
	public String  validarConsulta()
	{
 		// Returns "1" on success, the service's other valido value on failure, or the fixed
 		// message on any exception; new headers are appended to listaencabezado without clearing
 		// it first.
 		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();	
			HttpGet request = new HttpGet(servicio.getCabecera()+"sNumCliente="+cliente);
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json");
			HttpResponse resp = httpClient.execute(request);	
			HttpEntity respEntity = resp.getEntity();
			JSONObject respuesta = new JSONObject(CompraActivity.leerRespuesta(respEntity));
			String resultado = respuesta.getString("ConsultarCabecerasResult");	
			JSONObject objresult = new JSONObject(new String(resultado));
			valor=objresult.getString("valido");
			if(valor.equals("1")){ 
					datos = objresult.getString("datos");	
					JSONArray lista=new JSONArray( new String(datos));
					for (int i=0;i<lista.length();i++)
					{
						JSONObject objguia=lista.getJSONObject(i);
						clsEncabezado encabezado=new clsEncabezado();
						encabezado.setId(Integer.parseInt(objguia.getString("ID")));
						encabezado.setClave(objguia.getString("Clave"));
						encabezado.setEstatus(objguia.getString("Estatus"));
						encabezado.setFecha(objguia.getString("Fecha"));
						encabezado.setMonto(objguia.getString("Total"));
						encabezado.setNumero(objguia.getString("NumeroCliente"));
						listaencabezado.add(encabezado);
					}			
			}
      	    // optString leaves error empty instead of throwing when the key is absent.
      	    error=objresult.optString("error");		
		} catch(Exception ex){
			ex.printStackTrace();
			return "Problemas con la Informacion";
			}						
		return valor;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	/****Procedimiento Asincronico*****/
	private class ConsultaCompraTask extends AsyncTask<Void, Integer, String>{
		@Override
		protected String doInBackground(Void... params) {
			/*** Ejecuta conexion*****/
			for (int i = 1; i <= 5000; i++) {
				// Publishes 10 to 50000 in steps of 10 before the request starts, stopping early
				// once the task is cancelled.
				publishProgress(i*10);
				//analizar el estatus de la tarea
				if (isCancelled())
					break;
			} 
			return validarConsulta();//"1" si la consulta es valida
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int progreso = values[0].intValue();
			pDialog.setProgress(progreso);
		}

		@Override
		protected void onPreExecute() {
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				   @Override
				   public void onCancel(DialogInterface dialog) {
					   // Cancelling the dialog cancels the task, so onCancelled runs instead of
					   // onPostExecute.
					   ConsultaCompraTask.this.cancel(true);				
				   }
				  });
		    	pDialog.setProgress(0);
		    	pDialog.show();		

		      
		}
		@Override
		protected void onPostExecute(String result) {
				pDialog.dismiss();
			// On an exception the result is the fixed message rather than "1", so the alert shows
			// whatever error holds from the last parse.
			if(!result.equals("1"))
			{
				builder.setMessage(error);
				builder.show();
			}
		}

		@Override
		protected void onCancelled() {
			Toast.makeText(ConsultacompraActivity.this, "Tarea cancelada!",Toast.LENGTH_SHORT).show();
		}
	}
}
