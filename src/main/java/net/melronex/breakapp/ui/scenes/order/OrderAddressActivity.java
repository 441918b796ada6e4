/*
 * Edits a delivery address received as a JSON "address" extra, with a map preview, live device
 * location and geocoding of the typed fields. It returns the edited address as JSON under the same
 * extra with RESULT_OK. onCreate fills the form, builds the location request, checks the location
 * settings and attaches layout, inset and map listeners. Each lifecycle method forwards to the
 * MapView, and location updates run only between onResume and onPause. The latitude and longitude
 * fields hold the coordinates committed on confirm; resetMapCenter sets them, and onConfirmClick
 * and onMarkerClick read them.
 */
package net.melronex.breakapp.ui.scenes.order;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import app.delivery.model.DeliveryAddress;
import app.ui.handlers.MenuActivity;
import app.ui.order.listeners.AddressMapResizer;
import app.ui.order.listeners.AddressStyleLoadedCallback;
import app.ui.order.listeners.AddressSuccessListener;
import app.ui.order.listeners.EditorActionListener;
import app.ui.order.listeners.GeocodeRunnable;
import app.ui.order.listeners.InsetsListener;
import app.ui.order.listeners.KeyboardVisibilityListener;
import app.ui.order.listeners.ResetMapCenterClickListener;
import app.ui.order.listeners.ResolutionFailureListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.utils.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAddressActivity extends MenuActivity {
	public static final int DEFAULT_VALUE=0;
	
	public View infoHolder;
	public TextView infoText;
	public MapView mapView;
	public MapboxMap map;
	public LoadingView loadingView;
	
	public DeliveryAddress address;
	
	/**
	 * These coordinates are written into the address on confirm, and they stay 0 until something
	 * assigns them.
	 */
	public double latitude,longitude;
	
	public FusedLocationProviderClient locationClient;
	public LocationRequest locationRequest;
	public LocationCallback locationCallback;
	public boolean permissionDenied=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		setContentView(R.layout.activity_order_address);
		super.onCreate(savedInstanceState);
		
		loadingView=findViewById(R.id.loading);
		
		infoHolder=findViewById(R.id.infoHolder);
		infoText=findViewById(R.id.infoText);
		
		// The close button's top margin is set to the status bar height so the button sits below
		// the bar; requestLayout applies the changed params.
		ConstraintLayout.LayoutParams params=(ConstraintLayout.LayoutParams)findViewById(R.id.close).getLayoutParams();
		params.topMargin=getStatusBarHeight();
		findViewById(R.id.close).requestLayout();
		
		Button other=findViewById(R.id.other);
		other.setText(R.string.label_reset);
		other.setOnClickListener(new ResetMapCenterClickListener(this));
		
		Intent intent=getIntent();
		// If the extra is missing or is not valid JSON, address stays null. A parse error is only
		// logged, and the screen falls back to lookup mode, with confirm hidden.
		if(intent!=null && intent.hasExtra("address")){
			try{
				address=DeliveryAddress.fromJson(new JSONObject(intent.getStringExtra("address")));
			}
			catch(JSONException jsone){
				Log.e(OrderAddressActivity.class.getName(),"Unable to parse address: "+jsone.getMessage(),jsone);
			}
		}
		
		if(address!=null){
			((EditText)findViewById(R.id.address)).setText(address.address);
			((EditText)findViewById(R.id.number)).setText(address.number);
			((EditText)findViewById(R.id.zipCode)).setText(address.zipCode);
			((EditText)findViewById(R.id.city)).setText(address.city);
			((EditText)findViewById(R.id.name)).setText(address.name);
			((EditText)findViewById(R.id.province)).setText(address.province);
			((EditText)findViewById(R.id.country)).setText(address.country);
			((EditText)findViewById(R.id.floor)).setText(address.floor);
			((EditText)findViewById(R.id.stairs)).setText(address.stairs);
			((EditText)findViewById(R.id.notes)).setText(address.notes);
		}
		else{
			findViewById(R.id.confirm).setVisibility(View.GONE);
			findViewById(R.id.lookup).setVisibility(View.VISIBLE);
		}
		
		//build location request and callback
		locationCallback=new LocationCallback(){
			@Override
			public void onLocationResult(LocationResult result){
				if(result == null){
					return;
				}
				// The condition does not depend on the location, so either the first location
				// moves the camera to zoom 14 and the loop ends, or none does.
				for(Location location:result.getLocations()){
					//move the camera only if the address has no coordinates yet
					if(address!=null && address.latitude==0 && address.longitude==0 && map!=null){
						LatLng position=new LatLng(location.getLatitude(),location.getLongitude());
						CameraPosition cameraPosition=new CameraPosition(position,14,-1,-1,null);
						map.setCameraPosition(cameraPosition);
						break;
					}
				}
			}
		};
		
		locationClient=LocationServices.getFusedLocationProviderClient(this);
		
		locationRequest = LocationRequest.create();
		// The request asks for updates every 5000 ms, never faster than 1000 ms, at high accuracy.
		locationRequest.setInterval(5000);
		locationRequest.setFastestInterval(1000);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		
		//check the device's location settings for the request
		List<LocationRequest>locationRequests=new ArrayList<>();
		if(locationRequest!=null)locationRequests.add(locationRequest);
		LocationSettingsRequest.Builder builder=new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).setAlwaysShow(false);
		Task<LocationSettingsResponse> task=LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
		// Both listeners are bound to this activity, so they are removed when it stops and do not
		// fire after that.
		task.addOnSuccessListener(this,new AddressSuccessListener(this));
		task.addOnFailureListener(this,new ResolutionFailureListener(this));

		//screen density, passed to the layout listeners below
		float density=getResources().getDisplayMetrics().density;

		ScrollView stretchView=findViewById(R.id.stretchTopView);
		View topView=findViewById(R.id.topView);
		View mapOverlay=findViewById(R.id.mapOverlay);
		
		View bottomOverlay=findViewById(R.id.container);
		ViewCompat.setOnApplyWindowInsetsListener(bottomOverlay,InsetsListener.INSTANCE);
		stretchView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this,stretchView,density,mapOverlay));

		//show map preview
		mapView=findViewById(R.id.mapView);
		// The MapView restores its own state from the same bundle that onSaveInstanceState fills
		// below.
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(new AddressStyleLoadedCallback(this,stretchView));

		View inputContainer=new View(this);
		ViewGroup.LayoutParams topViewParams=topView.getLayoutParams();
		
		ViewTreeObserver vto=topView.getViewTreeObserver();
		// Resizes the map area each time topView is laid out, using its current layout params.
		vto.addOnGlobalLayoutListener(new AddressMapResizer(this,density,stretchView,topView,topViewParams));

		((EditText)findViewById(R.id.country)).setOnEditorActionListener(new EditorActionListener(this));
	}
	
	@Override
	public void onStart(){
		super.onStart();
		mapView.onStart();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		mapView.onResume();
		
		// Updates start on every resume and are removed in onPause, so none arrive while the
		// screen is in the background.
		if(locationClient!=null && locationRequest!=null)startLocationUpdates();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		mapView.onPause();
		if(locationClient!=null)locationClient.removeLocationUpdates(locationCallback);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		mapView.onStop();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		mapView.onDestroy();
	}
	
	@Override
	public void onLowMemory(){
		super.onLowMemory();
		mapView.onLowMemory();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	
	
	public void showMap(View v){
		hideKeyboard();
		mapView.setVisibility(View.VISIBLE);
		findViewById(R.id.mapOverlay).setVisibility(View.GONE);
	}
	
	public void resetMapCenter(View v){
		// A 0,0 pair counts as no coordinates, so nothing happens until the address has a
		// position.
		if(address!=null && (address.latitude!=0 || address.longitude!=0)){
			latitude=address.latitude;
			longitude=address.longitude;
			// The zoom is never lowered below 16: from zoom 12 the camera goes to 16, and from 18
			// it stays at 18.
			map.setCameraPosition(new CameraPosition(new LatLng(latitude,longitude),Math.max(16,map.getCameraPosition().zoom),-1,-1,null));
		}
	}
	
	public void onConfirmClick(View v){
		// Every form field overwrites the address, empty text included. The coordinates come from
		// this activity's latitude and longitude fields, not from the parsed address.
		address.latitude=latitude;
		address.longitude=longitude;
		address.address=((EditText)findViewById(R.id.address)).getText().toString();
		address.number=((EditText)findViewById(R.id.number)).getText().toString();
		address.city=((EditText)findViewById(R.id.city)).getText().toString();
		address.country=((EditText)findViewById(R.id.country)).getText().toString();
		address.name=((EditText)findViewById(R.id.name)).getText().toString();
		address.province=((EditText)findViewById(R.id.province)).getText().toString();
		address.zipCode=((EditText)findViewById(R.id.zipCode)).getText().toString();
		address.notes=((EditText)findViewById(R.id.notes)).getText().toString();
		address.floor=((EditText)findViewById(R.id.floor)).getText().toString();
		address.stairs=((EditText)findViewById(R.id.stairs)).getText().toString();
		
		Intent data=new Intent();
		// The caller reads the result from the same "address" extra key that was used for input.
		data.putExtra("address",address.toJson().toString());
		
		setResult(Activity.RESULT_OK,data);
		finish();
	}
	
	@Override
	public void onCancelClick(View v){
		// No result is set, so the caller gets RESULT_CANCELED and no address.
		finish();
	}
	
	public void onLookupClick(View v){
		loadingView.show();
		// This local address is the query string and shadows the field. The fields join as "street
		// number, zip city, province, country", for example "Elm Street 5, 12345 Springfield,
		// Region, Country"; empty fields leave bare spaces and commas.
		String address=String.format(Locale.getDefault(),"%s %s, %s %s, %s, %s",
			((EditText)findViewById(R.id.address)).getText().toString(),
			((EditText)findViewById(R.id.number)).getText().toString(),
			((EditText)findViewById(R.id.zipCode)).getText().toString(),
			((EditText)findViewById(R.id.city)).getText().toString(),
			((EditText)findViewById(R.id.province)).getText().toString(),
			((EditText)findViewById(R.id.country)).getText().toString());
		
		Thread th=new Thread(new GeocodeRunnable(this,address));
		// The geocode blocks, so it runs on its own thread; its result is posted back to the UI
		// thread.
		th.start();
	}

	public void onMarkerClick(View v){
		if(infoHolder.getVisibility()!=View.VISIBLE){
			// Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale. %f
			// gives six decimals, so 41.5 and 2.25 show as "41.500000, 2.250000". A second tap
			// hides the box.
			infoText.setText(String.format(Locale.ENGLISH, "%f, %f", latitude, longitude));
			infoHolder.setVisibility(View.VISIBLE);
		}
		else infoHolder.setVisibility(View.GONE);
		
	}
	
	public void startLocationUpdates(){
		// Either the coarse or the fine permission is enough. A null looper delivers callbacks on
		// the calling thread's looper, which for the calls from onResume and
		// onRequestPermissionsResult is the main thread.
		if(locationClient!=null && (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED)){
			locationClient.requestLocationUpdates(locationRequest,locationCallback,null);
		}
		else if(!permissionDenied){
			// Request code 9837 is checked in onRequestPermissionsResult; after a denial it is not asked again.
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},9837);
		}
	}
	
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		// Retries once either permission was granted; a denial is kept, so it is not asked again.
		if(requestCode==9837){
			// An empty grantResults array, as when the request is interrupted, also ends with
			// permissionDenied set.
			for(int result:grantResults)if(result==PackageManager.PERMISSION_GRANTED){startLocationUpdates();return;}
			permissionDenied=true;
		}
	}
}
