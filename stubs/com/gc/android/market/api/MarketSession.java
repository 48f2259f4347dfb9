package com.gc.android.market.api;

import com.gc.android.market.api.model.Market;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the app-store client's session, used only by the app's update check. Sign-in and
 * the store's services are not rebuilt: login signs nobody in, and the store lists no app unless a
 * test's own call to publish() lists one. flush() answers the appended requests, calling each
 * callback before it returns.
 */
public class MarketSession
{
	public interface Callback<T>
	{
		void onResult(Market.ResponseContext responseContext, T response);
	}

	// Package name -> version code listed in the store
	private static final HashMap<String, Integer> sPublished = new HashMap<String, Integer>();

	private Market.RequestContext.Builder mContext = new Market.RequestContext.Builder();
	private ArrayList<Market.AppsRequest> mRequests = new ArrayList<Market.AppsRequest>();
	private ArrayList<Callback<Market.AppsResponse>> mCallbacks = new ArrayList<Callback<Market.AppsResponse>>();

	/**
	 * Called by tests only: the store lists the package at this version code from now on.
	 */
	public static synchronized void publish(String pname, int versionCode)
	{
		sPublished.put(pname, versionCode);
	}

	/**
	 * Called by tests only: the store lists the package no more.
	 */
	public static synchronized void unpublish(String pname)
	{
		sPublished.remove(pname);
	}

	/**
	 * Signs nobody in: there is no account service here.
	 */
	public void login(String email, String password)
	{
	}

	public Market.RequestContext.Builder getContext()
	{
		return mContext;
	}

	public void append(Market.AppsRequest request, Callback<Market.AppsResponse> callback)
	{
		mRequests.add(request);
		mCallbacks.add(callback);
	}

	public void flush()
	{
		for (int i = 0; i < mRequests.size(); i++)
		{
			mCallbacks.get(i).onResult(new Market.ResponseContext(), answer(mRequests.get(i)));
		}
		mRequests.clear();
		mCallbacks.clear();
	}

	// Only "pname:<package>" queries find anything; a package has at most one listing
	private static synchronized Market.AppsResponse answer(Market.AppsRequest request)
	{
		ArrayList<Market.App> apps = new ArrayList<Market.App>();
		String query = request.getQuery();
		if (query.startsWith("pname:") && sPublished.containsKey(query.substring(6)))
		{
			apps.add(new Market.App(sPublished.get(query.substring(6))));
		}
		int from = (int) Math.min(request.getStartIndex(), apps.size());
		int to = Math.min(from + request.getEntriesCount(), apps.size());
		return new Market.AppsResponse(new ArrayList<Market.App>(apps.subList(from, to)));
	}
}
