/*
 * Replaces or reloads the saved live-play window list through the app-wide database engine from
 * AppManager, and returns false whenever that engine is null.
 */
package com.Ixmetia.i7_MVSHD.database;

import com.Ixmetia.i7_MVSHD.favorite.BookMarkInfo;
import com.Ixmetia.i7_MVSHD.manager.AppManager;

public class SaveLivePlayManager
{
	
	public SaveLivePlayManager()
	{
		
	}	
	
	/**
	 * Clears the old rows first and ignores the result of that clear. An empty list therefore
	 * leaves nothing saved and returns true; otherwise the result comes from the engine's add.
	 */
	public boolean saveLivePlayInfo(BookMarkInfo bookMarkInfo)
	{
		boolean res;

		if (AppManager.getInstance().getDbEngine() == null)
		{
			return false;
		}
		else
		{
			AppManager.getInstance().getDbEngine().removeSaveLiveInfo();
            
            if (bookMarkInfo.getBookMarkItemVector().size() <= 0)
            {
                return true;
            }
            
			res = AppManager.getInstance().getDbEngine().addSaveLiveInfo(bookMarkInfo);
		}
		
		return res;
	}
	
	public boolean getLivePlayInfo(BookMarkInfo bookMarkInfo)
	{
		boolean res = false;
		
		if (AppManager.getInstance().getDbEngine() == null)
		{
			return res;
		}
		
		res = AppManager.getInstance().getDbEngine().getSaveLiveInfo(bookMarkInfo);
		
		return res;
	}
}
