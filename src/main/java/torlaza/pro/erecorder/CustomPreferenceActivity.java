/*
 * Settings screen made of headers loaded from a resource. Once App.adfree is true, the ad-free
 * header is removed: when the headers are built, on each resume, and after a purchase, which also
 * calls invalidateHeaders. Clicking that header before purchase starts a purchase through
 * App.inapp_billing_supporter with this activity as its listener, and onActivityResult passes the
 * billing result back to it. Nested fragments provide audio settings with three grouped radio
 * preferences, Dropbox and SoundCloud switches, general settings with a 3G switch and an exit
 * entry, and a help page.
 */
package torlaza.pro.erecorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class CustomPreferenceActivity extends PreferenceActivity implements InAppBillingSupporterListener  {
	List<Header> header_list = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.setting_title);
	}
	
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		removeAdFreeHeader(false);
	}
	 
	 
	@Override
	public void onBuildHeaders(List<Header> target) {
		 loadHeadersFromResource(R.layout.preference_fragment, target);
		 // The list is kept so that removeAdFreeHeader can later edit the displayed headers in
		 // place.
		 header_list = target;
		 if(App.adfree) {
			 removeAdFreeHeader(false);
		 }
	}

	
	/**
	 * Scans every header and removes the last one whose id matches. Passing true calls
	 * invalidateHeaders, which rebuilds the list through onBuildHeaders.
	 */
	public void removeAdFreeHeader(boolean header_update){
		int header_id = R.id.preference_adfree;
		if(header_list!=null&&App.adfree==true){
			int remove_index = -1;
			for(int i=0;i<header_list.size();i++){
				Header head = (Header)header_list.get(i);
				if(head.id==header_id){
					remove_index=i;
				}
			}
			if(remove_index>=0){
				header_list.remove(remove_index);
			}
		}
		if(header_update) invalidateHeaders();
	}
	
	@Override
	public void onHeaderClick(Header header, int position) {
		// The purchase starts before the default click handling, which still runs afterwards.
		if(header.id == R.id.preference_adfree && App.adfree==false){
			pushBuyButton();
		}

        super.onHeaderClick(header, position);
    }
	
	public void pushBuyButton(){
		App.inapp_billing_supporter.setPurchasedListener(this);
		App.inapp_billing_supporter.purchase(this);
	} 


	@Override
	public void inventoryChecked(String sku_id) {
		
	}


	@Override
	public void purchased(String sku_id) {
		// Setting the flag before the call is required, because removeAdFreeHeader only removes
		// the header while App.adfree is true.
		App.adfree=true;
		removeAdFreeHeader(true);
		
	}

	public static class TestPref extends PreferenceFragment{
		ArrayList<CheckBoxPreference> cbp_list = new ArrayList<CheckBoxPreference>();
		RadioPreferenceManager radio_pref_manager;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.layout.setting_recording_audio);
			radio_pref_manager = new RadioPreferenceManager();

			// Each key is passed together with this fragment, so the manager can look up these
			// preferences.
			radio_pref_manager.addManagePreference(this, "CustomRadio1");
			radio_pref_manager.addManagePreference(this, "CustomRadio2");
			radio_pref_manager.addManagePreference(this, "CustomRadio3");
		}
	}

	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		App.inapp_billing_supporter.handleActivityResult(requestCode, resultCode, data); 
        super.onActivityResult(requestCode, resultCode, data);
	}
	public static class TestPref3 extends PreferenceFragment implements 
			android.preference.Preference.OnPreferenceChangeListener{
		DropBoxManager dp_manager=null; 
		SwitchPreference dropbox_pref;
		
	    @Override
	    public void onResume() {
	        super.onResume();
	        if(dp_manager!=null)
	        	dp_manager.resumeAuthCallbackSetting(getActivity());
	        else{
	        	Log.d("LinkCheck", " dp_manager failed");
	        }
	        
	        
	        // The switch is set from the real link state on every resume, so it corrects itself
	        // after an authentication attempt that fails or is cancelled.
	        if(dp_manager.checkLinked()){
				dropbox_pref.setChecked(true);
	        }else {
				dropbox_pref.setChecked(false);
	        }
	    }
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			addPreferencesFromResource(R.layout.setting_file_sharing);
			
			dp_manager = new DropBoxManager(getActivity(), "YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
			
			dropbox_pref = (SwitchPreference)findPreference("preference_dropbox_switch");
			dropbox_pref.setOnPreferenceChangeListener(this);
			
			Preference PrefSoundCloudLogin = findPreference("preference_soundcloud_switch");
			PrefSoundCloudLogin.setOnPreferenceChangeListener(this);

		}

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// Preferenceのkey から判断
				boolean network_connetcted = Utility.checkNetworkConnected(getActivity().getApplicationContext());
				// When there is no network, an alert is shown and false is returned, so the switch
				// keeps its old state.
				if(!network_connetcted){
					Utility.alert(this, getString(R.string.cannot_connect_network_message), "OK");
					return false;
				}
				
				if (preference.getKey().equals("preference_dropbox_switch")) {
					// 切換えたとき
					Log.d("Link", "onPreferenceChange");
					// Turning the switch on starts authentication, and turning it off logs out.
					// Every branch returns true, so the switch always takes the new value;
					// onResume then re-syncs it with checkLinked.
					if (((SwitchPreference) preference).isChecked() == false
							&& (Boolean) newValue == true) {

						dp_manager.startAuth(getActivity());
						return true;
					} else if (((SwitchPreference) preference).isChecked() == true
							&& (Boolean) newValue == false) {

							dp_manager.logOut();
							return true;
					}

					return true;
				}else{

					if (preference.getKey().equals("preference_soundcloud_switch")) {
						// A new manager is created for each change, as an anonymous subclass.
						SoundCloudManager sc_manager = new SoundCloudManager(getActivity()){};
						// 切換えたとき
						if (((SwitchPreference) preference).isChecked() == false
								&& (Boolean) newValue == true) {

								sc_manager.displayLoginDialog(getActivity());
							return true;
						} else if (((SwitchPreference) preference).isChecked() == true
								&& (Boolean) newValue == false) {

								sc_manager.logout();
							return true;
						}

						return true;
					}  else return true;
				}


			}

	}

	
	public static class TestPref4 extends PreferenceFragment{
		@Override
		public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.layout.setting_general);

			boolean can_3g_device = Utility.check3GNetworkDevice(getActivity());
			SwitchPreference preference = (SwitchPreference)this.findPreference("preference_enable_3g");

			// On devices without 3G, the switch is disabled, its title is greyed over its full
			// length through a span, and an explanatory summary is shown.
			if(can_3g_device==false){
				SpannableString title = new SpannableString(preference.getTitle()); 
				title.setSpan(new ForegroundColorSpan(Color.GRAY), 0, title.length(), 0); 
				preference.setTitle(title); 
				preference.setEnabled(false);
				preference.setSummary(getActivity().getString(R.string.setting_3g_summary));
			}
			
		}
		
		@Override 
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, 
		Preference preference) {
			// The exit entry returns RESULT_OK with RESULT_CODE set to ALL_FINISH and then closes
			// the settings activity. Every click returns true, which marks it as handled.
			if(preference.getKey().equals("preference_app_exit")){
				Intent intent = new Intent();
				intent.putExtra("RESULT_CODE", "ALL_FINISH");
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
			return true;
		}
	}
	
	public static class TestPref5 extends PreferenceFragment implements android.preference.Preference.OnPreferenceChangeListener{

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		@Override 
		public View onCreateView(LayoutInflater inflater, ViewGroup container, 
		Bundle savedInstanceState) {
			// A layout containing a WebView is inflated in place of the usual preference list, to
			// show a bundled HTML help page.
			View v = inflater.inflate(R.layout.help, container, false);
			WebView webview = (WebView) v.findViewById(R.id.help_webview);
			String url = "file:///android_asset/faq.html";
			// The page shows over the layout background.
			webview.setBackgroundColor(Color.TRANSPARENT);
			webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE,null);
			webview.loadUrl(url);
			return v;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Returning false rejects any change passed to this listener.
			return false;
		}
	}
	
	
}
