/*
 * Keeps the single Application object reachable through static getInstance, plus app-wide ad and
 * billing state.
 */
package torlaza.pro.erecorder;

import android.app.Application;

public class App extends Application{
	private static App instance;

	
	public App(){
	    instance =this;
	}
	public static App getInstance(){
	    return instance;
	}
	static boolean adfree;
	static final InAppBillingSupporter inapp_billing_supporter=new InAppBillingSupporter();
		
}
