/*
 * Each post reads it again, so a change applies to the next request. The action is appended with
 * no separator added.
 */
package com.pribenia.commsdk.net;

/**
 * Where the push server answers: the action name is appended to baseUrl. PushManager sets it.
 */
public class ServerConfig {
    public static String baseUrl = "";
}
