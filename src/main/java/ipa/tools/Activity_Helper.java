/*
 * Replaces the support action bar's title with a custom view holding the reshaped Persian app name
 * and a menu button that opens or closes the drawer at the right edge.
 */
package ipa.tools;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mellavex.avlapp.R;

public class Activity_Helper {
    public static void init_ActionBar_SimpleDrawer(final DrawerLayout drawer,AppCompatActivity activity)
    {
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.simple_actionbar_title, null);
        ((TextView)v.findViewById(R.id.lblTitle)).setText(PersianReshape.reshape(activity.getString(R.string.app_name_persian)));
        ((TextView)v.findViewById(R.id.lblTitle)).setTypeface(ValueKeeper.getTypeFace(activity));

        // Without a drawer the menu button's width is set to zero so it takes no space in the bar.
        if(drawer == null)
            v.findViewById(R.id.btnOpenMenu).getLayoutParams().width = 0;
        else
        {
            v.findViewById(R.id.btnOpenMenu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap checks the right-edge drawer's current state and does the opposite.
                    if (drawer.isDrawerOpen(Gravity.RIGHT))
                        drawer.closeDrawer(Gravity.RIGHT);
                    else
                        drawer.openDrawer(Gravity.RIGHT);
                }
            });
        }

        activity.getSupportActionBar().setCustomView(v);
        // After setCustomView the custom view's parent is the action bar's Toolbar; the cast
        // requires a Toolbar-backed bar, and zero insets let the view span its full width.
        Toolbar parent =(Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0,0);
    }
}
