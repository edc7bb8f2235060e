/*
 * Shows the detail lines of one purchase header, whose id arrives as the "encabezado" intent
 * extra. onCreate sends a GET to the detail service with that id and unwraps a JSON string nested
 * inside the JSON reply. It turns each element of the "datos" array into a clsCompraDetalle in
 * listadetalle and lists each one as a three-line string. validarConsultaDetalle repeats the same
 * request and parsing for ConsultaDetalleTask, which drives pDialog and toasts the returned value.
 * Any exception in onCreate's request or parsing ends in one generic toast, and the list adapter
 * is then never set.
 */
package net.zaltatix.sox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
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

public class ConsultaDetalleActivity extends Activity{
	
	ListView lv;
	SharedPreferences preftelcel;
	ArrayAdapter<String> adapterdetalle;
	int user;
	String cliente,encab,datos,valor,error;
	/**
	 * Shared by onCreate and validarConsultaDetalle. Both append to it and neither clears it, so
	 * each call adds its rows after any rows already there.
	 */
	ArrayList<clsCompraDetalle> listadetalle;
	ArrayList<String> listitems;
	ProgressDialog pd=null;
	AlertDialog.Builder builder;
	clsServicios servicio;
	ConsultaDetalleTask tarea;
	
	/**
	 * Starts the string fields at "" so that valor and error hold a value before any request is
	 * made.
	 */
	public ConsultaDetalleActivity()
    {
		pd=null;
		encab="";
		valor="";
		error="";
    }
	
   /**
    * Progress dialog for ConsultaDetalleTask. It is configured in onCreate but shown only by the
    * task's onPreExecute.
    */
   ProgressDialog pDialog;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultadetalle);
		// The request below runs on this thread, as it does on the screens that permit it.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
        try 
		{
        	lv = (ListView)findViewById(R.id.lstRecarga);
        	
 		   // The intent must carry extras; without them the next call throws a
 		   // NullPointerException, which ends in the generic catch below.
 		   Bundle bundle = this.getIntent().getExtras();
 		   encab=bundle.getString("encabezado"); 
           
 		  
 		   builder = new AlertDialog.Builder(this);
        	servicio=new clsServicios();
            listadetalle=new ArrayList<clsCompraDetalle>();
            listitems= new ArrayList<String>();
              
              adapterdetalle = new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_1, listitems);
              
             
              pDialog = new ProgressDialog(this);
              pDialog.setMessage("Enviando Informacion ...");
              pDialog.setTitle("Espere un Momento ...");
              pDialog.setCancelable(false);
          
              // Indeterminate, cancelable wait dialog. A separate thread dismisses it after 5000
              // ms, whether or not the request has finished.
              final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "Espere por Favor ...","Consultando Informacion ...", true);
          		ringProgressDialog.setCancelable(true);
          		
                // Cierra el dialogo de espera despues de 5 segundos
                new Thread(new Runnable() {
                @Override
                public void run() 
                {
                  try
                  {
                    Thread.sleep(5000L);
                  }
                  catch (Exception e1)
                  {
                  }
                  ringProgressDialog.dismiss();
                }
              }).start();
              
             DefaultHttpClient httpClient = new DefaultHttpClient();
             // The URL is the clsServicios base string followed directly by "sCabecera=" and the
             // header id, with no encoding.
             HttpGet request = new HttpGet(servicio.getDetallecabecera() + "sCabecera=" + encab);

            
             
              request.setHeader("Accept", "application/json");
              request.setHeader("Content-type", "application/json");
              HttpEntity responseEntity = httpClient.execute(request).getEntity();
              // The whole body is read to its end, whether or not Content-Length is given.
              JSONObject obj=new JSONObject(CompraActivity.leerRespuesta(responseEntity));
            
                
            // The reply is encoded twice: ConsultarDetallesResult is a string whose content is
            // itself a JSON object, hence the second parse.
            String resultado=obj.getString("ConsultarDetallesResult");
                
             JSONObject resobj=new JSONObject(new String(resultado));

             valor=resobj.getString("valido");

             // Only "1" counts as valid. Any other value shows the reply's "error" text, and
             // getString throws if that key is absent.
             if(valor.equals("1"))
             {
           
            	 datos = resobj.getString("datos");
            	
            	 
            	 // "datos" is again a string holding a JSON array, and every field of each element
            	 // is read as a string.
            	 JSONArray lista =new JSONArray(new String(datos));
    	               
            	 for (int i = 0 ; i < lista.length() ; i++)           
            	 {  
            		   JSONObject detalledetalles =lista.getJSONObject(i);
            		  
            		   clsCompraDetalle detalle = new clsCompraDetalle();
            		   // Both ids come back as strings and are parsed here. A non-numeric value
            		   // throws NumberFormatException, which drops to the generic catch with the
            		   // adapter unset.
            		   detalle.setId(Integer.parseInt(detalledetalles.getString("IDdetalle")));
            		   detalle.setCabecera(Integer.parseInt(detalledetalles.getString("IDcabecera")));
            		   detalle.setNumerotarjeta(detalledetalles.getString("NumeroTarjeta"));
            		   detalle.setPuntoventa(detalledetalles.getString("PuntoVenta"));
            		   detalle.setAsunto(detalledetalles.getString("Asunto"));
            		   detalle.setCodigoventa(detalledetalles.getString("CodigoVenta"));
            		   detalle.setTelefono(detalledetalles.getString("Telefono"));
            		   detalle.setCantidad(detalledetalles.getString("CantidadVenta"));
            		   detalle.setNumerocliente(detalledetalles.getString("NumeroCliente"));
            		   detalle.setEstatus(detalledetalles.getString("Estatus"));
            		   detalle.setFecha(detalledetalles.getString("Fecha"));
            		   listadetalle.add(detalle);   	   
    		   	}
             }
             else
             {
            	 error=resobj.getString("error");
            	 Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
             }
            
                   
            	// Each detail becomes one list entry of three lines, for example "Tipo: X\nMonto:
            	// 10\nEstatus: Y". Adding through the adapter also appends to listitems, which
            	// backs the adapter.
            	for(int i=0;i<listadetalle.size();i++)
                {
  
                  adapterdetalle.add("Tipo: " + String.valueOf(listadetalle.get(i).getCodigoventa()) + "\n" +
                		                   "Monto: " + String.valueOf(listadetalle.get(i).getCantidad()) + "\n" +
                		                   "Estatus: " + String.valueOf(listadetalle.get(i).getEstatus()));

                }
            	
                 lv.setAdapter(adapterdetalle);
                   Helper.getListViewSize(lv);
        }
        catch (Exception z) 
		{
			z.printStackTrace();
			Toast.makeText(getBaseContext(), "Problemas con la Informacion" , Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Copies listadetalle into new clsCompraDetalle objects through the ten-argument constructor.
	 * Each copy gets the id 1L and carries every field except the date.
	 */
	private ArrayList<clsCompraDetalle> obtenerItems() 
	{

		// Creamos el array que tendrá los datos
		ArrayList<clsCompraDetalle> items = new ArrayList<clsCompraDetalle>();
		 
		for(int i=0;i<listadetalle.size();i++)
        {
          items.add(new clsCompraDetalle(1L, listadetalle.get(i).getCabecera(), listadetalle.get(i).getNumerotarjeta(),
   		   listadetalle.get(i).getPuntoventa(), listadetalle.get(i).getAsunto(), listadetalle.get(i).getCodigoventa(),
   		   listadetalle.get(i).getTelefono(),listadetalle.get(i).getCantidad(), listadetalle.get(i).getNumerocliente(),listadetalle.get(i).getEstatus()));

        }
	
		
		return items;
	}
	
	/**
	 * Closes the screen. A failure in finish() is shown as a short toast instead of propagating.
	 */
	public void Cancelar(View v)
	{
		try 
		{
		
		finish();	
						
		}
		catch (Exception z) 
		{
			Toast.makeText(getBaseContext(), "Error al Salir del Modulo de Cambiar", Toast.LENGTH_SHORT).show();
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}
	
	 /**
	  * Same request as onCreate, for the same header. Returns the "valido" value, or the fixed
	  * message if any step throws.
	  */
	 public String validarConsultaDetalle() 
	 {
	    	
	    	try 
			{
	    
	    		 DefaultHttpClient httpClient = new DefaultHttpClient();
	             HttpGet request = new HttpGet(servicio.getDetallecabecera() + "sCabecera=" + encab);

	             request.setHeader("Accept", "application/json");
	             request.setHeader("Content-type", "application/json");
	             HttpResponse response = httpClient.execute(request);
	             HttpEntity responseEntity = response.getEntity();
	             JSONObject obj=new JSONObject(CompraActivity.leerRespuesta(responseEntity));
	          
	               
	          String resultado=obj.getString("ConsultarDetallesResult");
	              
	           JSONObject resobj=new JSONObject(new String(resultado));

	           valor=resobj.getString("valido");

	           if(valor.equals("1"))
	           {
	           
	          	 datos = resobj.getString("datos");
	          	
	          	 JSONArray lista =new JSONArray(new String(datos));
	  	               
	          	 for (int i = 0 ; i < lista.length() ; i++)           
	          	 {  
	          		   JSONObject detalledetalles =lista.getJSONObject(i);
	          		  
	          		   // Unlike onCreate, this copy sets no date, and its rows are appended to the
	          		   // same listadetalle that onCreate filled.
	          		   clsCompraDetalle detalle = new clsCompraDetalle();
	          		   detalle.setId(Integer.parseInt(detalledetalles.getString("IDdetalle")));
	          		   detalle.setCabecera(Integer.parseInt(detalledetalles.getString("IDcabecera")));
	          		   detalle.setNumerotarjeta(detalledetalles.getString("NumeroTarjeta"));
	          		   detalle.setPuntoventa(detalledetalles.getString("PuntoVenta"));
	          		   detalle.setAsunto(detalledetalles.getString("Asunto"));
	          		   detalle.setCodigoventa(detalledetalles.getString("CodigoVenta"));
	          		   detalle.setTelefono(detalledetalles.getString("Telefono"));
	          		   detalle.setCantidad(detalledetalles.getString("CantidadVenta"));
	          		   detalle.setNumerocliente(detalledetalles.getString("NumeroCliente"));
	          		   detalle.setEstatus(detalledetalles.getString("Estatus"));
	          		   listadetalle.add(detalle);   	   
	  		   	}
	           }
	        
	           // "error" is read even when "valido" is "1"; a response without that key gives "".
	           error=resobj.optString("error");
	           
	            
	             return valor;
			}
			catch (Exception z) 
			{
				z.printStackTrace();
				// This fixed text is also what ConsultaDetalleTask shows in its toast when the
				// request fails.
				return "Problemas con la Informacion";
			}
	    }
	 
	   
	    /**
	     * Shows pDialog, runs a progress loop and then validarConsultaDetalle off the UI thread,
	     * and toasts the result.
	     */
	    private class ConsultaDetalleTask extends AsyncTask<Void, Integer, String> 
	    {
			@Override
		    protected String doInBackground(Void... params) 
			{
		        // Publishes 5000 progress values, from 10 to 50000 in steps of 10. Cancelling only
		        // cuts this loop short; validarConsultaDetalle still runs after the break.
		        for (int i = 1; i <= 5000; i++) {
		          
		            publishProgress(i*10);
		            if (isCancelled())
		              break;
		        }
		        
		        return validarConsultaDetalle();
		    }

		    @Override
		    protected void onProgressUpdate(Integer... values) {
		        int progreso = values[0].intValue();
		        pDialog.setProgress(progreso);
		    }
		 
		    @Override
		    protected void onPreExecute() 
		    {
		        // Cancelling the dialog cancels the task and interrupts its thread if it is
		        // running.
		        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		        {
		            @Override
		            public void onCancel(DialogInterface dialog) 
		            {
		                ConsultaDetalleTask.this.cancel(true);
		            }
		        });
		      
		        pDialog.setProgress(0);
		        pDialog.show();
		    }
		 
		    @Override
		    protected void onPostExecute(String result) 
		    {
		        
		        pDialog.dismiss();
		        
                // Only a result equal to "OK" shows "VALIDO". Every other result, such as a
                // "valido" value of "1" or the failure text, is shown as it is.
                if(result.equals("OK"))
                {
                	 Toast.makeText(getApplicationContext(),"VALIDO",Toast.LENGTH_LONG).show();
                }
                else
                {
                	
                	Toast.makeText(getApplicationContext(),result, Toast.LENGTH_LONG).show();
                }
		       
		       
		    
		    }
		 
		    @Override
		    protected void onCancelled() 
		    {
		        // After a cancel, AsyncTask calls this instead of onPostExecute, so this toast is
		        // the only feedback.
		        Toast.makeText(ConsultaDetalleActivity.this, "Tarea cancelada!", Toast.LENGTH_SHORT).show();
		    }
		}
	
	
}
