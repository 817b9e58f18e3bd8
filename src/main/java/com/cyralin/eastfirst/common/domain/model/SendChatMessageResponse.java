package com.cyralin.eastfirst.common.domain.model;

/**
 * Reply of a sent feedback chat message; its presence means it was taken. The app reads no field of it.
 */
public class SendChatMessageResponse {
}
