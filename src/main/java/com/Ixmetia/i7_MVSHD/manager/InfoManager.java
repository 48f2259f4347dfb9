/*
 * Turns numeric error codes into localized message strings through the context's resources. Small
 * codes come from the network SDK. The 8000–8100 constants are the application's own codes,
 * grouped by area: live view and capture, playback, two-way talk, device form input, bookmarks and
 * the app password. Codes without a message of their own get generic text ending in the number.
 */
package com.Ixmetia.i7_MVSHD.manager;

import android.content.Context;

import com.Ixmetia.i7_MVSHD.R;

public class InfoManager {
	
	/**
	 * Used only to look up string resources, so it must be non-null before getErrorStringByID is
	 * called.
	 */
	private Context mContext;
	/**
	 * Application password codes occupy 8090–8093, bookmark codes 8080–8082, and device form codes
	 * 8030–8042.
	 */
	public static final int ERROR_APPLICATION_PASSWORD_NULL = 8090;
	public static final int ERROR_APPLICATION_OLD_PASSWORD_WRONG = 8091;
	public static final int ERROR_APPLICATION_PASSWORD_WRONG = 8092;
	public static final int ERROR_APPLICATION_PASSWORD_NOT_MATCH = 8093;
	public static final int ERROR_BOOKMARK_NAME_NULL = 8080;
	public static final int ERROR_BOOKMARK_NAME_EXIST = 8081;
	public static final int ERROR_BOOKMARK_NUM_FULL = 8082;
	public static final int ERROR_DEVICE_NAME_NULL = 8030;
	public static final int ERROR_DEVICE_NAME_EXIST = 8031;
	public static final int ERROR_DEVICE_ADDR_NULL = 8032;
	public static final int ERROR_SERVER_ADDR_NULL = 8033;
	public static final int ERROR_DEVICE_ALIAS_NULL = 8034;
	public static final int ERROR_DEVICE_MARK_NULL = 8035;
	public static final int ERROR_PORT_NULL = 8036;
	public static final int ERROR_USER_NAME_NULL = 8037;
	public static final int ERROR_PASSWORD_NULL = 8038;
	public static final int ERROR_PORT_INVALID = 8039;
	public static final int ERROR_DEVICE_EXIST = 8040;
	public static final int ERROR_DEVICE_NUM_FULL = 8041;
	public static final int ERROR_DOMAIN_RESOLUTION_FAIL = 8042;
	/**
	 * Live view and capture codes occupy 8000–8005, playback 8010–8011, and two-way talk
	 * 8020–8023.
	 */
	public static final int ERROR_PLAYSDK_START_LIVE_FAIL = 8000;
	public static final int ERROR_NO_EXTERNAL_STORAGY = 8001;
	public static final int ERROR_SURFACE_INVALID = 8002;
	public static final int ERROR_SHOT_PIC_FAIL = 8003;
	public static final int ERROR_DEVICE_NOT_LOGIN = 8004;
	public static final int ERROR_CLOSE_BEFORE_OPEN = 8005;
	public static final int ERROR_SEARCH_PLAYBACK_FILE_FAIL = 8010;
	public static final int ERROR_PLAYBACK_PLAYSDK_START_FAIL = 8011;
	public static final int ERROR_TWO_WAY_TALK_EXCEPTION = 8020;
	public static final int ERROR_TWO_WAY_TALK_FAIL = 8021;
	public static final int ERROR_TWO_WAY_TALK_OCCUPY = 8022;
	public static final int ERROR_TWO_WAY_TALK_AUDIO_ERROR = 8023;
	/**
	 * No case handles 8100, so it gets the generic text; 8042 is the domain code with its own
	 * message. 8002, 8004 and 8005 also have no case.
	 */
	public static final int ERROR_RESOLVE_DOMAIN_FAIL = 8100;
	
	public InfoManager(Context context){
		mContext = context;
	}
	
	/**
	 * The switch picks a string resource for each known code. Unlisted codes fall to the default
	 * branch, which appends the number to a generic label.
	 */
	public String getErrorStringByID(int id){
		// Stays empty only for ERROR_SHOT_PIC_FAIL, whose case assigns nothing.
		String result = "";
		switch(id){
			// network SDK error codes
			case 1:
				result = mContext.getString(R.string.sdk_password_error);
				break;
			case 4:
				result = mContext.getString(R.string.sdk_channo_err);
				break;
			case 5:
				result = mContext.getString(R.string.sdk_overmaxlink_err);
				break;
			case 7:
				result = mContext.getString(R.string.sdk_netconnectfail_err);
				break;
			case 8:
				result = mContext.getString(R.string.sdk_netsenderr_err);
				break;
			case 9:
				result = mContext.getString(R.string.sdk_netrecerr_err);
				break;
			case 10:
				result = mContext.getString(R.string.sdk_netrectimeout_err);
				break;
			case 11:
				result = mContext.getString(R.string.sdk_netdataerr_err);
				break;
			case 13:
				result = mContext.getString(R.string.sdk_opernopermit_err);
				break;
			case 17:
				result = mContext.getString(R.string.sdk_paraminvilid_err);
				break;
			case 23:
				result = mContext.getString(R.string.sdk_dvrnosupport_err);
				break;
			// SDK code 29 reuses the playback search message also used for 8010.
			case 29:
				result = mContext.getString(R.string.search_playback_file_fail);
				break;
			case 44:
				result = mContext.getString(R.string.sdk_createsockterr_err);
				break;
			case ERROR_APPLICATION_OLD_PASSWORD_WRONG:
				result = mContext.getString(R.string.local_configure_old_password_wrong);
				break;
			// Shares its message with ERROR_PASSWORD_NULL (8038).
			case ERROR_APPLICATION_PASSWORD_NULL:
				result = mContext.getString(R.string.device_password_null);
				break;
			case ERROR_APPLICATION_PASSWORD_WRONG:
				result = mContext.getString(R.string.local_configure_password_wrong);
				break;
			case ERROR_APPLICATION_PASSWORD_NOT_MATCH:
				result = mContext.getString(R.string.password_not_match);
				break;
			case ERROR_BOOKMARK_NAME_NULL:
				result = mContext.getString(R.string.favorite_bookmark_cannot_null);
				break;
			case ERROR_BOOKMARK_NAME_EXIST:
				result = mContext.getString(R.string.favorite_bookmark_name_exist);
				break;
			// A full bookmark list reports the maximum live view count message.
			case ERROR_BOOKMARK_NUM_FULL:
				result = mContext.getString(R.string.max_liveview_count);
				break;
			case ERROR_DEVICE_NAME_NULL:
				result = mContext.getString(R.string.device_name_null);
				break;
			case ERROR_DEVICE_NAME_EXIST:
				result = mContext.getString(R.string.device_name_already_exist);
				break;
			case ERROR_DEVICE_ADDR_NULL:
				result = mContext.getString(R.string.device_address_null);
				break;
			case ERROR_SERVER_ADDR_NULL:
				result = mContext.getString(R.string.server_address_null);
				break;
			case ERROR_DEVICE_ALIAS_NULL:
				result = mContext.getString(R.string.device_alias_null);
				break;
			case ERROR_DEVICE_MARK_NULL:
				result = mContext.getString(R.string.device_mark_null);
				break;
			case ERROR_PORT_NULL:
				result = mContext.getString(R.string.device_port_null);
				break;
			case ERROR_USER_NAME_NULL:
				result = mContext.getString(R.string.device_username_null);
				break;
			case ERROR_PASSWORD_NULL:
				result = mContext.getString(R.string.device_password_null);
				break;
			case ERROR_PORT_INVALID:
				result = mContext.getString(R.string.port_value_range);
				break;
			case ERROR_DEVICE_EXIST:
				result = mContext.getString(R.string.device_already_exist);
				break;
			case ERROR_DEVICE_NUM_FULL:
				result = mContext.getString(R.string.device_max_count);
				break;
			case ERROR_DOMAIN_RESOLUTION_FAIL:
				result = mContext.getString(R.string.sdk_domain_resolution_failed);
				break;
			case ERROR_PLAYSDK_START_LIVE_FAIL:
				result = mContext.getString(R.string.play_live_fail);
				break;
			case ERROR_NO_EXTERNAL_STORAGY:
				result = mContext.getString(R.string.no_external_storagy);
				break;
			// Returns an empty string instead of a message.
			case ERROR_SHOT_PIC_FAIL:
				break;
			case ERROR_SEARCH_PLAYBACK_FILE_FAIL:
				result = mContext.getString(R.string.search_playback_file_fail);
				break;
			// Playback start failure reuses the live-play failure text of 8000.
			case ERROR_PLAYBACK_PLAYSDK_START_FAIL:
				result = mContext.getString(R.string.play_live_fail);
				break;
			case ERROR_TWO_WAY_TALK_EXCEPTION:
				result = mContext.getString(R.string.two_way_audio_exception);
				break;
			case ERROR_TWO_WAY_TALK_FAIL:
				result = mContext.getString(R.string.two_way_audio_error);
				break;
			case ERROR_TWO_WAY_TALK_OCCUPY:
				result = mContext.getString(R.string.two_way_audio_occupied);
				break;
			// This case has no statements or break, so 8023 falls through to the default branch
			// and gets the generic text with 8023 appended.
			case ERROR_TWO_WAY_TALK_AUDIO_ERROR:

			default:
				// For example, id 99 gives the error_code string followed by ": 99".
				result = mContext.getString(R.string.error_code)+": "+id;
		}
		return result;
	}	
}
