/*
 * This settings screen for the intruder detector has switches to turn it on and to mute, a picker
 * for a count from 1 to 5, a help row and a mailbox picker. Each choice is written straight to the
 * default SharedPreferences through one shared editor. onCreate fills the mailbox list from device
 * accounts and picks which address to show. It then restores the switch states and builds the same
 * face-down accelerometer listener used by the picture list screen, keyed by "selectedPos".
 * onResume registers that listener; onStop removes it and schedules a one-second check that closes
 * the app's screens when a call is active, another package is in front, or the screen is off. A
 * banner ad follows the screen's pause, resume and destroy.
 */
package vault.alarmlock;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bellatro.lockapps.ImageUtils;

/**
 * Handles its own row clicks and switch changes through onClick and onCheckedChanged, dispatching
 * on the view id.
 */
public class SnooperSetAct extends com.swipebacklayout.SwipeBackActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener
{
	String url;
	/**
	 * Account names that look like email addresses, with repeats removed in onCreate. The mailbox
	 * picker lists them before its two fixed entries.
	 */
	ArrayList<String> mailAddresses=new ArrayList<String>();
	SharedPreferences prefs;
	private AdView adView;	    
	SwitchCompat enableSwitch,shutterSwitch;
	View enableRow,soundRow;
	TextView intruderText;
	TextView tryCountText;
	/**
	 * One editor shared by every handler; each change is committed right away.
	 */
	SharedPreferences.Editor editor;
	TextView mailText;
	/**
	 * Set on the first face-down reading and never cleared here, so the action runs once per
	 * screen instance.
	 */
	boolean sensorTriggered;
	private SensorEventListener sensorListener;
	PowerManager powerManager;
	   TelephonyManager telephonyManager;
	   /**
	    * Plays the help sound. The previous player is released before each new one and again in
	    * onDestroy.
	    */
	   MediaPlayer player;
		
	   SensorManager sensorManager;
	   Sensor sensor;
	   /**
	    * Face-down action index read from "selectedPos": 0 goes to the home screen, 1 launches the
	    * stored app, 2 opens the stored link.
	    */
	   public int selectedPos;
	
	
	/**
	 * The whole string must match. It needs a local part of letters, digits, _, - or +, optionally
	 * in dot-separated pieces, then @, a domain, and a final dot label of two or more letters. An
	 * address with a one-letter ending, or with no dot after the @, fails.
	 */
	private boolean isValidEmail(String email)
    {
        Pattern p=Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher m = p.matcher(email);
        if (m.matches())            
            return true;       
        else
            return false;    
    }

	/**
	 * Asks for an address typed by hand. A valid trimmed address turns mail on, saves the address
	 * and updates the label. An invalid one keeps the dialog open and shows a short message.
	 */
	private void showMailDialog()
	{

		final Dialog dialog=new Dialog(this,R.style.CustomDialogTheme);		
		LayoutInflater li = LayoutInflater.from(this);
		View view = li.inflate(R.layout.custom_mail_setup_layout, null);
		
		final EditText input = (EditText) view.findViewById(R.id.input);
		
		// The keyboard opens together with the dialog so typing can start at once.
		dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		    
	    input.setTypeface(AppUtils.textTypeface);
	    ((TextView) view.findViewById(R.id.tv_dialogText)).setTypeface(AppUtils.dialogTypeface);
	    ((TextView) view.findViewById(R.id.tvCancel)).setTypeface(AppUtils.dialogTypeface);
	    ((TextView) view.findViewById(R.id.tvOk)).setTypeface(AppUtils.dialogTypeface);
	    
	    view.findViewById(R.id.rlOk).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) 
							{
								String mailId=input.getText().toString().trim();
								if(mailId.length()>=1 && isValidEmail(mailId))
								{		
									editor.putBoolean("mailIntru",true);
									editor.putString("mailIdIntru",mailId);
									editor.commit();
									dialog.dismiss();
									mailText.setText(mailId);
									// An interstitial is requested only after a successful save.
									MyApplication.getInstance().showInterstitial(getApplicationContext());
								}
								else
								{
								Toast.makeText(getApplicationContext(),"Please enter valid mail address", Toast.LENGTH_SHORT ).show();
			                }							}
					});
	    
	    view.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View arg0) 
				{
					dialog.dismiss();
				}
			});
	    
	    
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * Offers counts from 1 to 5. The tapped row position starts at 0, so pos+1 is stored: tapping
	 * the third row saves 3 under "tryCount" and shows "3 times".
	 */
	public void showTryCountDialog()
	{
		final Dialog dialog=new Dialog(this,R.style.CustomDialogTheme);
		View view = getLayoutInflater().inflate(R.layout.d_attempts_wrong_pass, null);
		TextView tv=(TextView) view.findViewById(R.id.textView1);
		tv.setTypeface(AppUtils.dialogTypeface);
		ListView countList=(ListView) view.findViewById(R.id.lvDirs);
		
		ArrayList<String> items=new ArrayList<String>();
		items.add("1 times");
		items.add("2 times");
		items.add("3 times");
		items.add("4 times");
		items.add("5 times");
		
		TryCountAdapter adapter=new TryCountAdapter(items, getApplicationContext());
		countList.setAdapter(adapter);
		countList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) 
			{
				dialog.dismiss();
				tryCountText.setText((pos+1)+" times");
				editor.putInt("tryCount",pos+1);
				editor.commit();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	

	/**
	 * A plain list adapter that shows each label string in a row layout and reuses rows through a
	 * ViewHolder stored in the view tag.
	 */
	public class TryCountAdapter extends BaseAdapter
	{
		ArrayList<String> items;
		Context context;
		LayoutInflater inflater;
		
		
		public TryCountAdapter(ArrayList<String> items,Context context)
		{
			this.items=items;
			this.context=context;
			inflater=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() 
		{
			return items.size();
		}

		@Override
		public Object getItem(int pos) 
		{
			return null;
		}

		@Override
		public long getItemId(int pos) 
		{
			// Rows are identified only by position; the click handler in showTryCountDialog uses
			// pos, not the item.
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			// A new row is inflated only when no recycled view is passed in. Otherwise the holder
			// in its tag saves another findViewById.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.r_passw_attempts,null);
				holder.label=(TextView) convertView.findViewById(R.id.textView1);
				convertView.setTag(holder);
			}
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
		
				holder.label.setText(items.get(pos));
			
			return convertView;
			}

		class ViewHolder 
		{
               TextView label;
		}
	}

	

	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_snooper_set);
		getSwipeBackLayout().setEdgeTrackingEnabled(com.swipebacklayout.SwipeBackLayout.EDGE_LEFT);
		 
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		 powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		  telephonyManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		
		   adView = (AdView) findViewById(R.id.adView);
		  AdRequest.Builder requestBuilder=new AdRequest.Builder();
		  adView.loadAd(requestBuilder.build());
		  
		  // The ad view is made visible only once an ad has actually loaded.
		  adView.setAdListener(new AdListener() {
			@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}
			});
		
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	     editor=prefs.edit();
		mailText=(TextView) findViewById(R.id.tvMailId);
		mailText.setTypeface(AppUtils.textTypeface);
	    
		// An empty string is the default for both keys, so the length checks below treat them as
		// unset.
		String mail = prefs.getString("mailIdIntru", "");
		String regEmail = prefs.getString("regEmail", "");
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		AccountManager manager = AccountManager.get(getApplicationContext());
		 Account[] accounts = manager.getAccounts();
		     try
		     {
		     // Only account names that match Patterns.EMAIL_ADDRESS are kept. A failure leaves the
		     // list as far as it had been filled.
		     for (Account account : accounts) 
		     {
		         String name = account.name;
		         if (emailPattern.matcher(name).matches()) 
		         {
		        	 mailAddresses.add(name);
		         }
		     } 
		     // drop duplicate addresses
		     Set<String> hashSet = new HashSet<String>(mailAddresses);
		     // Rebuilding from a HashSet removes repeats but does not keep the accounts' order.
		     mailAddresses.clear();
		     mailAddresses.addAll(hashSet);
		     } catch (Exception e) {}
			   // The label shows "none" when mail is turned off (the flag defaults to on).
			   // Otherwise it shows the saved address, else "regEmail", else the first listed
			   // account address, else "none". A value of one character or fewer counts as unset.
			   // This only sets the label and writes nothing to preferences.
			   if(!prefs.getBoolean("mailIntru",true))
				   mail="none";
			   else if(mail.length()<=1)
			   {
				   if(regEmail.length()>1)
					   mail=regEmail;
				   else
				   {
						   if(mailAddresses.size()>0)
							   mail=mailAddresses.get(0);
						   else
							   mail="none";
					   
				   }
			   }
			   mailText.setText(mail);
	
		TextView tv=(TextView) findViewById(R.id.tvEnable);
		tv.setTypeface(AppUtils.textTypeface);
	   
		intruderText=(TextView) findViewById(R.id.tvIntruder);
		intruderText.setTypeface(AppUtils.textTypeface);
		// The label and the switch both default to ON when "isSelfie" was never saved.
		intruderText.setText("Intruder Detector is turned "+(prefs.getBoolean("isSelfie",true)?"ON":"OFF"));
	   
	    tryCountText=(TextView) findViewById(R.id.tvCount);
	    tryCountText.setTypeface(AppUtils.textTypeface);
	    // With no saved value the count shows as "2 times".
	    tryCountText.setText(prefs.getInt("tryCount",2)+" times");
		
		((TextView) findViewById(R.id.tv2)).setTypeface(AppUtils.textTypeface);
		
		((TextView) findViewById(R.id.tvSound)).setTypeface(AppUtils.textTypeface);
		((TextView) findViewById(R.id.tvHelp)).setTypeface(AppUtils.textTypeface);
		((TextView) findViewById(R.id.textView50)).setTypeface(AppUtils.textTypeface);
		
		enableSwitch=(SwitchCompat) findViewById(R.id.enable_btn);
		shutterSwitch=(SwitchCompat) findViewById(R.id.shutter_btn);
		// The states are restored before the listeners are attached, so restoring them writes
		// nothing back and leaves the label as set above.
		enableSwitch.setChecked(prefs.getBoolean("isSelfie",true));
		shutterSwitch.setChecked(prefs.getBoolean("isMute",true));
		enableSwitch.setOnCheckedChangeListener(this);
		shutterSwitch.setOnCheckedChangeListener(this);
		
		enableRow=findViewById(R.id.rlEnable);
		soundRow=findViewById(R.id.rlSound);
		findViewById(R.id.rl_tryCount).setOnClickListener(this);
		findViewById(R.id.rl_help).setOnClickListener(this);
		findViewById(R.id.rlMail).setOnClickListener(this);
		
		
		
		// Tapping anywhere on either row flips its switch, and the change is then saved through
		// onCheckedChanged.
		enableRow.setOnClickListener(this);
		soundRow.setOnClickListener(this);
		
		// The sensor is looked up only when face-down is enabled. With it off, sensorManager stays
		// null and onResume registers nothing.
		try { if(prefs.getBoolean("faceDown", false)){
			  	
			            selectedPos=prefs.getInt("selectedPos", 0);
			            sensorManager=(SensorManager) getSystemService(SENSOR_SERVICE);
				     sensor=sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
	        	}
	        
	    
	       } 
	     catch (Exception e) { }
		
		
		// Face-down gesture: runs the chosen action once when the phone is turned over
		sensorListener =new SensorEventListener() {

			        @Override
			        public void onAccuracyChanged(Sensor sensor, int val) {}

			        @Override
			        public void onSensorChanged(SensorEvent event) {
			        	try {
			        	            // values[2] reads about +9.8 lying face up and about -9.8
			        	            // lying face down.
			        	            float z = event.values[2];                                         
			        	            // The face-up band is ruled out first. Only a reading strictly
			        	            // between -10 and -9 counts as face down, so -9.8 triggers and
			        	            // -8.5 does not.
			        	            if ( !(z > 9 && z < 10 ) ) {
			        	    if(z > -10 && z < -9 )
			                         {
			        	            	if(sensorTriggered==false)
			                         	{
			        	            		sensorTriggered=true;	
			                      	        // Same mapping as in the picture list screen, but
			                      	        // keyed by selectedPos. Values other than 0, 1 and 2
			                      	        // do nothing.
			                      	        if(selectedPos==1)
			       	            	        {
			       	            	       String appname=prefs.getString("Package_Name", null);
			       	            	       AppUtils.launchApp(getApplicationContext(), getPackageManager(), appname);
			       	            	        }
			       	            	        if(selectedPos==2)
			       	            	        {
			       	              	          url=prefs.getString("URL_Name",null);
			                                   Intent i=new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
			                                   startActivity(i);
			       	            	        }
			       	            	        if(selectedPos==0)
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
		

		
	}

	
	  @Override
	    protected void onDestroy() {
	        // The ad view and any sound player are released together with the screen.
	        if (adView != null) {
	            adView.destroy();
	        }
	        if(player!=null)
	        	player.release();

	        super.onDestroy();
	    }
	  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  if (item.getItemId() == android.R.id.home) 
	    {
	   	 // Closes this screen directly; the super call still runs afterwards.
	   	 finish();
	    }
	    return super.onOptionsItemSelected(item);	
	}
	
	

	@Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
       // Unlike the picture list screen, this one plays its exit animation on every pause.
       overridePendingTransition(0, R.anim.anim_exit);
        super.onPause();
    }
	
	@Override
	    protected void onResume() {
	        if (adView != null) {
	            adView.resume();
	        }
	    
        // The listener stays registered only between onResume and onStop.
        try {
			if(sensorManager!=null)
			  sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	} catch (Exception e) {
	}
	        super.onResume();
	  
	}
	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) 
	{
		// A switch change is stored under "isSelfie" or "isMute". For the enable switch the status
		// label is updated to match.
		switch(v.getId())
		{
		case R.id.enable_btn:
			editor.putBoolean("isSelfie", isChecked);
			intruderText.setText("Intruder Detector is turned "+(isChecked?"ON":"OFF"));
			break;

	    case R.id.shutter_btn:
			editor.putBoolean("isMute", isChecked);
			break;
		}
		// The commit runs after the switch block for any id, including one that matched no case.
		editor.commit();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.rl_tryCount:
			showTryCountDialog();
			break;

		case R.id.rl_help:
			  // Releasing the previous player first keeps only one player alive when help is
			  // tapped repeatedly.
			  if(player!=null)
			  	player.release();
			  // MediaPlayer.create returns an already prepared player, so start can follow
			  // directly.
			  player = MediaPlayer.create(getApplicationContext(), R.raw.capturesound); 
			   player.start();
			   
			final Dialog dialog=new Dialog(this,R.style.CustomDialogTheme);
			
			View view = getLayoutInflater().inflate(R.layout.d_selfie, null);
			
			TextView tvOk=(TextView) view.findViewById(R.id.tvDone);
			tvOk.setTypeface(AppUtils.dialogTypeface);
			
			TextView tv=(TextView) view.findViewById(R.id.textView1);
			tv.setTypeface(AppUtils.textTypeface);
			
			view.findViewById(R.id.tvDone).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			
			
			dialog.setContentView(view);
			 dialog.show();
			 
			 // The dialog content fades out once and, when that animation ends, fades back in.
			 Animation animationFadeOut =AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_out);
			 animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) 
					{
						Animation animationFadeIn =AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
						view.startAnimation(animationFadeIn);
					}
				});
			    view.startAnimation(animationFadeOut);
			    
			break;
			
		case R.id.rlMail:
			AlertDialog.Builder builder;
			// Uses the Material light alert theme on Lollipop and later, and the default dialog
			// theme before that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(SnooperSetAct.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(SnooperSetAct.this);
        	
		// A copy, so the two fixed entries are never added to mailAddresses itself.
		ArrayList<String> items = new ArrayList<String>(mailAddresses);	
		 builder.setTitle("Select a mailbox");
		 items.add("Enter your email");
		 items.add("None");
		 final ArrayList<String> finalItems=items; 
		 CharSequence[] cs = items.toArray(new CharSequence[items.size()]);
		
		 builder.setItems(cs, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) 
	           {
	        	dialog.dismiss();
	        	   // Rows are matched by position from the end. The last is "None", the one before
	        	   // it is "Enter your email", and any lower index is an account address. With two
	        	   // addresses there are four rows: 3 turns mail off, 2 opens the typing dialog, 0
	        	   // or 1 saves that address.
	        	   if(which==finalItems.size()-1)
	        	   {
	        		   editor.putBoolean("mailIntru", false);
	        		   editor.commit();
	        		   mailText.setText("none");
	        	   }
	        	   else if(which==finalItems.size()-2)
	        	   {
	        		   showMailDialog();
	        	   }
	        	   else
	        	   {
	           editor.putBoolean("mailIntru", true);
	           editor.putString("mailIdIntru", finalItems.get(which));
	           mailText.setText(""+finalItems.get(which));
	           editor.commit();
	        	   }
	           }
		    });
	        builder.create().show();
	        break;
			
		case R.id.rlEnable:
			// Flipping the switch fires onCheckedChanged, which saves the new state.
			enableSwitch.setChecked(enableSwitch.isChecked()?false:true);
			break;
			
		case R.id.rlSound:
			shutterSwitch.setChecked(shutterSwitch.isChecked()?false:true);
			// The mute setting takes the same path through onCheckedChanged.
			break;
			
		}
	}

	@Override
	protected void onStop() {
	    {
			
			try {
				// Removed whenever the screen stops, pairing with the registration in onResume.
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
		
					// If another package is in front or a call is active, this screen and the
					// other open screens of the app are finished in order inside one try block.
					if (ImageUtils.isInCall(telephonyManager) || !ImageUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {

						try {
							SnooperSetAct.this.finish();
							if(ApplistAct.instance!=null)
								ApplistAct.instance.finish();
								if(SnooperAct.instance!=null)
								SnooperAct.instance.finish();
								if(SettingAct.instance!=null)
								SettingAct.instance.finish();
								
								MainAct.activityContext.finish();
							} catch (Exception e) {}					
					
					}
					
				// Screen-off is tested on its own, so it closes the screens even while this app is
				// still in front.
				if (!ImageUtils.isScreenOn(powerManager) ) {

					try {
						SnooperSetAct.this.finish();
						if(ApplistAct.instance!=null)
							ApplistAct.instance.finish();
							if(SnooperAct.instance!=null)
							SnooperAct.instance.finish();
							if(SettingAct.instance!=null)
							SettingAct.instance.finish();
							
							MainAct.activityContext.finish();
						
						} catch (Exception e) {}

				  }
				} catch (Exception e){
					// An error in the checks themselves is printed, while failures while finishing
					// screens are dropped silently.
					e.printStackTrace();
				}
			}
				};
			    // Runs the check once, one second after stopping, on the timer's background
			    // thread.
			    timer.schedule(tTask,1000);
	 
			}}

	    super.onStop();
	  }
	  
	
	
			
}
