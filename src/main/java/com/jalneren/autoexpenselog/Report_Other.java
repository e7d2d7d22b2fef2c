/*
 * Inflates the report_other layout and returns it as this fragment's view, with no further setup
 * or state beyond keeping the view.
 */
package com.jalneren.autoexpenselog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Report_Other extends Fragment {
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.report_other, container, false);
		return view;
	}
}
