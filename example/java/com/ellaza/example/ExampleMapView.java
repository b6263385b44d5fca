/*
 * Turns the map's click, long-press and scroll callbacks into one line of text each and writes it
 * to the hosting activity's status line through show. Each hook formats only its own arguments,
 * except the scroll-finished hook, which ignores its flag and prints the renderer's world center
 * instead.
 */
package com.ellaza.example;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import com.ellaza.map.Annotation;
import com.ellaza.map.MapView;

/**
 * The example's map: overrides MapView's hooks and shows each event in the activity's status
 * line.
 */
public class ExampleMapView extends MapView
{
	public ExampleMapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Casts the view's context to MapActivity, so this view can only live inside that activity.
	 */
	private void show(String text)
	{
		((MapActivity) getContext()).show(text);
	}

	@Override
	public void onSingleClick(Point position, boolean clickOnSpace)
	{
		show("Click at " + position.x + ", " + position.y + (clickOnSpace ? " on space" : " on the map's objects"));
	}

	@Override
	public void onAnnotationsClicked(Annotation[] annotations)
	{
		// Shows the count but only the first annotation's title.
		show(annotations.length + " annotation(s) clicked: " + annotations[0].getTitle());
	}

	@Override
	public void onLongPressDown(Point position)
	{
		show("Long press at " + position.x + ", " + position.y);
	}

	@Override
	public void onLongPressUp(Point position)
	{
		show("Long press released at " + position.x + ", " + position.y);
	}

	@Override
	public void onScrollStarted()
	{
		show("Scrolling");
	}

	@Override
	public void onScrollFinished(boolean inMap)
	{
		// Reads the world center twice from the renderer, once for each coordinate.
		show("Scrolled to " + getMapRenderer().getWorldCenter().x + ", " + getMapRenderer().getWorldCenter().y);
	}
}
