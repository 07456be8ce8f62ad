/*
 * Builds the right-hand slide menu with Persian-reshaped labels, rows that send SMS commands, open
 * settings, show a bundled help PDF or finish the activity, and a map-type radio group. onAttach
 * must run before onCreateView, because the view code reads the activity and smsHelper fields that
 * onAttach sets. The fragment is registered on the default EventBus from onCreate to onDestroy. It
 * posts EventChangeMapType when the map choice changes and receives EventStartStateChanged, which
 * alone moves the start switch after a user toggle, since the switch's own listener reverts every
 * toggle.
 */
package com.mellavex.avlapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import ipa.tools.MessageBox;
import ipa.tools.PersianReshape;
import ipa.tools.SMSHelper;
import ipa.tools.SharedPrefrencesHelper;
import ipa.tools.ValueKeeper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import models.EventChangeMapType;
import models.EventStartStateChanged;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Frag_Right_SlideMenu extends Fragment {

    /**
     * Set in onAttach and used by every handler as the context for preferences, reshaping,
     * typefaces and SMS.
     */
    Activity activity;
    RadioGroup rdgMapType;
    SwitchCompat swStart;
    SMSHelper smsHelper;
    /**
     * Kept in a field so it can be detached and reattached around programmatic setChecked calls,
     * which would otherwise re-enter the listener and send another SMS.
     */
    CompoundButton.OnCheckedChangeListener onStartListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guards against registering the same instance twice, which EventBus rejects with an
        // exception.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so no events are delivered to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_right_slidemenu, null);

        TextView lblMyCarPlace = (TextView)view.findViewById(R.id.lblMyCarPlace);
        lblMyCarPlace.setText(PersianReshape.reshape(activity,R.string.my_car_place));
        lblMyCarPlace.setTypeface(ValueKeeper.getTypeFace(activity));

        TextView lblStart = (TextView)view.findViewById(R.id.lblStart);
        lblStart.setText(PersianReshape.reshape(activity,R.string.start));
        lblStart.setTypeface(ValueKeeper.getTypeFace(activity));

        TextView lblSettings = (TextView)view.findViewById(R.id.lblSettings);
        lblSettings.setText(PersianReshape.reshape(activity,R.string.settings));
        lblSettings.setTypeface(ValueKeeper.getTypeFace(activity));

        TextView lblHelp = (TextView)view.findViewById(R.id.lblHelp);
        lblHelp.setText(PersianReshape.reshape(activity,R.string.help));
        lblHelp.setTypeface(ValueKeeper.getTypeFace(activity));

        TextView lblExit = (TextView)view.findViewById(R.id.lblExit);
        lblExit.setText(PersianReshape.reshape(activity,R.string.exti));
        lblExit.setTypeface(ValueKeeper.getTypeFace(activity));

        LinearLayout lnrMyCarPlace = (LinearLayout) view.findViewById(R.id.lnrMyCarPlace);
        lnrMyCarPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The command goes out only when CheckExchangeKeySent is true; the text is the
                // device password followed by "gps", e.g. password "1234" gives "1234gps".
                if(ValueKeeper.CheckExchangeKeySent(activity))
                {
                    String key = ValueKeeper.getDevicePass(activity)+"gps";

                    smsHelper.SendSMS(ValueKeeper.getSMSCenterNo(activity,false),key);
                }

            }
        });

        swStart = (SwitchCompat) view.findViewById(R.id.swStart);
        swStart.setTextOff(PersianReshape.reshape(activity,R.string.disconnect));
        swStart.setTextOn(PersianReshape.reshape(activity,R.string.connect));
        swStart.setSwitchTypeface(ValueKeeper.getTypeFace2(activity));
        // Restored from the "Start" preference before the listener is attached, so this initial
        // setChecked sends nothing.
        swStart.setChecked(SharedPrefrencesHelper.getBooleanPref(activity,"Start"));
        onStartListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // If the check fails, the toggle is undone with the listener detached, so the
                // revert does not run this method again.
                if(!ValueKeeper.CheckExchangeKeySent(activity)) {
                    swStart.setOnCheckedChangeListener(null);
                    swStart.setChecked(!isChecked);
                    swStart.setOnCheckedChangeListener(onStartListener);
                }
                else {
                    if (isChecked) {
                        // Same password-prefix format as the gps command, e.g. "1234start:on" or
                        // "1234start:off".
                        String key = ValueKeeper.getDevicePass(activity) + "start:on";
                        smsHelper.SendSMS(ValueKeeper.getSMSCenterNo(activity, false), key, activity, true);
                    } else {
                        String key = ValueKeeper.getDevicePass(activity) + "start:off";
                        smsHelper.SendSMS(ValueKeeper.getSMSCenterNo(activity, false), key, activity, true);
                    }

                    // The switch state is updated later through EventStartStateChanged
                    swStart.setOnCheckedChangeListener(null);
                    // Reverting here keeps the switch showing the last confirmed state until an
                    // EventStartStateChanged arrives.
                    swStart.setChecked(!isChecked);
                    swStart.setOnCheckedChangeListener(onStartListener);
                }
            }
        };
        swStart.setOnCheckedChangeListener(onStartListener);

        LinearLayout lnrStart = (LinearLayout) view.findViewById(R.id.lnrStart);
        lnrStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling programmatically fires onStartListener exactly as a direct tap on the
                // switch would.
                swStart.setChecked(!swStart.isChecked());
            }
        });


        LinearLayout lnrSettings = (LinearLayout) view.findViewById(R.id.lnrSettings);
        lnrSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, Act_Settings.class));
            }
        });

        LinearLayout lnrHelp = (LinearLayout) view.findViewById(R.id.lnrHelp);
        lnrHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PDF is copied out of the assets only on first use; later taps open the
                // existing copy in the app's external files directory.
                if(!new File(getContext().getExternalFilesDir(null) + "/help.pdf").exists())
                    CopyAssetsbrochure();

                File file = new File(getContext().getExternalFilesDir(null) + "/help.pdf");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A file URI with the PDF MIME type lets any installed PDF viewer handle it; if
                // none exists, the catch shows an error toast.
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                // setFlags replaces all flags and addFlags then adds NEW_TASK, so the intent
                // carries both.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().startActivity(intent);
                } catch(ActivityNotFoundException e) {
                    MessageBox.ShowToast(activity,R.string.no_pdf_viewer,Toast.LENGTH_SHORT, MessageBox.ToastType.ERROR);
                }
            }
        });

        LinearLayout lnrExit = (LinearLayout) view.findViewById(R.id.lnrExit);
        lnrExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitApp();
            }
        });

        TextView lblMapType = (TextView) view.findViewById(R.id.lblMapType);
        lblMapType.setTypeface(ValueKeeper.getTypeFace(activity));

        RadioButton rdbMapTypeDefault = (RadioButton) view.findViewById(R.id.rdbMapTypeDefault);
        rdbMapTypeDefault.setTypeface(ValueKeeper.getTypeFace(activity));

        RadioButton rdbMapTypeHybrid = (RadioButton) view.findViewById(R.id.rdbMapTypeHybrid);
        rdbMapTypeHybrid.setTypeface(ValueKeeper.getTypeFace(activity));

        RadioButton rdbMapTypeSattelite = (RadioButton) view.findViewById(R.id.rdbMapTypeSattelite);
        rdbMapTypeSattelite.setTypeface(ValueKeeper.getTypeFace(activity));

        rdgMapType = (RadioGroup) view.findViewById(R.id.rdgMapType);

        return view;
    }

    // Copies help.pdf from the assets to the external files directory
    private void CopyAssetsbrochure() {
        AssetManager assetManager = getContext().getAssets();
        String[] files = null;
        try {
            // Lists names at the asset root; each is compared to "help.pdf" ignoring case.
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        for(int i = 0; i < files.length; i++){
            String fileName = files[i];
                if(fileName.equalsIgnoreCase("help.pdf")) {
                    InputStream in = null;
                    OutputStream out = null;

                    try {
                        in = assetManager.open(fileName);
                        // The destination keeps the asset's own name inside the external files
                        // directory.
                        out = new FileOutputStream(getContext().getExternalFilesDir(null) + "/" + fileName);
                        copyFile(in, out);
                        in.close();
                        out.flush();
                        out.close();

                        // Stops after the first successful copy; on an exception the error is
                        // logged and the scan continues.
                        return;
                    }
                    catch(Exception e) {
                        Log.e("tag", e.getMessage());
                    }
                }

        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks until read returns -1, writing only the bytes read, e.g. 2500
        // bytes go out as 1024, 1024 and 452; the caller closes both streams.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The saved value is a child position in the radio group, defaulting to 0, the first
        // button.
        final int mapType = SharedPrefrencesHelper.getIntPref(activity,"MapType",0);

        // The posted restore runs after the listener below is attached, so restoring a saved
        // choice also posts an EventChangeMapType.
        rdgMapType.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // An out-of-range index makes getChildAt return null, and the resulting
                    // exception is caught and printed.
                    rdgMapType.check(rdgMapType.getChildAt(mapType).getId());
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        rdgMapType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Posts the checked button's child position, not its view id, e.g. the third
                // button gives 2, the same scale used when restoring MapType.
                EventBus.getDefault().post(new EventChangeMapType(group.indexOfChild(group.findViewById(checkedId))));
            }
        });
    }

    /**
     * MAIN thread mode delivers on the UI thread, which the switch update requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventStartStateChanged event) {
        try {
            // The new state is saved first so the next onCreateView restores it; the listener is
            // detached so setting the switch sends no SMS.
            SharedPrefrencesHelper.setBooleanPref(activity,"Start",event.isStart);
            swStart.setOnCheckedChangeListener(null);
            swStart.setChecked(event.isStart);
            swStart.setOnCheckedChangeListener(onStartListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void init_Switch(SwitchCompat sw)
    {
        sw.setTextOn(PersianReshape.reshape(activity,R.string.on));
        sw.setTextOff(PersianReshape.reshape(activity,R.string.off));
        sw.setSwitchTypeface(ValueKeeper.getTypeFace2(activity));
    }

    private void quitApp() {
        // The quitting flag is set after finish is requested, so it is visible to code that runs
        // once the activity closes.
        activity.finish();
        ValueKeeper.isQuitting = true;
    }

    @Override
    public void onAttach(Activity activity) {
        // A new SMSHelper is built on each attach, tied to the activity passed in.
        this.activity = activity;

        smsHelper = new SMSHelper(activity);

        super.onAttach(activity);
    }
}
