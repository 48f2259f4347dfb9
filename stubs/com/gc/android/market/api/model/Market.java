package com.gc.android.market.api.model;

import java.util.ArrayList;

/**
 * Stand-in for the app-store client's message types, holding only what the app's update check
 * uses. See MarketSession.
 */
public final class Market
{
	public static class RequestContext
	{
		public static class Builder
		{
			// The store here answers every device alike, so the id is not kept
			public Builder setAndroidId(String androidId)
			{
				return this;
			}
		}
	}

	public static class ResponseContext
	{
	}

	public static class AppsRequest
	{
		private String mQuery = "";
		private long mStartIndex = 0;
		private int mEntriesCount = 0;

		public static Builder newBuilder()
		{
			return new Builder();
		}

		public String getQuery()
		{
			return mQuery;
		}

		public long getStartIndex()
		{
			return mStartIndex;
		}

		public int getEntriesCount()
		{
			return mEntriesCount;
		}

		public static class Builder
		{
			private AppsRequest mRequest = new AppsRequest();

			public Builder setQuery(String query)
			{
				mRequest.mQuery = query;
				return this;
			}

			public Builder setStartIndex(long startIndex)
			{
				mRequest.mStartIndex = startIndex;
				return this;
			}

			public Builder setEntriesCount(int entriesCount)
			{
				mRequest.mEntriesCount = entriesCount;
				return this;
			}

			// Listings here carry no extended info
			public Builder setWithExtendedInfo(boolean withExtendedInfo)
			{
				return this;
			}

			public AppsRequest build()
			{
				return mRequest;
			}
		}
	}

	public static class AppsResponse
	{
		private ArrayList<App> mApps;

		public AppsResponse(ArrayList<App> apps)
		{
			mApps = apps;
		}

		public int getAppCount()
		{
			return mApps.size();
		}

		public App getApp(int index)
		{
			return mApps.get(index);
		}
	}

	public static class App
	{
		private int mVersionCode;

		public App(int versionCode)
		{
			mVersionCode = versionCode;
		}

		public int getVersionCode()
		{
			return mVersionCode;
		}
	}
}
