/*
 * Lists four request kinds, Post, Get, Get_AVATAR_File and Get_PICTURE_FILE, with no fields or
 * behaviour attached.
 */
package com.zaltadex.unity.http;

public enum HttpMethod {
    Post,
    Get,
    Get_AVATAR_File,
    Get_PICTURE_FILE,
}
