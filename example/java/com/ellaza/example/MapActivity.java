package com.ellaza.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ellaza.mapdal.NativeEnv;

/**
 * Shows a MapView with its built-in controls and a small map. The engine is started with
 * NativeEnv.init before the layout makes the MapView.
 */
public class MapActivity extends Activity
{
	private ExampleMapView mMapView;
	private TextView mStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView: the layout makes the MapView, and map objects made
		// before init throw InitializationException.
		NativeEnv.init(getApplicationContext());
		setContentView(R.layout.activity_map);
		mMapView = (ExampleMapView) findViewById(R.id.map);
		mStatus = (TextView) findViewById(R.id.status);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause()
	{
		// The map pauses before the activity does, and resumes after it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		mMapView.onDestroy();
		super.onDestroy();
	}

	/** Writes what the map reported in the status line. */
	void show(String text)
	{
		mStatus.setText(text);
	}
}
