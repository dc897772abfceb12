// Stands in for the TikTok Business SDK's EventName.
package com.tiktok.appevents.base;

public enum EventName {
    LOGIN, REGISTRATION, COMPLETE_TUTORIAL, ACHIEVE_LEVEL, CREATE_ROLE, UNLOCK_ACHIEVEMENT
}
