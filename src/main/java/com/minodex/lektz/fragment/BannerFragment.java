/*
 * Shows one banner image, loaded by Picasso from the url argument, with default_banner shown while
 * loading and on failure.
 */
package com.minodex.lektz.fragment;

import minodex.lektzlite.R;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

public class BannerFragment extends Fragment {

	private ImageView ivBanner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_banner, null);

		ivBanner = view.findViewById(R.id.ivBanner);

		// Expects arguments holding a url string. A fragment created without arguments fails here
		// because getArguments returns null.
		Log.i("SDF", "URL : " + getArguments().getString("url"));
		Picasso.with(getActivity()).load(getArguments().getString("url")).placeholder(R.drawable.default_banner).error(R.drawable.default_banner).into(ivBanner);

		return view;
	}

}
