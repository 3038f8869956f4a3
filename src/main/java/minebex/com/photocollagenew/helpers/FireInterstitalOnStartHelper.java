/*
 * Decides whether a start-up interstitial may show, using a per-package counter stored in
 * SharedPreferences. onActivityCreate must run before checkForFireStartInterstitial, because it
 * sets the static prefs that the check reads. The counter stops at 2, so the check passes from the
 * second creation onward, or at once when the remote flag is "yes".
 */
package minebex.com.photocollagenew.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class FireInterstitalOnStartHelper {

    private static FireInterstitalOnStartHelper shareInstance=new FireInterstitalOnStartHelper();
    private static SharedPreferences prefs;

    public static FireInterstitalOnStartHelper getInstance()
    {
        return shareInstance;
    }



    /**
     * The match ignores case, so "YES" also passes; otherwise a counter of 2, reached after two
     * creations, gives true.
     */
    public boolean checkForFireStartInterstitial(Context context, String from_firebase)
    {

        if(from_firebase.equalsIgnoreCase("yes"))
        {
            return true;
        }
        else
        {
            if(prefs.getInt(context.getPackageName()+"_onCreateCounter",0)>1)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

    }





    public void onActivityCreate(Context context,SharedPreferences storedPreferenceObj)
    {
        if(storedPreferenceObj==null)
        {
            prefs =context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE );
        }
        else
        {
            prefs =storedPreferenceObj;
        }

        // Increments only while the counter is 0 or 1, so it goes 0→1→2 and then stays at 2.
        if(prefs.getInt(context.getPackageName()+"_onCreateCounter",0)<=1)
        {
            prefs.edit().putInt(context.getPackageName()+"_onCreateCounter",prefs.getInt(context.getPackageName()+"_onCreateCounter",0)+1).apply();
        }
    }

}
