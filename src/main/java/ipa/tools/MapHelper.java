/*
 * Opens a coordinate in an installed map app, preferring Google Maps over Sygic, and shows a toast
 * when neither is installed. The install checks look up each app's package name. The launch
 * methods build a view intent from the latitude and longitude strings and start it. Any launch
 * failure is caught, and an error toast is shown only when the caller asks for one.
 */
package ipa.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.mellavex.avlapp.R;

public class MapHelper {


    /**
     * Passes false for the error flag, so a launch that fails after a positive install check stays
     * silent; only the case with neither app installed tells the user.
     */
    public static void SimpleShowLocation(Context context, String latitude, String longitude,String title){
        if(isGoogleMapsInstalled(context)){
            ShowLocationOnGoogleMaps(context,title,latitude,longitude,false);
        }else if(isSygicInstalled(context)){
            ShowLocationOnSygic(context,title,latitude,longitude,false);
        }else{
            MessageBox.ShowToast(context,PersianReshape.reshape(context, R.string.please_install_a_map_app),Toast.LENGTH_LONG);
        }
    }
    public static boolean isGoogleMapsInstalled(Context context)
    {
        boolean installed;
        try
        {
            // The result is ignored: getApplicationInfo throws NameNotFoundException when the
            // package is absent, so reaching the next line is the whole test.
            context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            installed = true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            installed = false;
        }
        return installed;
    }

    public static boolean isSygicInstalled(Context context)
    {
        boolean installed;
        try
        {
            context.getPackageManager().getApplicationInfo("com.sygic.aura", 0);
            installed = true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            installed = false;
        }
        return installed;
    }

    public static void ShowLocationOnGoogleMaps(Context context,String title,String latitude,String longitude,boolean showMessageIfError)
    {
        try {
            if(title==null || title.isEmpty())
            {
                title=PersianReshape.reshape(context, R.string.location);
            }
            // The caller's title or the default title goes through reshape before it is placed in
            // the URI query.
            title=PersianReshape.reshape(title);
            String HyperText="geo:"+latitude+","+longitude+"?q="+title+"@"+latitude+","+longitude;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HyperText));
            // Pinning the activity skips the app chooser; if that activity does not exist,
            // startActivity throws and the catch below handles it.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

            context.startActivity(intent);
        } catch (Exception e) {
            if(showMessageIfError){
                MessageBox.ShowToast(context,PersianReshape.reshape(context, R.string.please_install_google_maps_app),Toast.LENGTH_LONG, MessageBox.ToastType.ERROR);
            }
        }
    }

    public static void ShowLocationOnSygic(Context context,String title,String latitude,String longitude,boolean showMessageIfError)
    {

        if(title==null || title=="")
        {
            title=PersianReshape.reshape(context, R.string.location);
        }
        try {
            // Sygic expects longitude before latitude
            String HyperText="com.sygic.aura://coordinate|" + longitude + "|" + latitude + "|drive";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HyperText));
            // No class name is set, so Android resolves the target from the URI scheme; when
            // nothing handles it, the exception is caught below.
            context.startActivity(intent);
        } catch (Exception e) {
            if(showMessageIfError) {
                MessageBox.ShowToast(context,PersianReshape.reshape(context, R.string.please_install_sygic_app),Toast.LENGTH_LONG, MessageBox.ToastType.ERROR);
            }
        }
    }
}
