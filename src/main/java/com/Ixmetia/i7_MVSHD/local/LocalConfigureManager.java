/*
 * Adds, updates and removes a LocalConfigureInfo through the database engine held by the
 * AppManager singleton, and turns the engine's results into booleans. AppManager.createDbEngine
 * must run first, or getDbEngine returns null.
 */
package com.Ixmetia.i7_MVSHD.local;

import com.Ixmetia.i7_MVSHD.manager.AppManager;

public class LocalConfigureManager {
	
	public boolean addLocalConfigure(LocalConfigureInfo localConfigureInfo) {
		// Adds only while the shared in-memory list is empty. The check reads that list, not the
		// database, and this method never adds the record to the list.
		if (AppManager.getInstance().getLocalConfigureInfoList().size() <= 0)
		{
			// Any result above -1 counts as success, so 0 returns true and -1 returns false.
			if (AppManager.getInstance().getDbEngine().addLocalConfigureInfo(localConfigureInfo) > -1) 
			{
				return true;
			}
			return false;
		}
		return false;
	}
	
	public boolean upDataLocalConfigure(LocalConfigureInfo localConfigureInfo) {
		// Uses the same success rule as addLocalConfigure: any result above -1 returns true.
		return AppManager.getInstance().getDbEngine().upDateLocalConfigureInfo(localConfigureInfo) > -1 ? true : false;
	}
	
	public boolean removeLocalConfigure(LocalConfigureInfo localConfigureInfo) {
		return AppManager.getInstance().getDbEngine().removeLocalConfigureInfo(localConfigureInfo);
	}	
	
}
