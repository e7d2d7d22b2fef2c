package com.jalneren.autoexpenselog;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The About page: the app's name and version. The drawer puts it into the main screen's content
 * frame, and the About activity shows it too.
 */
public class About_Fragment extends Fragment {

    public About_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about, container, false);
        setHasOptionsMenu(true);

        TextView txtAboutVersion = (TextView) view.findViewById(R.id.txtAboutVersion);
        try {
            String versionName = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            txtAboutVersion.setText(getResources().getString(R.string.about_version) + " " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The main menu's vehicle and share items have no use on this page. The About activity
        // has no such items.
        if (menu.findItem(R.id.menu_vehicle) != null) {
            menu.findItem(R.id.menu_vehicle).setVisible(false);
            menu.findItem(R.id.menu_share).setVisible(false);
        }
    }
}
