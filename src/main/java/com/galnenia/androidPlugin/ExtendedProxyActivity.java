/*
 * Starts the game activity and then finishes itself. On API 9 and later it prefers the class named
 * by ACTIVITYNAME_NATIVE and falls back to ACTIVITYNAME. The launching intent's extras are
 * forwarded, with no transition animation.
 */
package com.galnenia.androidPlugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class ExtendedProxyActivity extends Activity {

	static final String ACTIVITYNAME = "com.galnenia.androidPlugin.ExtendedActivity"; 
	static final String ACTIVITYNAME_NATIVE = "com.galnenia.androidPlugin.ExtendedNativeActivity"; 
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
        	// Failures, including neither class existing, are only printed; the finally block
        	// still closes this activity.
        	Class<?> activityClass = getGameActivityClass();
        	startGameActivity(activityClass);
        } catch(Throwable t){
        	t.printStackTrace();
        } finally {
        	finish();
		}
        return;
    }
    
    private Class<?> getGameActivityClass() throws ClassNotFoundException {
		Class<?> activityClass = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try{
			//get class name
				activityClass = Class.forName(ACTIVITYNAME_NATIVE);
			}catch(ClassNotFoundException e){
				// If neither class exists, the ClassNotFoundException propagates to onCreate.
				activityClass = Class.forName(ACTIVITYNAME);
			}
		} else {
			activityClass = Class.forName(ACTIVITYNAME);
		}
		return activityClass;
	}
	
	private void startGameActivity(Class<?> activityClass) {
    	Intent intent = new Intent(this, activityClass);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        //import data
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
	}
}
