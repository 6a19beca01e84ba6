/*
 * Hosts the game's Cocos2d-x activity, loads its native library, and exposes the application
 * context and activity through static getters for the billing and Tapjoy helpers; RateMe opens the
 * game's store page.
 */
package com.caltavan.DemonHunter1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.unity.ld.a;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DemonHunter1 extends Cocos2dxActivity
{
	static
	{
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		a.r(this);
	    super.onCreate(savedInstanceState);
	    context=getApplicationContext();
	    activity=this;
	}

	/**
	 * Null until onCreate runs, so any helper that reads it must be called after the activity is
	 * created.
	 */
	private static Context context;
	public static Context getContext()
	{
		return context;
	}
	
	private static Activity activity;
	public static Activity getActivity()
	{
		return activity;
	}
	
	public static void RateMe()
	{
	    String url = "market://details?id="+"com.caltavan.DemonHunter1";
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(url));
	    activity.startActivity(i);
	}
}
