package org.cocos2dx.javascript.bridge;

/** Events sent to the script; the ordinal is the event id that PlatformInterface.jsCall receives. */
public enum JsEventType {
    /**
     * Add new events only at the end, because reordering shifts every id the script matches on.
     */
    OnImagePick,
    onPlayFinish,
    OnEndRecord,
    OnCapture,
    OnThirdLogin,
    OnPayCallBack,
    OnBackPressed,
    OnClickPushNotificationInGame,
    OnReceivePushedNotificationInGame
}
