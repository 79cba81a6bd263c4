/*
 * Shows the saved intruder pictures in a vertical list, newest first. When the face-down option is
 * on, it also watches the accelerometer and runs a chosen action the first time the phone is
 * turned over. onCreate reads the default preferences and reads and clears the one-time "isNew"
 * flag. It then loads pictures from PictureDb and hands that same list to SnooperAdapter, so
 * removeAt and refreshEmptyState work on exactly what the adapter shows. The listener is
 * registered in onCreate and onResume and removed in onStop. onStop also schedules a one-second
 * check that finishes this screen and other open screens of the app when a call is active, another
 * package is in front, or the screen is off.
 */
package vault.alarmlock;

import app.db.PictureDb;
import app.gallery.FileInfo;
import app.gallery.SnooperAdapter;
import bellatro.lockapps.ImageUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class SnooperAct extends com.swipebacklayout.SwipeBackActivity {
	
	  String url;
	  /**
	   * Assigned in onCreate so other screens, such as the settings screen's stop check, can
	   * finish this one.
	   */
	  public static SnooperAct instance;
	  public static String encodedKey="gvgaguglgtg";
	  // Face-down gesture: runs the chosen action once when the phone is turned over
	  private SensorEventListener sensorListener =new SensorEventListener() {

			        @Override
			        public void onAccuracyChanged(Sensor sensor, int val) {}

			        @Override
			        public void onSensorChanged(SensorEvent event) {
			        	try {
			        	            // values[2] is the acceleration along the axis out of the
			        	            // screen, in m/s²: about +9.8 lying face up and about -9.8
			        	            // lying face down.
			        	            float z = event.values[2];                                         
			        	            // The face-up band is ruled out first. Only a reading strictly
			        	            // between -10 and -9 counts as face down, so -9.8 triggers
			        	            // while -8.5 in mid-turn does not.
			        	            if ( !(z > 9 && z < 10 ) ) {
			        	    if(z > -10 && z < -9 )
			                         {
			        	            	// sensorTriggered is not reset anywhere in this class, so
			        	            	// the action runs at most once per screen instance, even
			        	            	// if the phone is flipped again.
			        	            	if(sensorTriggered==false)
			                         	{
			        	            		sensorTriggered=true;	
			                      	     // actionType comes from the "selectedPos" preference. 1
			                      	     // launches the app stored under "Package_Name", 2 opens
			                      	     // the link stored under "URL_Name", 0 goes to the home
			                      	     // screen. Any other value does nothing.
			                      	     if(actionType==1)
			       	            	        {
			       	            	       String appname=prefs.getString("Package_Name", null);
			       	            	       AppUtils.launchApp(getApplicationContext(), getPackageManager(), appname);
			       	            	        }
			       	            	        if(actionType==2)
			       	            	        {
			       	              	          url=prefs.getString("URL_Name",null);
			                                   Intent i=new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
			                                   startActivity(i);
			       	            	        }
			       	            	        if(actionType==0)
			       	            	        {
			                                  Intent startMain = new Intent(Intent.ACTION_MAIN);
			                                  startMain.addCategory(Intent.CATEGORY_HOME);
			                                  startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                                  startActivity(startMain);
			       	            	        					}
			                         	}

		        					}
			        							}
			        }catch (Exception e) {
					}
			    }
		         };
	  private RecyclerView recyclerView;
	  /**
	   * The same list object the adapter was built with, so changes made here are what the list
	   * displays.
	   */
	  private ArrayList<FileInfo> items;
	    private SnooperAdapter adapter;
	    private RecyclerView.LayoutManager layoutManager;
	    PowerManager powerManager;
	    TelephonyManager telephonyManager;
	    SharedPreferences prefs;
	    /**
	     * Set just before the settings screen opens so onPause skips the exit animation; onResume
	     * clears it again.
	     */
	    public boolean returningFromSettings;
	    LinearLayout emptyView;
	    public int actionType;
	    SensorManager sensorManager;
	    Sensor sensor;
	    /**
	     * True only on the first opening after the "isNew" preference was set. It is passed to the
	     * adapter and makes refreshEmptyState redraw an empty list.
	     */
	    boolean isNew=false;
	    boolean sensorTriggered;
	
	
	
	
	/**
	 * Removes the entry at the given adapter position and animates its removal. pos must be a
	 * valid index, or ArrayList.remove throws. This method does not touch PictureDb.
	 */
	public void removeAt(int pos)
	{   
		items.remove(pos);
		adapter.notifyItemRemoved(pos);
		refreshEmptyState();
	}
	
	/**
	 * Shows the placeholder layout when no pictures remain and hides it otherwise. On a first
	 * visit, an empty list also forces a full adapter redraw.
	 */
	public void refreshEmptyState()
	{
		if (items.size()<1)
		{
			if (isNew)
			{ adapter.notifyDataSetChanged();
           
			}
			emptyView.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyView.setVisibility(View.GONE);
		}
	}
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.lock_snooper);
				// Lets the user close the screen by swiping in from the left edge.
				getSwipeBackLayout().setEdgeTrackingEnabled(com.swipebacklayout.SwipeBackLayout.EDGE_LEFT);
				instance=this;
				Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			
			  setSupportActionBar(toolbar);
			  prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor=prefs.edit();
			   // The flag is read and then committed as false straight away, so only this opening
			   // sees isNew as true.
			   if (prefs.getBoolean("isNew",false))
				{
				   isNew=true;
				   editor.putBoolean("isNew",false);
				   editor.commit();
				}
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
				
				emptyView=(LinearLayout) findViewById(R.id.llDemo); 
				  powerManager = (PowerManager) getSystemService(POWER_SERVICE);
				  telephonyManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				
		        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		        recyclerView.setHasFixedSize(true);
		        layoutManager = new LinearLayoutManager(this);
		        recyclerView.setLayoutManager(layoutManager);
		        recyclerView.setItemAnimator(new DefaultItemAnimator());
		        items = PictureDb.getInstance(getApplicationContext()).loadPictures();
		        // Reversing puts the last loaded picture first; pictures loaded as A, B, C show as
		        // C, B, A.
		        Collections.reverse(items);
		        adapter = new SnooperAdapter(getApplicationContext(), items,isNew);
		        recyclerView.setAdapter(adapter); 
		        refreshEmptyState();
		        // The sensor is set up only when face-down is enabled. If the device lists no
		        // accelerometer, get(0) throws, the catch drops the error and sensor stays null.
		        try {
		        	if(prefs.getBoolean("faceDown", false)){
				      actionType=prefs.getInt("selectedPos", 0);
				        sensorManager=(SensorManager) getSystemService(SENSOR_SERVICE);
				         sensor=sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				         sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		        	}
		        		}
		           catch (Exception e) { }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_intruder, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed=true;
		if (item.getItemId() == R.id.action_settings) 
		{
			// Marked before starting settings so the pause that follows does not play this
			// screen's exit animation over the settings enter animation.
			returningFromSettings=true;
			startActivity(new Intent(getApplicationContext(),SnooperSetAct.class));
			overridePendingTransition(R.anim.anim_enter, android.R.anim.fade_out);
		}
		else
		{
			if (item.getItemId() == android.R.id.home) 
		    {
		   	 onBackPressed();

		    }
		    processed=super.onOptionsItemSelected(item);
		}
		return processed;	
	}
	
	@Override
	protected void onPause() 
	{
		// The exit animation plays only when leaving for something other than the settings screen.
		if(!returningFromSettings)
			overridePendingTransition(0, R.anim.anim_exit);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		  // Cleared on every return so that a later leave plays the exit animation again. The
		  // listener removed in onStop is added back below.
		  returningFromSettings=false;
		  try {
			if(sensorManager!=null)
			  sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {
		}
		  
		 
		  super.onResume();
	}
	

	
	@Override
	  protected void onStop() {
	    {
			// The listener is removed whenever the screen stops being visible, pairing with the
			// registration in onResume.
			try {
				if(sensorManager!=null)
				 sensorManager.unregisterListener(sensorListener);					
			} catch (Exception e) {
				
			}
			
			if (telephonyManager!=null)
			{
		    // Close the app's screens shortly after leaving if a call is active, another app is in front or the screen is off
		    final Timer timer = new Timer();
		    TimerTask tTask  = new TimerTask() {
			
			@Override
			public void run() {
				// The timer runs this once; cancelling it lets its thread end after the check.
				timer.cancel();
				try {
					// The foreground package is compared with this app's own package. If another
					// app is in front or a call is active, this screen and every other screen that
					// has a live static reference is finished.
					if (ImageUtils.isInCall(telephonyManager) || !ImageUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {

						try {
							SnooperAct.this.finish();
							if(SettingAct.instance!=null)
							SettingAct.instance.finish();
							if(ApplistAct.instance!=null)
							ApplistAct.instance.finish();
							if(MainAct.activityContext!=null)
							MainAct.activityContext.finish();
							
							} catch (Exception e) {}					
					}
					
				// Screen-off is tested on its own, so it closes the screens even while this app is
				// still in front.
				if (!ImageUtils.isScreenOn(powerManager) ) {

					try {
						SnooperAct.this.finish();
						if(SettingAct.instance!=null)
						SettingAct.instance.finish();
						if(ApplistAct.instance!=null)
						ApplistAct.instance.finish();
						if(MainAct.activityContext!=null)
						MainAct.activityContext.finish();
						
						} catch (Exception e) {}

				  }
				} catch (Exception e) {}
			}
				};
			    // Runs the check once, one second after the screen stops, on the timer's own
			    // thread.
			    timer.schedule(tTask,1000);
			}
	  }

	    super.onStop();
	  }
  
	
	
	
 }
