// Stand-in for the Zoom meeting SDK (us.zoom.sdk), which no package registry serves: only the
// members that virtual_class calls. It joins no real meeting; it records what it was asked to join.
package us.zoom.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

interface ZoomSDKInitializeListener {
    fun onZoomSDKInitializeResult(errorCode: Int, internalErrorCode: Int)
    fun onZoomAuthIdentityExpired()
}

interface ZoomSDKAuthenticationListener {
    fun onZoomIdentityExpired()
    fun onZoomSDKLoginResult(result: Long)
    fun onZoomSDKLogoutResult(result: Long)
}

interface MeetingServiceListener {
    fun onMeetingStatusChanged(meetingStatus: MeetingStatus?, errorCode: Int, internalErrorCode: Int)
}

enum class MeetingStatus { MEETING_STATUS_IDLE, MEETING_STATUS_CONNECTING, MEETING_STATUS_INMEETING }

class JoinMeetingOptions {
    var no_driving_mode = false
    var no_dial_in_via_phone = false
    var no_dial_out_to_phone = false
    var no_share = false
    var no_meeting_error_message = false
}

class JoinMeetingParams {
    var displayName: String? = null
    var meetingNo: String? = null
}

class MeetingService {
    var meetingStatus = MeetingStatus.MEETING_STATUS_IDLE
    var joinedParams: JoinMeetingParams? = null

    // Returns 0 (success) and records the meeting; an empty meeting number is refused with 1.
    fun joinMeetingWithParams(context: Context, params: JoinMeetingParams, options: JoinMeetingOptions): Int {
        if (params.meetingNo.isNullOrEmpty()) return 1
        joinedParams = params
        meetingStatus = MeetingStatus.MEETING_STATUS_INMEETING
        return 0
    }
}

class ZoomSDK private constructor() {
    private var initialized = false
    private val meetingService = MeetingService()

    // Reports the result to the listener on the main thread after a start-up of INIT_MILLIS: 0 when
    // a key and secret are given. Until then the SDK is not initialised.
    fun initialize(context: Context, appKey: String, appSecret: String, domain: String, listener: ZoomSDKInitializeListener) {
        val errorCode = if (appKey.isEmpty() || appSecret.isEmpty()) 1 else 0
        initialized = false
        Handler(Looper.getMainLooper()).postDelayed({
            initialized = errorCode == 0
            listener.onZoomSDKInitializeResult(errorCode, errorCode)
        }, INIT_MILLIS)
    }

    fun isInitialized() = initialized

    fun getMeetingService() = meetingService

    companion object {
        const val INIT_MILLIS = 300L
        private val instance = ZoomSDK()
        @JvmStatic fun getInstance() = instance
    }
}
